package com.obbetix.units.images;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.generic.UAFragImageViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private BackendServer server;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private String shown() {
        return texts(template.getWindow().getDecorView());
    }

    /** Taps the clickable view that shows the text, as a user taps a tab. */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the item at the position of the list or grid with the given id on the current screen. */
    private void tapItem(int id, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) screen().getView().findViewById(id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(500);
    }

    /** Takes the network away (null) or gives the one taken back. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return was;
    }

    @Test
    public void imagesShowAllImagesAndAlbums() throws Exception {
        template = start(Template.class);
        assertTrue(openUnit(template, "images") instanceof UAFragImages);
        assertTrue(shown(), shown().contains("All images\nAlbums"));
        AdapterView<?> grid = (AdapterView<?>) screen().getView().findViewById(R.id.media_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        NetworkInfo wifi = network(null);
        tapItem(R.id.media_gridview, 1);
        assertTrue(dialogText(), dialogText().contains("There is no internet connection."));
        network(wifi);

        assertTrue(tap(screen().getView(), "Albums"));
        idle(500);
        assertTrue(shown(), shown().contains("Motoren\n2"));
        tapItem(R.id.media_list, 0);
        assertTrue(screen() instanceof UAFragImagesFolderItems);
        assertEquals(2, ((AdapterView<?>) screen().getView().findViewById(R.id.media_gridview)).getAdapter().getCount());
        tapItem(R.id.media_gridview, 1);
        assertTrue(screen() instanceof UAFragImageViewer);
        assertTrue(shown(), shown().contains("2 of 2") && shown().contains("Integraalhelm"));
    }
}
