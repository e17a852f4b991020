package com.obbetix.units.appsettings;

import static com.obbetix.motoport.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppsettingsTest {

    private BackendServer server;
    private JSONObject data;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = server();
        data = server.data();
    }

    private Fragment open(boolean oneInstance) throws Exception {
        if (oneInstance) data.getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        template = start(Template.class);
        return openUnit(template, "appsettings");
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private String shown() {
        return texts(screen().getView());
    }

    private void click(int id) throws Exception {
        screen().getView().findViewById(id).performClick();
        idle(500);
    }

    private void type(int id, String text, boolean go) throws Exception {
        TextView field = (TextView) screen().getView().findViewById(id);
        field.setText(text);
        if (go) field.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(300);
    }

    private boolean menu(int itemId) throws Exception {
        boolean enabled = shadowOf(template).getOptionsMenu().findItem(itemId).isEnabled();
        template.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(template).getOptionsMenu().findItem(itemId));
        idle(300);
        return enabled;
    }

    /** Waits for a dialog with the text, presses its first (or, with no, its second) button and returns its text. */
    private String answer(String text, boolean yes) throws Exception {
        assertTrue(dialogText(), idleUntil(() -> dialogText().contains(text)));
        String shown = dialogText();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        return shown;
    }

    private JSONObject user() throws Exception {
        JSONObject user = new JSONObject().put("user_uid", "u1").put("clientcode", "12345678")
                .put("firstname", "Anna").put("lastname", "Jansen").put("email", "anna@example.com").put("city", "Delft");
        data.getJSONObject("users").put("u1", user);
        return user;
    }

    private void activate(String code) throws Exception {
        click(R.id.account_settings_activate);
        type(R.id.settingsActAcc_clientcode, code, true);
    }

    @Test
    public void settingsScreenShowsItsRows() throws Exception {
        data.getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-settings").getJSONObject("content").put("unread", 3);
        open(true);
        String shown = shown();
        for (String text : new String[]{"Create an account", "Activate an account", "Receive notifications",
                "Notification history\n3", "Language\nAutomatic", "Version\n1.0.0", "Tell a friend", "Send feedback", "Reload the app"}) {
            assertTrue(shown, shown.contains(text));
        }
        assertFalse(shown.contains("Establishment"));
    }

    @Test
    public void notificationSwitchPostsAndKeepsTheState() throws Exception {
        open(true);
        SwitchButton toggle = (SwitchButton) screen().getView().findViewById(R.id.notification_settings_switch);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        answer("You will no longer receive notifications from Motoport Amsterdam", true);
        JSONObject device = data.getJSONObject("devices").getJSONObject(data.getJSONObject("devices").keys().next());
        assertFalse(device.getBoolean("notifications"));
        openUnit(template, "appsettings");
        assertFalse(((SwitchButton) screen().getView().findViewById(R.id.notification_settings_switch)).isChecked());
    }

    @Test
    public void addAccountRegistersWithPhotoAndOpensEditAccount() throws Exception {
        open(true);
        click(R.id.account_settings_add);
        type(R.id.settingsAcc_firstname, "Piet", false);
        type(R.id.settingsAcc_lastname, "Bakker", false);
        assertFalse(menu(1));
        assertEquals(0, data.getJSONObject("users").length());

        click(R.id.settingsAcc_photo);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(template).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        android.net.Uri uri = android.net.Uri.parse("content://media/photo1");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(template.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        screen().onActivityResult(291, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        idle(300);

        type(R.id.settingsAcc_email, "piet@example.com", false);
        assertTrue(menu(1));
        answer("Your account has been created.", true);
        JSONObject user = data.getJSONObject("users").getJSONObject(data.getJSONObject("users").keys().next());
        assertEquals("Piet", user.getString("firstname"));
        assertTrue(user.getString("image").contains("user/image/"));
        assertTrue(screen() instanceof UAFragAppsettingsEditAccount);
        assertEquals(user.getString("clientcode"), ((TextView) screen().getView().findViewById(R.id.settingsAcc_clientcode)).getText().toString());
    }
}
