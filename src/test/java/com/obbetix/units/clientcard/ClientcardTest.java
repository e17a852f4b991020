package com.obbetix.units.clientcard;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;

import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.motoport.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ClientcardTest {

    private BackendServer server;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        template = start(Template.class);
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    @org.junit.Ignore @Test
    public void activateWithClientCode() throws Exception {
        Fragment form = openUnit(template, "clientcard");
        System.out.println("FORM " + form + "\n" + texts(form.getView()));
        form.getView().findViewById(R.id.cc_btn_haveClientCard).performClick();
        idle(500);
        System.out.println("ACT " + screen() + "\n" + texts(screen().getView()));
        ((EditText) screen().getView().findViewById(R.id.cca_code)).setText("ANNA2015");
        screen().getView().findViewById(R.id.cca_btn_activate).performClick();
        idleUntil(() -> screen() instanceof UAFragClientcardRegistered);
        idle(500);
        System.out.println("REG " + screen() + "\n" + texts(screen().getView()) + "\nDIALOG " + dialogText());
        android.widget.ListView list = (android.widget.ListView) screen().getView().findViewById(R.id.ccv_listview);
        System.out.println("LIST " + list.getCount() + " children " + list.getChildCount() + " h=" + list.getHeight() + " " + list.getItemAtPosition(1));
    }

    @Test
    public void registerWithPhoto() throws Exception {
        Fragment form = openUnit(template, "clientcard");
        form.getView().findViewById(R.id.cc_add_photo_background).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PICK " + dialogText());
        org.robolectric.Shadows.shadowOf(d).clickOnItem(0);
        idle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult i = org.robolectric.Shadows.shadowOf(template).getNextStartedActivityForResult();
        System.out.println("INTENT " + i.intent + " " + i.requestCode + " " + i.intent.getExtras());
        android.net.Uri out = i.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream fo = new java.io.FileOutputStream(out.getPath())) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fo); }
        org.robolectric.Shadows.shadowOf(template).receiveResult(i.intent, android.app.Activity.RESULT_OK, null);
        idle(200);
        System.out.println("FORM " + texts(form.getView()) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) form.getView().findViewById(R.id.cc_voornaam)).setText("Bram");
        ((EditText) form.getView().findViewById(R.id.cc_achternaam)).setText("Jansen");
        ((EditText) form.getView().findViewById(R.id.cc_email)).setText("bram@example");
        form.getView().findViewById(R.id.cc_btn_preview).performClick();
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        idle(100);
        ((EditText) form.getView().findViewById(R.id.cc_email)).setText("bram@example.com");
        form.getView().findViewById(R.id.cc_btn_preview).performClick();
        idle(500);
        System.out.println("PREV " + screen() + "\n" + texts(screen().getView()));
        screen().getView().findViewById(R.id.ccp_btn_activate).performClick();
        idleUntil(() -> screen() instanceof UAFragClientcardRegistered);
        System.out.println("REG " + screen() + "\n" + texts(screen().getView()) + "\nDIALOG " + dialogText() + server.data().getJSONObject("users"));
    }
}
