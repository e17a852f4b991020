/*
 * Exercises the images, videos and documents units under Robolectric. Each test starts Template on
 * the AppDriver backend fixture, opens a unit and moves through it by tapping tab labels and grid
 * or list items. It then checks the text on screen, started intents, dialogs and files written to
 * storage. setUp turns on the instagram share flag, mounts external storage and grants INTERNET,
 * so the save and network-dependent shares can run. One test takes the network away through the
 * ConnectivityManager shadow and restores it afterwards. The helpers read the template field,
 * which each test sets with start() before calling them.
 */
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

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.documents.UAFragDocuments;
import com.obbetix.units.documents.UAFragDocumentsFolderItems;
import com.obbetix.units.documents.UAFragDocumentsViewer;
import com.obbetix.units.generic.UAFragImageViewer;
import com.obbetix.units.videos.UAFragVideos;
import com.obbetix.units.videos.UAFragVideosFolderItems;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private BackendServer server;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Drops the element at index 1 of the motoport-app list before any activity starts.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        // Sets the instagram share flag to 1, so that option is offered in the share menus tested
        // below.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("features")
                .getJSONObject("share").put("instagram", 1);
        // A mounted external storage lets the save options write under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private String shown() {
        // Reads the whole decor view, so toolbar titles and tab labels are included along with the
        // fragment's own text.
        return texts(template.getWindow().getDecorView());
    }

    /** Taps the clickable view that shows the text, as a user taps a tab. */
    private static boolean tap(View root, String text) {
        // A matching TextView is clicked through its nearest ancestor that has a click listener,
        // since the label itself may carry none. If no ancestor has one, this branch returns
        // nothing and the method ends with false.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // Depth-first over children; stops at the first subtree whose tap returned true, which is
        // performClick's result for a called listener.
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
        // Builds the row view from the adapter so the listener gets a real view, and passes the
        // position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(500);
    }

    /** Takes the network away (null) or gives the one taken back. */
    private static NetworkInfo network(NetworkInfo info) {
        // Returns the network that was active before the call. Passing null makes the shadow
        // report no active network, and passing that return value back restores it.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return was;
    }

    /** The image viewer's title switcher (Robolectric's ViewAnimator shadow shows its other child: read both). */
    private String imageTitle() {
        ViewGroup titles = (ViewGroup) screen().getView().findViewById(R.id.iu_image_title);
        // Joined with "|" so contains() finds the title in whichever child holds it.
        return ((TextView) titles.getChildAt(0)).getText() + "|" + ((TextView) titles.getChildAt(1)).getText();
    }

    /** The next activity the app starts, once it has. */
    private Intent started() throws Exception {
        // Uses the same one-element array as in HomeTest: once found, the intent is kept and no
        // further started activity is consumed.
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(template).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Installs an e-mail app for the type. */
    private void mailApp(String type) {
        // Registers a fake activity for ACTION_SEND with the given type; the e-mail share tests
        // call this before choosing E-mail.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.name = "mail";
        shadowOf(template.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), mail);
    }

    /** Opens the screen's share menu and picks the option with the given text. */
    private void share(String option) throws Exception {
        // Opens the share list through the menu item with id 1, then clicks each item whose text
        // equals option. A missing option clicks nothing, and the following assertion fails.
        shadowOf(template).clickMenuItem(1);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).toString().equals(option)) {
                options.performItemClick(null, i, i);
            }
        }
        idle(500);
    }

    @Test
    public void imagesShowAllImagesAndAlbums() throws Exception {
        template = start(Template.class);
        assertTrue(openUnit(template, "images") instanceof UAFragImages);
        assertTrue(shown(), shown().contains("All images\nAlbums"));
        AdapterView<?> grid = (AdapterView<?>) screen().getView().findViewById(R.id.media_gridview);
        // The All images tab lists three images in the grid.
        assertEquals(3, grid.getAdapter().getCount());
        // Without a network, tapping an image raises the no-connection dialog. The saved network
        // info is put back before the album steps.
        NetworkInfo wifi = network(null);
        tapItem(R.id.media_gridview, 1);
        assertTrue(dialogText(), dialogText().contains("There is no internet connection."));
        network(wifi);

        assertTrue(tap(screen().getView(), "Albums"));
        idle(500);
        // An album row shows its title and its image count on consecutive lines.
        assertTrue(shown(), shown().contains("Motoren\n2"));
        tapItem(R.id.media_list, 0);
        assertTrue(screen() instanceof UAFragImagesFolderItems);
        // The album holds two images, so tapping index 1 opens the viewer at 2 of 2.
        assertEquals(2, ((AdapterView<?>) screen().getView().findViewById(R.id.media_gridview)).getAdapter().getCount());
        tapItem(R.id.media_gridview, 1);
        assertTrue(screen() instanceof UAFragImageViewer);
        assertTrue(shown().contains("2 of 2") && imageTitle().contains("Integraalhelm"));
    }

    @Test
    public void imagesAndAlbumsWithoutThumbnailsStillShow() throws Exception {
        // Blanks the thumbnails of the first album's two images.
        JSONArray album = server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-images").getJSONObject("content").getJSONArray("folders").getJSONObject(0).getJSONArray("images");
        album.getJSONObject(0).put("thumb", "");
        album.getJSONObject(1).put("thumb", "");
        template = start(Template.class);
        openUnit(template, "images");
        AdapterView<?> grid = (AdapterView<?>) screen().getView().findViewById(R.id.media_gridview);
        // getChildCount counts the views actually created, so all three images must still produce
        // cells even without thumbnails.
        assertEquals(3, grid.getChildCount());
        assertTrue(tap(screen().getView(), "Albums"));
        idle(500);
        assertTrue(shown(), shown().contains("Motoren\n2"));
    }

    @Test
    public void imageViewerSwipesAndShares() throws Exception {
        template = start(Template.class);
        openUnit(template, "images");
        tapItem(R.id.media_gridview, 0);
        assertTrue(shown().contains("1 of 3") && imageTitle().contains("De winkel"));
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.iu_view_pager);
        // A fake drag of -2000 pixels swipes toward the next page, moving the viewer from 1 of 3
        // to 2 of 3 once the drag ends and the looper idles.
        pager.beginFakeDrag();
        pager.fakeDragBy(-2000);
        pager.endFakeDrag();
        idle(500);
        assertTrue(shown().contains("2 of 3") && imageTitle().contains("Touring motor"));

        share("Save");
        File saved = new File(Environment.getExternalStorageDirectory(), "motoport-amsterdam/bike.png");
        // The save writes bike.png under a motoport-amsterdam folder; idleUntil waits for the file
        // rather than relying on a fixed idle.
        assertTrue(idleUntil(saved::exists));
        mailApp("application/image");
        share("E-mail");
        assertEquals("Motoport: Touring motor", started().getStringExtra(Intent.EXTRA_SUBJECT));
        share("Twitter");
        // The shared text appears percent-encoded in the started intent's data URI.
        assertTrue(started().getDataString().contains("Seen%20in%20the%20Motoport%20app"));
        share("Facebook");
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.facebook"));
        share("Instagram");
        // With the flag on but no such app resolvable on the device, the option only shows a
        // not-installed dialog.
        assertTrue(dialogText(), dialogText().contains("Instagram is not installed on this device."));
    }

    @Test
    public void videosPlayServedFilesAndHandOnLinks() throws Exception {
        template = start(Template.class);
        assertTrue(openUnit(template, "videos") instanceof UAFragVideos);
        assertTrue(shown(), shown().contains("Welkom in Amsterdam\nEen rondje door de winkel"));
        tapItem(R.id.media_list, 0);
        VideoView video = (VideoView) screen().getView().findViewById(R.id.video_detail_view);
        // Tapping the first video gives the VideoView the file URL served by the test server and
        // starts playback.
        assertEquals("http://localhost:8765/media/intro.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // Back returns to the video list, where the Albums tab is then tapped.
        template.onBackPressed();
        idle(500);
        assertTrue(tap(screen().getView(), "Albums"));
        idle(500);
        assertTrue(shown(), shown().contains("Proefritten\n1"));
        tapItem(R.id.media_list, 0);
        assertTrue(screen() instanceof UAFragVideosFolderItems);
        tapItem(R.id.media_list, 0);
        // The album's item is a link: tapping it starts an ACTION_VIEW intent for a web page, and
        // the folder screen stays in the container.
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8765/site/amsterdam/proefrit", link.getDataString());
        assertTrue(screen() instanceof UAFragVideosFolderItems);
    }

    @Test
    public void documentsDownloadToTheViewerWhichSavesAndMails() throws Exception {
        // Points the first folder's first document at a different server path; the final steps
        // expect its download to fail.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-documents").getJSONObject("content").getJSONArray("folders").getJSONObject(0)
                .getJSONArray("documents").getJSONObject(0).put("source", "http://localhost:8765/media/weg.pdf");
        // A blank thumbnail on the first top-level document checks that the grid still shows it.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-documents").getJSONObject("content").getJSONArray("documents").getJSONObject(0).put("thumb", "");
        template = start(Template.class);
        assertTrue(openUnit(template, "documents") instanceof UAFragDocuments);
        assertTrue(shown(), shown().contains("Prijslijst Amsterdam\nAlgemene voorwaarden"));
        tapItem(R.id.media_gridview, 0);
        // The viewer appears only after the download finishes, hence idleUntil.
        assertTrue(idleUntil(() -> screen() instanceof UAFragDocumentsViewer));
        assertTrue(shown(), shown().contains("Prijslijst Amsterdam"));
        File pdf = new File(template.getFilesDir(), "pdf_temp.pdf");
        // ISO-8859-1 maps each byte to one char, so the binary file can be checked for the %PDF
        // header without decoding errors.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        share("Save to the device");
        // The saved name is the title with the space replaced by an underscore: Prijslijst
        // Amsterdam becomes Prijslijst_Amsterdam.pdf.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "motoport-amsterdam/Prijslijst_Amsterdam.pdf").exists());
        mailApp("application/pdf");
        share("E-mail");
        assertEquals("Motoport: Prijslijst Amsterdam", started().getStringExtra(Intent.EXTRA_SUBJECT));

        // Back leaves the viewer, and the Folders tab is then opened.
        template.onBackPressed();
        idle(500);
        assertTrue(tap(screen().getView(), "Folders"));
        idle(500);
        tapItem(R.id.media_gridview, 0);
        assertTrue(screen() instanceof UAFragDocumentsFolderItems);
        tapItem(R.id.media_gridview, 0);
        // A failed download shows its message on screen and leaves the folder screen in place
        // instead of opening the viewer.
        assertTrue(idleUntil(() -> shown().contains("Download failed.")));
        assertTrue(screen() instanceof UAFragDocumentsFolderItems);
    }
}
