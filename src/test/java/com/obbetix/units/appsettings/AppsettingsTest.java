package com.obbetix.units.appsettings;

import static com.obbetix.motoport.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;
import com.obbetix.motoport.SplashScreen;
import com.obbetix.motoport.Template;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragEstablishments;
import com.obbetix.units.generic.UAFragGenericRetrieveClientcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Drives the appsettings unit and its sub-screens against the local BackendServer. Most tests open
 * it on a single instance, and most assert the server data directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsettingsTest {

    private JSONObject data;
    private Template template;

    @Before
    public void setUp() throws Exception {
        data = server().data();
    }

    /**
     * Leaves a single instance, so the start lands on the Template and the settings show no
     * establishment row.
     */
    private void open() throws Exception {
        data.getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        template = start(Template.class);
        openUnit(template, "appsettings");
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String shown() {
        return texts(screen().getView());
    }

    /**
     * Waits until the view exists, because the screen may still be changing after the previous
     * step.
     */
    private void click(int id) throws Exception {
        idleUntil(() -> view(id) != null);
        view(id).performClick();
        idle(500);
    }

    /**
     * With go set, the field is submitted through IME_ACTION_GO, the way these forms send without
     * a button.
     */
    private void type(int id, String text, boolean go) throws Exception {
        TextView field = (TextView) view(id);
        field.setText(text);
        if (go) field.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(300);
    }

    /**
     * Reads the item's enabled state before selecting it, because the selection is made either
     * way. The caller can then assert that a disabled item did nothing.
     */
    private boolean menu(int itemId) throws Exception {
        boolean enabled = shadowOf(template).getOptionsMenu().findItem(itemId).isEnabled();
        template.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(template).getOptionsMenu().findItem(itemId));
        idle(300);
        return enabled;
    }

    /** Waits for a dialog with the text and presses its positive button. */
    private void answer(String text) throws Exception {
        assertTrue(dialogText(), idleUntil(() -> dialogText().contains(text)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /** Follows the app's restart (the Demo it started) to the Template. */
    private void restart() throws Exception {
        assertTrue(template.isFinishing());
        // The next started activity is read only after the pause, so an activity started while
        // pausing is also caught.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(template);
        Intent demo = shadowOf(template).getNextStartedActivity();
        template = follow(Robolectric.buildActivity(Demo.class, demo).setup().get(), Template.class);
    }

    /**
     * Seeds user u1 with client code 12345678. The activation, edit, delete and client code
     * retrieval tests rely on it.
     */
    private void user() throws Exception {
        data.getJSONObject("users").put("u1", new JSONObject().put("user_uid", "u1").put("clientcode", "12345678")
                .put("firstname", "Anna").put("lastname", "Jansen").put("email", "anna@example.com").put("city", "Delft"));
    }

    private void activate(String code) throws Exception {
        click(R.id.account_settings_activate);
        type(R.id.settingsActAcc_clientcode, code, true);
    }

    @Test
    public void settingsScreenShowsItsRows() throws Exception {
        open();
        // Notifications are keyed by the first device's uid. Three of these four are unread, hence
        // "Notification history\n3" below.
        data.getJSONObject("notifications").put(data.getJSONObject("devices").keys().next(), new JSONArray(
                "[{uid:'n1',is_read:false},{uid:'n2',is_read:true},{uid:'n3',is_read:false},{uid:'n4',is_read:false}]"));
        click(R.id.general_settings_reload); // the reloaded app's app-get counts the device's unread notifications
        answer("Do you want to reload the app?");
        restart();
        openUnit(template, "appsettings");
        String shown = shown();
        for (String text : new String[]{"Create an account", "Activate an account", "Receive notifications",
                "Notification history\n3", "Language\nAutomatic", "Version\n1.0.0", "Tell a friend", "Send feedback", "Reload the app"}) {
            assertTrue(shown, shown.contains(text));
        }
        // With one instance there is no establishment row.
        assertFalse(shown.contains("Establishment"));
        click(R.id.general_settings_share);
        assertTrue(dialogText(), dialogText().contains("E-mail\nFacebook\nTwitter\nSMS"));
    }

    @Test
    public void notificationSwitchPostsAndKeepsTheState() throws Exception {
        open();
        assertTrue(((SwitchButton) view(R.id.notification_settings_switch)).isChecked());
        ((SwitchButton) view(R.id.notification_settings_switch)).setChecked(false);
        answer("You will no longer receive notifications from Motoport Amsterdam");
        // The server's record of this device.
        JSONObject device = data.getJSONObject("devices").getJSONObject(data.getJSONObject("devices").keys().next());
        assertFalse(device.getBoolean("notifications"));
        openUnit(template, "appsettings");
        assertFalse(((SwitchButton) view(R.id.notification_settings_switch)).isChecked());
    }

    @Test
    public void addAccountRegistersWithPhotoAndOpensEditAccount() throws Exception {
        open();
        click(R.id.account_settings_add);
        type(R.id.settingsAcc_firstname, "Zoë", false);
        type(R.id.settingsAcc_lastname, "Bakker", false);
        // Without an e-mail the save item is disabled and no user is created.
        assertFalse(menu(1));
        assertEquals(0, data.getJSONObject("users").length());

        click(R.id.settingsAcc_photo);
        // Item 1 of the photo dialog picks an existing image, which starts ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(template).getNextStartedActivityForResult().intent.getAction());
        Uri uri = Uri.parse("content://media/photo1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG served as the picked image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(template.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        screen().onActivityResult(291, Activity.RESULT_OK, new Intent().setData(uri));
        idle(300);

        type(R.id.settingsAcc_email, "piet@example.com", false);
        assertTrue(menu(1));
        answer("Your account has been created.");
        JSONObject users = data.getJSONObject("users"), user = users.getJSONObject(users.keys().next());
        assertEquals("Zoë", user.getString("firstname"));
        // The stored "image" must be a URL that serves a decodable image, so the photo was
        // uploaded.
        assertNotNull(javax.imageio.ImageIO.read(new java.net.URL(user.getString("image"))));
        assertTrue(screen() instanceof UAFragAppsettingsEditAccount);
        // After registering, the edit screen shows the client code the server assigned.
        assertEquals(user.getString("clientcode"), ((TextView) view(R.id.settingsAcc_clientcode)).getText().toString());
    }

    @Test
    public void editAccountShowsTheUserAndSendsChangedFields() throws Exception {
        user();
        open();
        activate("12345678");
        answer("Your account is active on this device.");
        click(R.id.account_settings_change_account);
        assertTrue(shown(), shown().contains("First name\nAnna\nLast name\nJansen\nE-mail\nanna@example.com"));
        assertEquals(View.VISIBLE, view(R.id.settingsEditAcc_UnitUseWrapper).getVisibility());
        menu(1);
        type(R.id.settingsAcc_city, "Leiden", false);
        menu(2);
        answer("Your details have been saved.");
        // Only the city was changed, and the server now holds it.
        assertEquals("Leiden", data.getJSONObject("users").getJSONObject("u1").getString("city"));
    }

    @Test
    public void deleteAccountRemovesTheUserOnServerAndApp() throws Exception {
        user();
        open();
        activate("12345678");
        // A substring is enough to match the activation dialog.
        answer("active");
        click(R.id.account_settings_delete_account);
        // Deleting takes two dialogs: the confirmation, then the result.
        answer("Do you want to delete your account?");
        answer("Your account has been deleted.");
        assertEquals(0, data.getJSONObject("users").length());
        assertTrue(shown().contains("Create an account"));
    }

    @Test
    public void activateAccountWithClientcode() throws Exception {
        user();
        open();
        activate("999");
        answer("This client code is unknown.");
        // An empty code gives the prompt instead of a request.
        type(R.id.settingsActAcc_clientcode, "", true);
        answer("Please enter your client code.");
        type(R.id.settingsActAcc_clientcode, "12345678", true);
        ArrayList<Runnable> requests = new ArrayList<>(); // the client card's vouchers and deals, one by one
        // AsyncTasks are queued into requests instead of running. They can then run one at a time
        // with idling in between.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        answer("Your account is active on this device.");
        // The loop also runs tasks that are added while earlier ones run. After all of them the
        // Template must still be open and the settings shown.
        while (!requests.isEmpty()) {
            requests.remove(0).run();
            idle(100);
        }
        assertFalse(template.isFinishing());
        assertTrue(idleUntil(() -> screen() instanceof UAFragAppsettings));
        assertTrue(shown().contains("Change my details"));
    }

    @Test
    public void retrieveClientcodeByEmail() throws Exception {
        user();
        open();
        click(R.id.account_settings_activate);
        click(R.id.settingsActAcc_forgot);
        type(R.id.settingsActAcc_email, "nobody@example.com", true);
        answer("No account uses this e-mail address.");
        type(R.id.settingsActAcc_email, "anna@example.com", true);
        answer("Your client code has been sent");
        assertTrue(screen() instanceof UAFragAppsettingsActivateAccount);

        ((Unit) screen()).navigateTo(new UAFragGenericRetrieveClientcode(), null, true, true);
        idle(500);
        type(R.id.gccr_code, "no-mail", false);
        click(R.id.gccr_btn_retrieve);
        answer("Please enter a valid e-mail address.");
        type(R.id.gccr_code, "anna@example.com", true);
        answer("Your client code has been sent");
        // One mail per path. The second carries u1's client code.
        assertEquals(2, data.getJSONArray("mails").length());
        assertEquals("12345678", data.getJSONArray("mails").getJSONObject(1).getString("clientcode"));
    }

    @Test
    public void notificationHistoryListsDeletesAndMarksRead() throws Exception {
        open();
        JSONArray list = new JSONArray("[{uid:'n1',message:'Winter sale',is_read:false,distribution_finished:1420070400},"
                + "{uid:'n2',message:'New bikes',is_read:false,distribution_finished:1420156800}]");
        // list is the same object the server holds, so the assertions below see the server's
        // changes to it.
        data.getJSONObject("notifications").put(data.getJSONObject("devices").keys().next(), list);
        click(R.id.notification_settings_history);
        assertTrue(idleUntil(() -> shown().contains("Winter sale") && shown().contains("New bikes")));
        ListView rows = (ListView) view(R.id.notifications_list_view);
        // A long click on row 1 selects "New bikes" (n2). Menu item 1 then deletes it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        idle(300);
        menu(1);
        assertTrue(idleUntil(() -> list.length() == 1));
        assertEquals("n1", list.getJSONObject(0).getString("uid"));
        // Leaving the history marks the remaining notification as read.
        template.onBackPressed();
        assertTrue(idleUntil(() -> list.getJSONObject(0).getBoolean("is_read")));
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() throws Exception {
        open();
        click(R.id.general_settings_language);
        // The filled circle marks the chosen option, the empty one the others.
        assertTrue(shown(), shown().contains("Automatic\n\u25cf\nNederlands\n\u25cb\nEnglish"));
        ListView list = (ListView) view(R.id.settings_select_list_view);
        // Row 1 is Nederlands.
        list.performItemClick(list.getChildAt(1), 1, 1);
        answer("The app restarts in the chosen language.");
        // The choice is stored as "nl_NL" in the "language_locale" preferences.
        assertEquals("nl_NL", template.getSharedPreferences("language_locale", Context.MODE_PRIVATE).getString("language_locale", ""));
        restart();
        openUnit(template, "appsettings");
        assertTrue(shown(), shown().contains("Algemeen\nTaal\nNederlands") && shown().contains("Create an account"));
    }

    @Test
    public void establishmentChoiceRestartsTheAppOnIt() throws Exception {
        // Both instances are kept, so the splash shows the chooser.
        SplashScreen splash = start(SplashScreen.class);
        assertTrue(idleUntil(() -> splash.getFragmentManager().findFragmentById(R.id.splash_base_Layout)
                instanceof UAFragEstablishments));
        ((ListView) splash.findViewById(R.id.locations_list_view)).performItemClick(null, 1, 0);
        template = follow(splash, Template.class);
        openUnit(template, "appsettings");
        assertTrue(shown(), shown().contains("Establishment\nChoose your establishment\nMotoport Amsterdam"));
        click(R.id.establishment_settings_slct_wrapper);
        ListView list = (ListView) view(R.id.settings_select_list_view);
        // Row 1 of the select list is Motoport Utrecht. Confirming restarts the app on it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        answer("Switch to Motoport Utrecht?");
        restart();
        assertTrue(texts(template.findViewById(R.id.toolbar_actionbar)).contains("Welkom Utrecht"));
    }

    @Test
    public void versionOffersTheUpdateWhenTheServerHasANewerOne() throws Exception {
        // The server offers 1.1.0 against the app's 1.0.0.
        data.getJSONObject("apps").getJSONObject("motoport-amsterdam").put("version", new JSONObject().put("android", "1.1.0"));
        open();
        assertEquals(View.VISIBLE, view(R.id.general_settings_version_update).getVisibility());
        click(R.id.general_settings_version);
        assertTrue(shown(), shown().contains("1.0.0\nVersion 1.1.0 is available."));
        click(R.id.version_update_btn);
        // The update button opens the app's site on the local test server.
        assertEquals("http://localhost:8765/site/amsterdam", shadowOf(template).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionWithMorePartsThanTheAppsDoesNotCrashTheSettings() throws Exception {
        // The server version has four parts against the app's three. The row still shows the app's
        // 1.0.0.
        data.getJSONObject("apps").getJSONObject("motoport-amsterdam").put("version", new JSONObject().put("android", "1.0.0.1"));
        open();
        assertTrue(shown(), shown().contains("Version\n1.0.0"));
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        open();
        click(R.id.general_settings_feedback);
        // Sending with an empty message only shows the prompt.
        click(R.id.settings_feedback_send);
        answer("Please write a message first.");
        type(R.id.settings_feedback_edit, "Groeten uit België", false);
        click(R.id.settings_feedback_send);
        answer("Your feedback has been sent.");
        assertEquals("Groeten uit België", data.getJSONArray("feedback").getJSONObject(0).getString("message"));
        assertTrue(screen() instanceof UAFragAppsettings);
    }

    @Test
    public void reloadRestartsTheApp() throws Exception {
        open();
        // A reload starts the app again, which opens exactly one more session.
        int sessions = data.getJSONObject("sessions").length();
        click(R.id.general_settings_reload);
        answer("Do you want to reload the app?");
        restart();
        assertEquals(sessions + 1, data.getJSONObject("sessions").length());
    }
}
