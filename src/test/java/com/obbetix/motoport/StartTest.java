/*
 * Tests the app's start under Robolectric against the backend replacement. Each test gets fresh
 * server data from AppDriver.server() and may edit that data first, for instance dropping the
 * second instance or marking the app as failing. The app is then driven with start, follow and
 * idleUntil. The checks cover the drawer, the toolbar, the fragment in the container, the dialog
 * texts, and the devices and sessions the server recorded. Offline cases stop the server and clear
 * the active network before the app starts.
 */
package com.obbetix.motoport;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.follow;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.obbetix.units.generic.UAFragEstablishments;
import com.obbetix.units.markup.UAFragMarkup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // AppDriver.server() stops the previous server, starts one on port 8765 with fresh data
        // and nulls the app's non-final static fields, so no test sees singletons or data left by
        // an earlier one.
        server = AppDriver.server();
    }

    private void oneInstance() throws Exception {
        // Drops the second entry of the instance list for the app uid, so the start goes straight
        // to Template instead of the establishments list that twoInstancesLetTheUserChoose
        // expects.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
    }

    @Test
    public void startOpensTheFirstUnitOfTheOnlyInstance() throws Exception {
        oneInstance();
        Template template = start(Template.class);
        assertNotNull(template);
        template.getUaNavigation().open();
        String drawer = texts(template.findViewById(R.id.drawerList));
        assertTrue(drawer, drawer.indexOf("Welkom Amsterdam") < drawer.indexOf("Website Amsterdam"));
        assertTrue(template.getFragmentManager().findFragmentById(R.id.container) instanceof UAFragMarkup);
        assertTrue(texts(template.findViewById(R.id.toolbar_actionbar)).contains("Welkom Amsterdam"));
        // The single start registered one device and opened one session on the server.
        assertEquals(1, server.data().getJSONObject("devices").length());
        assertEquals(1, server.data().getJSONObject("sessions").length());
    }

    @Test
    public void twoInstancesLetTheUserChoose() throws Exception {
        SplashScreen splash = start(SplashScreen.class);
        // The splash screen shows the establishments fragment only after loading, so the main
        // looper is idled, for at most 20 s, until it appears.
        assertTrue(idleUntil(() -> splash.getFragmentManager().findFragmentById(R.id.splash_base_Layout)
                instanceof UAFragEstablishments));
        ListView list = (ListView) splash.findViewById(R.id.locations_list_view);
        assertTrue(texts(list).contains("Motoport Utrecht"));
        // Position 2 selects the Utrecht establishment, as the toolbar check afterwards expects;
        // AppRun treats position 1 as the first establishment.
        list.performItemClick(null, 2, 0);
        Template template = follow(splash, Template.class);
        assertTrue(texts(template.findViewById(R.id.toolbar_actionbar)).contains("Welkom Utrecht"));
    }

    @Test
    public void secondStartUpdatesTheDeviceAndOfflineStartUsesTheCache() throws Exception {
        oneInstance();
        start(Template.class);
        // The devices object is read before the second start and checked after it. A length still
        // at 1 means the second start reused the device, while the sessions count grows to 2.
        JSONObject devices = server.data().getJSONObject("devices");
        assertNotNull(start(Template.class));
        assertEquals(1, devices.length());
        assertEquals(2, server.data().getJSONObject("sessions").length());

        // With the server stopped and no network, the third start can only use what the earlier
        // starts cached, which is why the drawer still lists the website unit.
        server.stop();
        offline();
        Template template = start(Template.class);
        template.getUaNavigation().open();
        assertTrue(texts(template.findViewById(R.id.drawerList)).contains("Website Amsterdam"));
    }

    @Test
    public void offlineFirstStartSaysThereIsNoConnection() throws Exception {
        // With no server, no network and no cache, follow stops at the alert and returns null,
        // because its loop ends as soon as a dialog shows text.
        server.stop();
        offline();
        assertNull(start(Template.class));
        assertTrue(dialogText(), dialogText().contains(AppDriver.string(R.string.general_alert_noconnection_title)));
    }

    @Test
    public void appTheServerCannotLoadOffersRetry() throws Exception {
        oneInstance();
        // The flag is set on the app's server data before the start, so the app's load fails and
        // the no-load alert with its retry button shows.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").put("fail", true);
        assertNull(start(Template.class));
        assertTrue(dialogText(), dialogText().contains(AppDriver.string(R.string.general_alert_noload_title)));
        assertTrue(dialogText().contains(AppDriver.string(R.string.general_alert_errorserver_button_retry)));
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the app's connectivity check report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
