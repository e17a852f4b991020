/*
 * Robolectric tests drive the client card unit through a started Template activity backed by the
 * in-process BackendServer, whose JSON data each test seeds beforehand and reads back afterwards.
 * Tests act through small helpers that find views in the fragment held by R.id.container, click
 * them and idle. They then check the latest toast, the latest dialog text, the current fragment
 * class or the server's JSON. The server objects are live: several tests change credits or users
 * partway through a flow so that the next request fails or succeeds.
 */
package com.obbetix.units.clientcard;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.generic.UAFragGenericRetrieveClientcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ClientcardTest {

    private BackendServer server;
    private Template template;

    /**
     * Seed user record with 12 credits and one loyalty voucher costing 5. The card shows credits
     * padded to three digits, so the tests expect "012" here, "007" after a 5-credit purchase and
     * "022" after a 10-credit QR code.
     */
    private static final String ANNA = "{\"user_uid\":\"user-anna\",\"clientcode\":\"ANNA2015\",\"firstname\":\"Anna\",\"lastname\":\"de Vries\",\"email\":\"anna@example.com\",\"credits\":12,\"barcode\":\"http://localhost:8765/img/barcode.png?code=ANNA2015\",\"vouchers\":{\"home\":[],\"loyalty\":[{\"uid\":\"v-anna-coffee\",\"deal_uid\":\"ams-deal-coffee\",\"name\":\"Free coffee\",\"description\":\"A cup of coffee in our Amsterdam lounge.\",\"code\":\"C0FFEE\",\"barcode\":\"http://localhost:8765/img/barcode.png?code=C0FFEE\",\"credits\":5,\"expiration\":null}]}}";

    /**
     * Server edits come before start(Template.class); a test that changes the dictionary after
     * this point starts a new Template and reopens the unit before checking the label.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        server.data().getJSONObject("users").put("user-anna", new JSONObject(ANNA));
        template = start(Template.class);
        openUnit(template, "clientcard");
    }

    @Test
    public void registrationFormChecksItsFieldsAndOpensThePreview() throws Exception {
        // Each preview call fills all three fields, presses preview and returns the latest toast,
        // so the alerts appear in turn for name, last name, e-mail and photo as each field gets a
        // value.
        assertEquals("Please enter your name.", preview("", "", ""));
        assertEquals("Please enter your last name.", preview("Bram", "", ""));
        assertEquals("Please enter your e-mail address.", preview("Bram", "Jansen", ""));
        assertEquals("Please add a photo.", preview("Bram", "Jansen", "bram@example.com"));
        // Item 1 of the photo dialog starts request 291; cancelling it leaves no photo, so the
        // next preview stays on UAFragClientcard.
        shadowOf(template).receiveResult(pickPhoto(1, 291).intent, Activity.RESULT_CANCELED, null);
        preview("Bram", "Jansen", "bram@example.com");
        assertTrue(screen() instanceof UAFragClientcard);
        // Item 0 starts request 294 with an EXTRA_OUTPUT Uri; the test writes PNG bytes to that
        // path before returning RESULT_OK, so the app reads those bytes as the taken photo.
        ShadowActivity.IntentForResult camera = pickPhoto(0, 294);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(png());
        }
        shadowOf(template).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(100);
        // After the camera result the photo area offers "Change photo", showing that the picture
        // was accepted.
        assertTrue(texts(screen().getView()).contains("Change photo"));
        // A cancelled second pick keeps the photo already set: the next preview fails only on the
        // e-mail format, and the one after opens the preview screen.
        shadowOf(template).receiveResult(pickPhoto(1, 291).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please enter a valid e-mail address.", preview("Bram", "Jansen", "bram@example"));
        preview("Bram", "Jansen", "bram@example.com");
        assertTrue(screen() instanceof UAFragClientcardPreview);
        // The expected text puts name, label and address on consecutive lines, as texts() gathers
        // them from the preview view.
        assertTrue(texts(screen().getView()).contains("Bram Jansen\nE-mail: \nbram@example.com"));
    }

    @Test
    public void previewRegistersTheUserAndOpensTheCard() throws Exception {
        // Gallery path: the content Uri is given a PNG stream and returned as the result data of
        // request 291, so the app reads the photo through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(template.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(template).receiveResult(pickPhoto(1, 291).intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle(100);
        preview("Anna", "de Vries", "anna@example.com");
        click(R.id.ccp_btn_activate);
        // The first activation is refused because setUp already stored a user with this e-mail
        // address; removing that record lets the second press register.
        assertTrue(idleUntil(() -> dialogText().contains("An account with this e-mail address exists already.")));
        server.data().getJSONObject("users").remove("user-anna");
        click(R.id.ccp_btn_activate);
        assertTrue(idleUntil(() -> screen() instanceof UAFragClientcardRegistered));
        // After the removal the test takes the first key of users as the newly registered record.
        JSONObject users = server.data().getJSONObject("users"), user = users.getJSONObject(users.keys().next());
        // The stored image field must be a URL that ImageIO can decode, so the uploaded photo is
        // checked end to end.
        assertTrue(javax.imageio.ImageIO.read(new java.net.URL(user.getString("image"))) != null);
        String shown = texts(screen().getView());
        assertTrue(shown, shown.contains("Anna de Vries") && shown.contains(user.getString("clientcode")));
        // A new account shows zero credits as "000" together with the empty voucher message.
        assertTrue(shown.contains("000") && shown.contains("You have no vouchers yet."));
    }

    @Test
    public void clientCodeActivatesTheCardAndResendCodeOpensTheRetrieveScreen() throws Exception {
        // Opens the screen for an existing card; activate() returns the second line of the
        // resulting dialog.
        click(R.id.cc_btn_haveClientCard);
        assertEquals("Please enter your client code.", activate(""));
        assertEquals("This client code is unknown.", activate("NOPE"));
        // The retrieve link leads to the generic client code screen; the server records the sent
        // mail in its mails array together with the code.
        click(R.id.cca_retrieve_clientcode);
        assertTrue(screen() instanceof UAFragGenericRetrieveClientcode);
        ((EditText) view(R.id.gccr_code)).setText("anna@example.com");
        click(R.id.gccr_btn_retrieve);
        assertTrue(idleUntil(() -> dialogText().contains("Your client code has been sent")));
        assertEquals("ANNA2015", server.data().getJSONArray("mails").getJSONObject(0).getString("clientcode"));
        // Dismisses the sent-code dialog before going back to activation with the real code.
        confirm();
        activate("ANNA2015");
        assertTrue(texts(screen().getView()).contains("Anna de Vries\nE-mail: \nanna@example.com\nClient code: \nANNA2015"));
        assertTrue(texts(screen().getView()).contains("012"));
        // The voucher list holds one item ahead of the vouchers, so position 1 is the first seeded
        // voucher; the next test counts 3 items for 2 vouchers.
        assertEquals("Free coffee", ((UAModelLoyaltyVoucherItem) vouchers().getItemAtPosition(1)).getName());
    }

    @Test
    public void voucherDetailUsesOrRemovesTheVoucher() throws Exception {
        // loyalty is the server's own array, so the final assertions read the server state after
        // the use and the removal.
        JSONObject anna = anna();
        JSONArray loyalty = anna.getJSONObject("vouchers").getJSONArray("loyalty");
        // Adds a copy of the seeded voucher under uid v-2, giving two vouchers and three list
        // items.
        loyalty.put(new JSONObject(loyalty.getJSONObject(0).toString()).put("uid", "v-2"));
        activateAnna();
        assertEquals(3, vouchers().getCount());
        vouchers().performItemClick(null, 1, 1);
        assertTrue(texts(view(R.id.cc_deal_agreement_root)).contains("Free coffee\nA cup of coffee in our Amsterdam lounge."));
        // Using the voucher after confirming drops the list to 2; removing the other one through
        // ccdv_remove drops it to 1, and the used voucher is first in used_vouchers.
        click(R.id.ccdv_btn);
        confirm();
        assertTrue(idleUntil(() -> vouchers().getCount() == 2));
        vouchers().performItemClick(null, 1, 1);
        click(R.id.ccdv_remove);
        confirm();
        assertTrue(idleUntil(() -> vouchers().getCount() == 1));
        assertEquals(0, loyalty.length());
        assertEquals("v-anna-coffee", anna.getJSONArray("used_vouchers").getJSONObject(0).getString("uid"));
    }

    @Test
    public void buyingADealNeedsTheTermsAndEnoughCredits() throws Exception {
        activateAnna();
        ((ViewPager) view(R.id.clientcard_viewpager)).setCurrentItem(1);
        idle(300);
        openDeal(1);
        // The deal at position 1 shows no agreement block, unlike the deal at position 0.
        assertFalse(view(R.id.cc_deal_agreement_root).isShown());
        openDeal(0);
        click(R.id.ccdv_btn);
        assertTrue(dialogText().contains("Please agree to the terms and conditions first."));
        click(R.id.cc_agreement_terms_text);
        assertTrue(texts(view(R.id.cc_deal_terms_root)).contains("One voucher per visit."));
        click(R.id.cc_terms_close_btn);
        ((CheckBox) view(R.id.cc_agreement_terms_checkbox)).setChecked(true);
        click(R.id.ccdv_btn);
        assertTrue(dialogText().contains("Buy Free coffee for 5 credits?"));
        // Credits are lowered to 4 while the buy confirmation is open, so the purchase is judged
        // on the server's current balance and ends in the server error dialog.
        anna().put("credits", 4);
        confirm();
        assertTrue(idleUntil(() -> dialogText().contains("Server error\nYou do not have enough credits.")));
        anna().put("credits", 12);
        openDeal(0);
        ((CheckBox) view(R.id.cc_agreement_terms_checkbox)).setChecked(true);
        click(R.id.ccdv_btn);
        confirm();
        // vouchers() is null while the list view is not in the current fragment; success leaves 3
        // items (two vouchers) and 12 - 5 = 7 credits, shown as "007".
        assertTrue(idleUntil(() -> vouchers() != null && vouchers().getCount() == 3));
        assertTrue(texts(screen().getView()).contains("007"));
        assertEquals(7, anna().getInt("credits"));
    }

    @Test
    public void qrCodeAddsItsCreditsOnce() throws Exception {
        // The QR reader is fed decoded text directly through onQRCodeDecoded, without a camera.
        activateAnna();
        click(R.id.ccr_qr_wrapper);
        QRCodeReaderView reader = (QRCodeReaderView) view(R.id.QRCode_reader);
        assertTrue(reader.isShown());
        reader.onQRCodeDecoded("AMS-QR-10", null);
        assertTrue(idleUntil(() -> dialogText().contains("The credits were added to your card.")));
        assertFalse(reader.isShown());
        // 10 credits were added, 12 + 10 = 22, shown as "022"; the repeated code and the unknown
        // code both leave the server balance at 22.
        assertTrue(texts(screen().getView()).contains("022"));
        reader.onQRCodeDecoded("AMS-QR-10", null);
        assertTrue(idleUntil(() -> dialogText().contains("This code has already been used.")));
        reader.onQRCodeDecoded("BOGUS", null);
        assertTrue(idleUntil(() -> dialogText().contains("This code is unknown.")));
        assertEquals(22, anna().getInt("credits"));
    }

    @Test
    public void rotatedCardShowsTheCardInLandscapeAndBackReturns() throws Exception {
        activateAnna();
        // Expanding swaps in UAFragClientcardRotated and requests landscape; shrinking restores
        // the registered card and portrait.
        click(R.id.card_expandLayout);
        assertTrue(screen() instanceof UAFragClientcardRotated);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, template.getRequestedOrientation());
        assertTrue(texts(screen().getView()).contains("Anna de Vries\nE-mail: \nanna@example.com\nClient code: \nANNA2015"));
        click(R.id.ccrot_shrinkLayout);
        assertTrue(screen() instanceof UAFragClientcardRegistered);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, template.getRequestedOrientation());
    }

    @Test
    public void oneWordCreditsLabelShowsOnTheCard() throws Exception {
        // The label is changed after setUp already started the app, so a new Template is started
        // and the unit reopened before activating.
        server.data().getJSONObject("dictionary").getJSONObject("en_US").put("clientcard_voucher_credits_label", "Credits");
        template = start(Template.class);
        openUnit(template, "clientcard");
        activateAnna();
        assertTrue(screen() instanceof UAFragClientcardRegistered);
        assertTrue(texts(screen().getView()).contains("012\nCredits\n"));
    }

    /**
     * Returns the live server record; puts on it change what the server answers next.
     */
    private JSONObject anna() throws Exception {
        return server.data().getJSONObject("users").getJSONObject("user-anna");
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * Every click is followed by idle(500) so posted work and server replies can run before the
     * caller asserts.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        idle(500);
    }

    private ListView vouchers() {
        return (ListView) view(R.id.ccv_listview);
    }

    /**
     * Returns String.valueOf of the latest toast, so "null" when no toast was shown; callers that
     * expect a screen change ignore the result.
     */
    private String preview(String first, String last, String email) throws Exception {
        ((EditText) view(R.id.cc_voornaam)).setText(first);
        ((EditText) view(R.id.cc_achternaam)).setText(last);
        ((EditText) view(R.id.cc_email)).setText(email);
        click(R.id.cc_btn_preview);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the photo area, picks an item in the latest AlertDialog and asserts the request code
     * of the activity started for result, e.g. item 1 gives 291 and item 0 gives 294; the returned
     * record is what receiveResult answers.
     */
    private ShadowActivity.IntentForResult pickPhoto(int option, int requestCode) throws Exception {
        click(R.id.cc_add_photo_background);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        ShadowActivity.IntentForResult started = shadowOf(template).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static byte[] png() {
        // An 8x8 ARGB bitmap compressed to PNG serves as the photo in both the camera and the
        // gallery path.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private String activate(String code) throws Exception {
        // Dismissing the previous dialog first keeps the wait below from ending on an old alert.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((EditText) view(R.id.cca_code)).setText(code);
        click(R.id.cca_btn_activate);
        // Waits for either an alert or the registered card, whichever comes first.
        idleUntil(() -> !dialogText().isEmpty() || screen() instanceof UAFragClientcardRegistered);
        // Returns the dialog's second line, e.g. "A\nThis client code is unknown.\nB" gives the
        // message; empty dialog text splits into one part and gives an empty string.
        return dialogText().split("\n").length > 1 ? dialogText().split("\n")[1] : "";
    }

    private void activateAnna() throws Exception {
        click(R.id.cc_btn_haveClientCard);
        activate("ANNA2015");
    }

    private void openDeal(int position) throws Exception {
        // The row is built with getView(position, null, deals) instead of being taken from the
        // list, so the click reaches only a listener the adapter sets inside getView.
        ListView deals = (ListView) view(R.id.ccd_listview);
        deals.getAdapter().getView(position, null, deals).findViewById(R.id.dli_deal_purchaseButton).performClick();
        idle(500);
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }
}
