package com.obbetix.motoport;

import static com.obbetix.motoport.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.*;
import java.util.ArrayList;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obbetix.MaterialMenu.MaterialMenuDrawable.IconState;
import com.obbetix.helpers.ServerLog;
import com.obbetix.model.UAModel;
import com.obbetix.navigation.Navigation;
import com.obbetix.navigation.NavigationDrawerFragment;
import com.obbetix.share.*;
import com.obbetix.units.Unit;
import com.obbetix.units.demo.UAFragDemoShareSave;
import com.obbetix.units.markup.UAFragMarkup;
import com.obbetix.units.webview.UAFragWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The app's frame: drawer, push notifications, statistics, error log, sharing, demo flavour. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private BackendServer server;
    /**
     * Drives activity lifecycle calls by hand, as the system would on pause, resume or a new
     * intent.
     */
    private final Instrumentation ins = InstrumentationRegistry.getInstrumentation();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // INTERNET is granted before any activity starts so the app can reach the backend
        // replacement.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    private Template startOne() throws Exception {
        // Drops the second app under the app uid, leaving one so start reaches Template without an
        // establishment pick.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        return start(Template.class);
    }

    private JSONObject app(String uid) throws Exception {
        return server.data().getJSONObject("apps").getJSONObject(uid);
    }

    private static void menuKey(Template t) {
        // Only the down event is sent; it alone toggles the drawer.
        t.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void drawerPicksUnitsFollowsBackAndMenu() throws Exception {
        Template t = startOne();
        Navigation nav = t.getUaNavigation();
        // First press opens the drawer (X icon), the second closes it (burger icon).
        menuKey(t);
        assertEquals(IconState.X, nav.getMenuState());
        menuKey(t);
        assertFalse(NavigationDrawerFragment.isDrawerOpen());
        assertEquals(IconState.BURGER, nav.getMenuState());

        Unit web = (Unit) openUnit(t, "webview");
        assertTrue(web instanceof UAFragWebview);
        assertTrue(texts(t.findViewById(R.id.toolbar_actionbar)).contains("Website Amsterdam"));
        // The picked unit's drawer position is kept in the default preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(t).getInt("menu_position", -1));

        // Added to the back stack, so the icon turns to an arrow and back returns to the same
        // fragment instance.
        web.navigateTo(new UAFragMarkup(), null, true, false);
        idle(100);
        assertEquals(IconState.ARROW, nav.getMenuState());
        t.onBackPressed();
        idle(100);
        assertSame(web, t.getFragmentManager().findFragmentById(R.id.container));
        assertEquals(IconState.BURGER, nav.getMenuState());

        // A one-element array lets the lambda record the press.
        boolean[] pressed = {false};
        nav.registerMenuPressedListener(new Handler(m -> pressed[0] = true));
        // The toolbar's navigation button has no id; it is the first ImageButton found.
        findAll(t.findViewById(R.id.toolbar_actionbar), View.NO_ID).stream()
                .filter(v -> v instanceof ImageButton).findFirst().get().performClick();
        idle(10);
        assertTrue(pressed[0]);
        t.hideMenuBar();
        assertFalse(t.getSupportActionBar().isShowing());
        t.showMenuBar();
        assertTrue(t.getSupportActionBar().isShowing());

        // A pause and resume keeps the shown fragment; back at the first unit then finishes the
        // activity.
        ins.callActivityOnPause(t);
        ins.callActivityOnResume(t);
        assertSame(web, t.getFragmentManager().findFragmentById(R.id.container));
        t.onBackPressed();
        assertTrue(t.isFinishing());
    }

    @Test
    public void settingsRowShowsTheUnreadCount() throws Exception {
        Template first = startOne();
        // One unread and one read notification, so the badge should show 1.
        JSONArray stored = new JSONArray("[{uid:'n1',message:'Sale',is_read:false,distribution_finished:1420070400},"
                + "{uid:'n2',message:'Old',is_read:true,distribution_finished:1420070400}]");
        server.data().getJSONObject("notifications").put(UAModel.getInstance(first).getDeviceUid(), stored);
        first.finish(); // left and started again: the app-get counts the device's unread notifications
        ins.callActivityOnPause(first);
        Template t = start(Template.class);
        t.getUaNavigation().open();
        idle(100);
        // Only visible badges count; the unread total shows as "1".
        assertEquals("1\n", badges(t));
        openUnit(t, "appsettings").getView().findViewById(R.id.notification_settings_history).performClick();
        assertTrue(idleUntil(() -> texts(t.findViewById(R.id.container)).contains("Sale")));
        t.onBackPressed(); // the history read
        // Leaving the history marks the notifications read on the server.
        assertTrue(idleUntil(() -> stored.getJSONObject(0).getBoolean("is_read")));
        t.getUaNavigation().open();
        idle(100);
        // No visible badge once nothing is unread.
        assertEquals("", badges(t));
    }

    private static String badges(Template t) {
        return findAll(t.findViewById(R.id.drawerList), R.id.settings_badge).stream()
                .filter(View::isShown).map(AppDriver::texts).reduce("", String::concat);
    }

    @Test
    public void pushMessageShowsNotificationThatMarksItRead() throws Exception {
        Template t = startOne();
        String device = UAModel.getInstance(t).getDeviceUid();
        // No is_read key yet, so optBoolean stays false until the app marks it.
        JSONArray stored = new JSONArray().put(new JSONObject().put("uid", "n1")).put(new JSONObject().put("uid", "n2"));
        server.data().getJSONObject("notifications").put(device, stored);

        Intent open = push("Sale today", "n1");
        // With Template in front, the notification's intent opens Template and arrives as a new
        // intent.
        assertEquals(Template.class.getName(), open.getComponent().getClassName());
        ins.callActivityOnPause(t);
        ins.callActivityOnNewIntent(t, open);
        ins.callActivityOnResume(t);
        assertTrue(idleUntil(() -> stored.getJSONObject(0).optBoolean("is_read")));

        ins.callActivityOnPause(t); // in the background the notification starts the app
        open = push("New stock", "n2");
        // Opened from the background, the notification starts at Demo, which the test follows to
        // Template.
        assertEquals(Demo.class.getName(), open.getComponent().getClassName());
        follow(Robolectric.buildActivity(Demo.class, open).setup().get(), Template.class);
        assertTrue(idleUntil(() -> stored.getJSONObject(1).optBoolean("is_read")));
    }

    private Intent push(String message, String uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A GCM receive broadcast for the app's package; the receiver is expected to start
        // GcmIntentService, which the test then runs.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.obbetix.motoport")
                .putExtra("message", message).putExtra("notification_uid", uid));
        idle(100);
        Intent service = shadowOf(app).getNextStartedService();
        // handleIntent runs synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(message, shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent carries the notification uid under OPENED_WITH_NOTIFICATION; the app
        // marks that uid read.
        assertEquals(uid, open.getStringExtra(GcmIntentService.OPENED_WITH_NOTIFICATION));
        return open;
    }

    @Test
    public void unitUseAndSessionEndReachTheServer() throws Exception {
        Template t = startOne();
        JSONObject sessions = server.data().getJSONObject("sessions");
        assertEquals(1, sessions.length()); // started at app-get
        // The server's own object, so later submits show up in it without another read.
        JSONObject stored = sessions.getJSONObject(sessions.keys().next());
        openUnit(t, "webview");
        idle(61000); // the periodic submit
        assertTrue(idleUntil(() -> stored.has("activities")));
        assertEquals("ams-welcome", stored.getJSONArray("activities").getJSONObject(0).getString("unit_uid"));
        // The session has no end while the app runs.
        assertFalse(stored.has("end"));

        idle(1000); // the submit's reply kept
        openUnit(t, "markup");
        // Finishing and pausing ends the session and submits it.
        t.finish();
        ins.callActivityOnPause(t);
        assertTrue(idleUntil(() -> stored.has("end")));
        assertNotEquals(-1, stored.getLong("end"));
        assertEquals("ams-site", stored.getJSONArray("activities").getJSONObject(1).getString("unit_uid"));
    }

    @Test
    public void errorLogEntriesAreStored() throws Exception {
        Template t = startOne();
        // Only the ServerLog.ERROR entry may reach the server; an "info" entry is not a log type.
        ServerLog.send(t, "UAModelClientcard", "getColourScheme", "no colorscheme", ServerLog.ERROR);
        ServerLog.send(t, "UAModelClientcard", "getColourScheme", "not a log type", "info");
        JSONArray logs = server.data().getJSONArray("logs");
        assertTrue(idleUntil(() -> logs.length() > 0));
        // Extra wait so a late second entry would still show up in the count.
        idle(500);
        assertEquals(1, logs.length());
        JSONObject entry = logs.getJSONObject(0);
        assertEquals("error no colorscheme getColourScheme android", entry.getString("type") + " "
                + entry.getString("description") + " " + entry.getString("method") + " " + entry.getString("platform"));
    }

    @Test
    public void shareDialogListsEnabledChannelsWhichStartWithTheAppTexts() throws Exception {
        // Twitter is switched off in the app's features before start, leaving two channels.
        app("motoport-amsterdam").getJSONObject("features").getJSONObject("share").put("twitter", 0);
        Template t = startOne();
        // -9 marks "no pick"; the handler stores arg1 and returns whether it exceeds 9.
        int[] picked = {-9};
        ShareAppDialog.init(t, new Handler(m -> (picked[0] = m.arg1) > 9)).show();
        ListView channels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, channels.getCount());
        // Position 1 is Facebook; the picked position comes back as arg1.
        assertEquals("Facebook", channels.getItemAtPosition(1));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, picked[0]);

        new FacebookShare(t).shareApp();
        // The Facebook share opens a web dialog whose text holds the feed URL with the app
        // caption.
        assertTrue(dialogText(), dialogText().matches("(?s).*dialog/feed.*caption=Motorkleding.*"));
        ShadowDialog.getLatestDialog().dismiss();
        new EmailShare(t).shareApp();
        Intent mail = next(t);
        assertEquals("De app van Motoport Amsterdam", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));
        new SmsShare(t).shareApp();
        // With no activity for sms: the app alerts; after one is registered it starts the SMS with
        // a body.
        assertTrue(dialogText().contains("can not send text messages"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(t.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")),
                new android.content.pm.ResolveInfo());
        new SmsShare(t).shareApp();
        assertEquals("Download de app van Motoport Amsterdam http://localhost:8765/site/amsterdam",
                next(t).getStringExtra("sms_body"));
        new TwitterShare(t).shareApp();
        assertTrue(next(t).getData().toString().contains("Bekijk%20de%20app"));
        new InstagramShare(t).shareImage("Look", Uri.parse("file:///photo.jpg"));
        // Instagram sharing targets its own package.
        assertEquals(InstagramShare.INSTAGRAM_PACKAGE, next(t).getPackage());
    }

    private static Intent next(Template t) throws Exception {
        // Waits for a started activity, then consumes it so the next call sees the following one.
        idleUntil(() -> shadowOf(t).peekNextStartedActivity() != null);
        return shadowOf(t).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the latest dialog and lets the click run.
     */
    private static void pressOk() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static Demo demoCode(Demo demo, String code) throws Exception {
        ((EditText) demo.findViewById(R.id.demo_form_code)).setText(code);
        idle(10); // the button takes a click once per frame
        demo.findViewById(R.id.demo_btn_start).performClick();
        return demo;
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void demoCodeLoadsItsAppAndWrongOrEmptyCodeAlerts() throws Exception {
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        // An empty code alerts at once; a wrong one alerts only after the server replies, hence
        // idleUntil.
        demoCode(demo, "");
        assertTrue(dialogText().contains(string(R.string.demo_alert_compose_missing_input_text_label)));
        pressOk();
        demoCode(demo, "nope");
        assertTrue(dialogText(), idleUntil(() -> dialogText().contains(string(R.string.demo_alert_compose_incorrect_code_text_label))));
        pressOk();
        Template t = follow(demoCode(demo, "pizza"), Template.class);
        t.getUaNavigation().open();
        // The drawer rows of the app the code loads.
        assertEquals("a\nWelcome\nb\nWebsite\ns\nSave demo\n", texts(t.findViewById(R.id.drawerList)));
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void facebookPageSearchMakesADemoForThePickedPage() throws Exception {
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        // A touch-down alone opens the Facebook page search.
        demo.findViewById(R.id.demo_fb_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DemoFacebookSearch search = Robolectric.buildActivity(DemoFacebookSearch.class,
                shadowOf(demo).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.demo_facebook_search)).setText("pizzeria");
        ListView list = (ListView) search.findViewById(R.id.demo_facebook_search_list);
        assertTrue(idleUntil(() -> list.isShown()));
        assertEquals("Pizzeria Napoli\nPizzeria Roma\n", texts(list));
        // Position 2 picks Pizzeria Roma, as the app name asserted below shows.
        list.performItemClick(null, 2, 0);
        Template t = follow(search, Template.class);
        assertEquals("Pizzeria Roma", UAModel.getInstance(t).getAppName());
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void saveDemoEntrySharesSavesAndTriesAgain() throws Exception {
        Template t = follow(demoCode(Robolectric.buildActivity(Demo.class).setup().get(), "PIZZA"), Template.class);
        t.getUaNavigation().open();
        ArrayList<View> rows = findAll(t.findViewById(R.id.drawerList), R.id.drawer_ripple_layout);
        // The save demo entry is the last drawer row.
        rows.get(rows.size() - 1).performClick();
        idle(200);
        UAFragDemoShareSave save = (UAFragDemoShareSave) t.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(texts(save.getView()).contains("PIZZA"));

        save.getView().findViewById(R.id.demo_share_save_menu_share_button).performClick();
        // Item 1 of the share dialog opens a web dialog carrying the URL-encoded demo app name.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(dialogText(), dialogText().contains("name=The%20Pizzeria%20Demo%20demo%20app"));
        ShadowDialog.getLatestDialog().dismiss();
        idle(10);
        save.getView().findViewById(R.id.demo_share_save_menu_save_button).performClick();
        idle(200);
        View form = t.getFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.demo_save_form_email)).setText("jan@example.com");
        ((EditText) form.findViewById(R.id.demo_save_form_password)).setText("secret1");
        ((EditText) form.findViewById(R.id.demo_save_form_password_confirm)).setText("secret2");
        // Mismatched passwords alert before anything is sent to the server.
        form.findViewById(R.id.demo_save_btn).performClick();
        assertTrue(dialogText(), dialogText().contains("The passwords do not match."));
        pressOk();
        ((EditText) form.findViewById(R.id.demo_save_form_password_confirm)).setText("secret1");
        form.findViewById(R.id.demo_save_btn).performClick();
        assertTrue(idleUntil(() -> texts(form).contains("Your demo is saved.")));
        // The server keeps the demo account under its email.
        assertTrue(server.data().getJSONObject("demos").getJSONObject("accounts").has("jan@example.com"));

        t.onBackPressed();
        idle(200);
        save = (UAFragDemoShareSave) t.getFragmentManager().findFragmentById(R.id.container);
        // Try again asks for confirmation, then finishes Template and starts Demo anew.
        save.getView().findViewById(R.id.demo_share_save_menu_tryagain_button).performClick();
        pressOk();
        assertTrue(t.isFinishing());
        assertEquals(Demo.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }
}
