/*
 * Drives the home unit end to end under Robolectric against the backend fixture from
 * AppDriver.server(). Each test edits the server's JSON data, starts the Template activity, opens
 * a unit, then taps views and reads back the screen, the latest dialog and the server data. setUp
 * adds a user with client code ANNA2015 who already holds the RIDE deal, so the pager's second
 * page starts out held. The helpers share the server and template fields. template must be set by
 * start() or openHomeAs() before screen(), view() or page() are called, and each action helper
 * calls idle afterwards so the next assertion sees the settled UI.
 */
package com.obbetix.units.home;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.clientcard.UAFragClientcard;
import com.obbetix.units.clientcard.UAFragClientcardRegistered;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Deal uids of the fixture's two home deals. Page 0 shows HELMET and page 1 shows RIDE, which
     * setUp marks as already bought.
     */
    private static final String HELMET = "ams-home-helmet", RIDE = "ams-home-ride";
    private BackendServer server;
    /**
     * Assigned in every test by start(); until then screen() and the view helpers would throw on a
     * null template.
     */
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Drops the element at index 1 of the motoport-app list. Like every data edit here, it is
        // done before any test starts the activity.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        // The user holds RIDE in home_deals and has one home voucher for it. That is why a login
        // with ANNA2015 shows RIDE as held, and why a new purchase's voucher lands at index 1 of
        // the home vouchers.
        server.data().getJSONObject("users").put("user-anna", new JSONObject("{\"user_uid\":\"user-anna\","
                + "\"clientcode\":\"ANNA2015\",\"firstname\":\"Anna\",\"lastname\":\"Smit\",\"email\":\"anna@example.com\","
                + "\"credits\":0,\"barcode\":\"http://localhost:8765/img/barcode.png\",\"home_deals\":[\"" + RIDE + "\"],\"vouchers\":{\"loyalty\":[],\"home\":["
                + "{\"uid\":\"v-ride\",\"code\":\"RIDE1\",\"deal_uid\":\"" + RIDE + "\",\"home_uid\":\"ams-home\",\"name\":\"Spring ride\","
                + "\"description\":\"\",\"price\":0,\"barcode\":\"\",\"image\":{\"source\":\"\",\"thumb\":\"\"}}]}}"));
    }

    @Test
    public void homeWithoutDealsShowsTheRibbonWithLogoAndTheBackground() throws Exception {
        // An empty deals array, set before start(), makes the unit render without deals, so the
        // pager must be GONE while the ribbon and background still show.
        home().getJSONObject("content").put("deals", new org.json.JSONArray());
        template = start(Template.class);
        assertTrue(openUnit(template, "home") instanceof UAFragHome);
        // Idles so that visibility and drawables are read after the unit has settled.
        idle(300);
        assertEquals(View.GONE, view(R.id.dealPager).getVisibility());
        assertNotNull(((ImageView) view(R.id.homeImage)).getDrawable());
        assertTrue(view(R.id.homeRibbonWrapper).isShown());
        assertNotNull(((ImageView) view(R.id.homeRibbonImage)).getDrawable());
    }

    @Test
    public void dealsPagerShowsEachDealWithCountdownAndGreysAHeldDeal() throws Exception {
        // Logging in first lets the app know the user's held deals when the pager is built.
        openHomeAs("ANNA2015");
        ViewPager pager = (ViewPager) view(R.id.dealPager);
        assertEquals(2, pager.getAdapter().getCount());
        View helmet = page(0), ride = page(1);
        String shown = texts(helmet);
        assertTrue(shown, shown.contains("Helmet deal") && shown.contains("days") && shown.contains("Get this deal"));
        // The first page hides its left arrow, and the last page hides its right arrow, as checked
        // after the move.
        assertFalse(helmet.findViewById(R.id.deal_arrow_left).isShown());
        assertTrue(view(R.id.dealPagerIndicator).isShown());
        assertNotNull(((ImageView) helmet.findViewById(R.id.dealImage)).getDrawable());
        // The right arrow advances the pager from item 0 to item 1.
        helmet.findViewById(R.id.deal_arrow_right).performClick();
        idle(300);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(ride).contains("Spring ride"));
        assertFalse(ride.findViewById(R.id.deal_arrow_right).isShown());
        // A held deal's purchase button is dimmed to alpha 0.6 (tolerance 0.01) and made
        // unclickable; the HELMET button keeps alpha 1 for contrast.
        assertEquals(0.6f, ride.findViewById(R.id.doenDeal).getAlpha(), 0.01);
        assertFalse(ride.findViewById(R.id.doenDeal).isClickable());
        assertEquals(1f, helmet.findViewById(R.id.doenDeal).getAlpha(), 0.01);
    }

    @Test
    public void aDealThatHasEndedGreysItsPurchaseButton() throws Exception {
        // end is in Unix seconds: currentTimeMillis / 1000 minus 60 puts it one minute in the
        // past, so the first deal has ended before the app loads it.
        home().getJSONObject("content").getJSONArray("deals").getJSONObject(0).put("end", System.currentTimeMillis() / 1000 - 60);
        openHomeAs("ANNA2015");
        assertEquals(0.6f, page(0).findViewById(R.id.doenDeal).getAlpha(), 0.01);
        assertFalse(page(0).findViewById(R.id.doenDeal).isClickable());
    }

    @Test
    public void buyingADealNeedsTheTermsAndTheServerSellsItOnce() throws Exception {
        openHomeAs("ANNA2015");
        // Opens the agreement screen for page 0, the HELMET deal.
        takeDeal();
        assertTrue(texts(view(R.id.deal_agreement_wrapper)).contains("Helmet deal"));
        // Pressing buy with the terms box unchecked only raises a dialog. It is dismissed so that
        // later dialogText calls read the next dialog, not this one.
        click(R.id.home_agreement_body_deal_btn);
        assertTrue(dialogText().contains("Please agree to the terms and conditions first."));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.home_agreement_terms_text);
        assertTrue(texts(view(R.id.deal_terms_root)).contains("While stocks last."));
        click(R.id.home_terms_close_btn);
        // Adding HELMET to the user's home_deals on the server makes the next purchase come back
        // as already bought.
        anna().getJSONArray("home_deals").put(HELMET);
        buy();
        assertTrue(idleUntil(() -> dialogText().contains("You have bought this deal already.")));
        // Index 1 is HELMET here, with RIDE staying at 0, so the retry starts from the original
        // state.
        anna().getJSONArray("home_deals").remove(1);
        takeDeal();
        buy();
        assertTrue(idleUntil(() -> dialogText().contains("Deal bought")));
        // The server appends the new HELMET voucher after the existing RIDE voucher at index 0.
        assertEquals(HELMET, anna().getJSONObject("vouchers").getJSONArray("home").getJSONObject(1).getString("deal_uid"));
        // The app also records bought deal uids in the done_deals string of its
        // deals_preferences_file preferences.
        assertTrue(template.getSharedPreferences("deals_preferences_file", Context.MODE_PRIVATE)
                .getString("done_deals", "").contains(HELMET));
        confirm();
        // After the success dialog is confirmed, idleUntil polls until the HELMET button is dimmed
        // below 0.7, the held state.
        assertTrue(idleUntil(() -> page(0).findViewById(R.id.doenDeal).getAlpha() < 0.7f));
    }

    @Test
    public void userWithoutAccountGoesToTheClientCardThenThePurchaseGoesOn() throws Exception {
        // No login here, so buying has no client code to use.
        template = start(Template.class);
        openUnit(template, "home");
        takeDeal();
        buy();
        // A purchase without a known user is routed to UAFragClientcard in the container.
        assertTrue(screen() instanceof UAFragClientcard);
        click(R.id.cc_btn_haveClientCard);
        // Activating ANNA2015 on that screen resumes the pending purchase, which ends back on the
        // home unit.
        activate("ANNA2015");
        assertTrue(idleUntil(() -> dialogText().contains("Deal bought")));
        assertTrue(screen() instanceof UAFragHome);
        // home_deals grows from the single RIDE entry to two.
        assertEquals(2, anna().getJSONArray("home_deals").length());
    }

    @Test
    public void withoutClientCardUnitTheUserFormRegistersThenThePurchaseGoesOn() throws Exception {
        // Without the ams-card unit the app has no client card screen, and buying falls back to
        // UAFragHomeDealUserForm.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units").remove("ams-card");
        template = start(Template.class);
        openUnit(template, "home");
        takeDeal();
        buy();
        assertTrue(screen() instanceof UAFragHomeDealUserForm);
        // The e-mail belongs to the user added in setUp, so the server refuses the registration.
        // The dialog is dismissed before the second attempt.
        register("anna@example.com");
        assertTrue(idleUntil(() -> dialogText().contains("An account with this e-mail address exists already.")));
        ShadowDialog.getLatestDialog().dismiss();
        register("bram@example.com");
        assertTrue(idleUntil(() -> dialogText().contains("Deal bought")));
        assertTrue(screen() instanceof UAFragHome);
        // Scans every user for the new e-mail; the last match wins. If there is no match the
        // variable stays null, and the next line throws instead of failing an assertion.
        JSONObject bram = null;
        for (java.util.Iterator<String> it = server.data().getJSONObject("users").keys(); it.hasNext(); ) {
            JSONObject user = server.data().getJSONObject("users").getJSONObject(it.next());
            bram = user.optString("email").equals("bram@example.com") ? user : bram;
        }
        assertEquals("Bram", bram.getString("firstname"));
        assertEquals(HELMET, bram.getJSONArray("home_deals").getString(0));
    }

    @Test
    public void shareSendsTheDealByEmailFacebookAndTwitter() throws Exception {
        template = start(Template.class);
        openUnit(template, "home");
        // A fake mail activity registered for ACTION_SEND with type plain/html gives the e-mail
        // share an activity that resolves its intent.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = mail.activityInfo.name = "mail";
        shadowOf(template.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/html"), mail);
        share("E-mail");
        Intent email = started();
        // The subject combines the app name, the deal title and its price.
        assertEquals("Motoport: Helmet deal for €99.50", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("A full face helmet at half price. Until 01/01/30."));
        share("Twitter");
        String tweet = started().getDataString();
        // The tweet text arrives percent-encoded in the started intent's data URI, so the euro
        // sign shows as its UTF-8 escape.
        assertTrue(tweet, tweet.contains("Helmet%20deal%20for%20%E2%82%AC99.50%2C%20until%2001%2F01%2F30!%20http"));
        // INTERNET is granted before the last option, whose dialog is expected to come from the
        // com.facebook package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        share("Facebook");
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.facebook"));
    }

    /**
     * The ams-home unit of motoport-amsterdam in the server data; edits to it only take effect if
     * made before start().
     */
    private JSONObject home() throws Exception {
        return server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units").getJSONObject("ams-home");
    }

    private JSONObject anna() throws Exception {
        return server.data().getJSONObject("users").getJSONObject("user-anna");
    }

    /**
     * The fragment currently in R.id.container, or null before any unit is opened.
     */
    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * Takes the page view from the UAAdapterDeal adapter's getItem rather than from the pager's
     * children, so pages not yet laid out can still be read.
     */
    private View page(int position) {
        return ((UAAdapterDeal) ((ViewPager) view(R.id.dealPager)).getAdapter()).getItem(position);
    }

    /**
     * Every click is followed by idle(500) so fragment changes and server replies can finish.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        idle(500);
    }

    /**
     * Logs in through the client card unit and waits for UAFragClientcardRegistered before opening
     * home, so the login is done when home loads.
     */
    private void openHomeAs(String clientcode) throws Exception {
        template = start(Template.class);
        openUnit(template, "clientcard");
        click(R.id.cc_btn_haveClientCard);
        activate(clientcode);
        assertTrue(idleUntil(() -> screen() instanceof UAFragClientcardRegistered));
        openUnit(template, "home");
        idle(300);
    }

    /**
     * Needs the activation form with cca_code on screen.
     */
    private void activate(String clientcode) throws Exception {
        ((EditText) view(R.id.cca_code)).setText(clientcode);
        click(R.id.cca_btn_activate);
    }

    /**
     * Always takes the deal on page 0.
     */
    private void takeDeal() throws Exception {
        page(0).findViewById(R.id.doenDeal).performClick();
        idle(500);
    }

    /**
     * Ticks the terms box first, so this reaches the server, unlike a bare click on the buy
     * button.
     */
    private void buy() throws Exception {
        ((CheckBox) view(R.id.home_agreement_terms_chkbox)).setChecked(true);
        click(R.id.home_agreement_body_deal_btn);
    }

    /**
     * Fills the user form with fixed first and last names and the given e-mail, then submits.
     */
    private void register(String email) throws Exception {
        ((EditText) view(R.id.home_form_firstname)).setText("Bram");
        ((EditText) view(R.id.home_form_lastname)).setText("Jansen");
        ((EditText) view(R.id.home_form_email)).setText(email);
        click(R.id.home_form_register_btn);
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /**
     * Opens page 0's share dialog and clicks each list item whose text equals option. An option
     * that is not listed clicks nothing.
     */
    private void share(String option) throws Exception {
        page(0).findViewById(R.id.shareDeal).performClick();
        idle(300);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).toString().equals(option)) {
                options.performItemClick(null, i, i);
            }
        }
        idle(500);
    }

    private Intent started() throws Exception {
        // The one-element array lets the lambda keep the intent between polls. Once it is set, the
        // null check stops further calls, so no other started activity is consumed. It stays null
        // if no activity was started.
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(template).getNextStartedActivity()) != null);
        return next[0];
    }
}
