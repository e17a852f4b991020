/*
 * Robolectric UI tests drive the webshop unit end to end against a local BackendServer, from
 * address lookup through catalogue, product detail, cart, contact form, payment web view and
 * transaction end. Each test starts the Template activity with the "webshop" unit open, then
 * chains helpers that build on one another (toShop, openJacket, toCart, cartWithJacket,
 * toOverview, placeOrder, redirect), so each helper assumes the screen the previous one left.
 * Every helper acts on the fragment in R.id.container and idles after each action so the app can
 * react. Tests edit server.data() to shape what the app receives, some before setUp's unit opening
 * and some mid-flow, just before the request that reads the data.
 */
package com.obbetix.units.webshop;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.findAll;
import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.amulyakhare.textdrawable.TextDrawable;
import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.generic.UAFragGenericRetrieveClientcode;
import com.obbetix.units.generic.UAFragImageViewer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebshopTest {

    /**
     * Set in setUp before each test; tests read and edit its data() JSON to steer the app and to
     * check what the app sent.
     */
    private BackendServer server;
    private Template app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Drops the second entry of the app list before AppDriver.start, so the change is already
        // in place when the app starts.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        app = AppDriver.start(Template.class);
        AppDriver.openUnit(app, "webshop");
    }

    /**
     * Every view helper goes through this, so they always act on whichever fragment is currently
     * on top of R.id.container.
     */
    private Fragment frag() {
        return app.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Unchecked cast to the caller's type: a wrong type only fails, with ClassCastException, where
     * the result is used.
     */
    @SuppressWarnings("unchecked") private <T extends View> T view(int id) {
        return (T) frag().getView().findViewById(id);
    }

    private String screen() {
        return texts(frag().getView());
    }

    /**
     * The assertion message is the expected class's simple name; the extra 300 ms idle lets the
     * new fragment finish filling its views before the next step.
     */
    private void waitFor(Class<?> screen) throws Exception {
        assertTrue(screen.getSimpleName(), idleUntil(() -> screen.isInstance(frag())));
        idle(300);
    }

    private void until(Callable<Boolean> condition) throws Exception {
        assertTrue(idleUntil(condition));
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        idle(300);
    }

    /**
     * The sign of each position picks the list: negative means the location suggestion list at the
     * absolute index, zero or more means the catalogue element list. For example pick(0, 1, 0)
     * clicks element 0, then element 1 of the list then shown, then element 0. Since -0 is 0, the
     * first suggestion cannot be picked this way.
     */
    private void pick(int... positions) throws Exception {
        for (int position : positions) {
            ((AdapterView<?>) view(position < 0 ? R.id.location_suggestion_container : R.id.webshop_element_list))
                    .performItemClick(null, Math.abs(position), 0);
            idle(300);
        }
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void select(View selector, int position) throws Exception {
        ((UASpinnerSelector) selector).setSelected(position);
        idle(300);
    }

    /**
     * Returns the variation spinner at this index in the order findAll lists them, so 0 is the
     * first variation shown.
     */
    private View spinner(int index) {
        return findAll(frag().getView(), R.id.webshop_variation_spinner).get(index);
    }

    /**
     * Yes clicks the positive button of the latest dialog; no dismisses it without pressing any
     * button.
     */
    private void answer(boolean yes) throws Exception {
        if (yes) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ShadowDialog.getLatestDialog().dismiss();
        }
        idle(300);
    }

    /**
     * Rebuilds the options menu so its icon reflects the current cart, then reads the private
     * "text" field of the TextDrawable at layer 2 of menu item 1's LayerDrawable by reflection; a
     * renamed field makes this throw NoSuchFieldException.
     */
    private String badge() throws Exception {
        app.invalidateOptionsMenu();
        idle(100);
        Field text = TextDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(((LayerDrawable) shadowOf(app).getOptionsMenu().findItem(1).getIcon()).getDrawable(2));
    }

    /**
     * Types the query, waits until the suggestion list holds more than 2 rows, then clicks
     * suggestion 1.
     */
    private void chooseAddress(String address) throws Exception {
        type(R.id.catalog_address_box, address);
        ListView list = view(R.id.location_suggestion_container);
        until(() -> list.getCount() > 2);
        pick(-1);
    }

    private void toShop() throws Exception {
        chooseAddress("1014");
        waitFor(UAFragWebshopElements.class);
    }

    /**
     * Takes the first element at each of the three levels, ending on the product detail screen.
     */
    private void openJacket() throws Exception { // Kleding > Jassen > Leren jas
        pick(0, 0, 0);
        waitFor(UAFragWebshopProductDetail.class);
    }

    private void toCart() throws Exception {
        click(R.id.webshop_item_add_butt);
        waitFor(UAFragWebshopElements.class);
        shadowOf(app).clickMenuItem(1);
        waitFor(UAFragWebshopShoppingCart.class);
    }

    /**
     * The size is a position in the first variation spinner and lining ticks the option checkbox;
     * the flow ends on the contact form.
     */
    private void cartWithJacket(int size, boolean lining) throws Exception {
        toShop();
        openJacket();
        select(spinner(0), size);
        ((CheckBox) view(R.id.option_checkbox)).setChecked(lining);
        toCart();
        click(R.id.webshop_button_order);
        waitFor(UAFragWebshopContactDetailsForm.class);
    }

    /**
     * Picks delivery time 1 and the given payment position, fills the contact fields and submits
     * the form.
     */
    private void fill(int payment, String email) throws Exception {
        select(view(R.id.webshop_form_delivery_time), 1);
        select(view(R.id.webshop_form_payment_options), payment);
        type(R.id.webshop_edit_name, "Anna");
        type(R.id.webshop_edit_surname, "Berg");
        type(R.id.webshop_edit_email, email);
        type(R.id.webshop_edit_telephone, "0612345678");
        click(R.id.webshop_form_order_button);
    }

    /**
     * The first submission with a valid form shows a dialog that must be confirmed before the
     * overview appears.
     */
    private void toOverview(int payment) throws Exception {
        fill(payment, "anna@example.nl");
        answer(true);
        waitFor(UAFragWebshopContactDetailsOverview.class);
    }

    /**
     * Submitting on the overview opens the payment web view; the order uid is the last URL path
     * segment, so ".../webshop/pay/abc" gives "abc".
     */
    private String placeOrder() throws Exception {
        click(R.id.webshop_form_order_button);
        waitFor(UAFragWebshopPaymentWebview.class);
        String url = shadowOf((WebView) view(R.id.webview_container)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://localhost:8765/webshop/pay/"));
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Calls the web view client's shouldOverrideUrlLoading directly with the return URL, then
     * waits for the transaction end screen.
     */
    private void redirect(String uid) throws Exception { // what the browser does when the page goes to the redirect URL
        WebView web = view(R.id.webview_container);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/webshop/pay/return/" + uid);
        waitFor(UAFragWebshopTransactionEnd.class);
    }

    @Test
    public void locationSuggestsAddressesAndFindsTheShopThatDelivers() throws Exception {
        chooseAddress("Delft");
        // An address outside the delivery area must raise this dialog before the location path is
        // tried.
        until(() -> dialogText().contains("The shop does not deliver to this address."));
        answer(false);

        org.json.JSONArray table = server.data().getJSONArray("geocoder"); // a farther address in reach comes first
        // Appends the original first geocoder entry to the end, then replaces index 0 with a deep
        // copy made by a toString round-trip, so the appended original keeps its own values.
        table.put(table.get(0)).put(0, new org.json.JSONObject(table.getJSONObject(0).toString()).put("lat", 52.3950)
                .put("formatted_address", "Kabelweg 37, 1014 BB Amsterdam, Nederland").put("postal_code", "1014 BB"));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated so the app's location request
        // can use it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3907);
        here.setLongitude(4.8441);
        here.setAccuracy(10);
        shadowOf(manager).simulateLocation(here);
        click(R.id.webshop_location_button_layout);
        // The app fills the address box from the simulated position; the suggestions must then
        // include Kabelweg 21.
        until(() -> ((EditText) view(R.id.catalog_address_box)).getText().toString().contains("1014 BA Amsterdam"));
        ListView list = view(R.id.location_suggestion_container);
        until(() -> list.getCount() > 2);
        assertTrue(texts(list), texts(list).contains("Kabelweg 21"));
        pick(-1);
        waitFor(UAFragWebshopElements.class);
    }

    @Test
    public void catalogueShowsNestedCategoriesFeesSearchAndCartBadge() throws Exception {
        toShop();
        String top = screen();
        assertTrue(top, top.contains("Kleding") && top.contains("Helmen") && top.contains("€ 20.00")
                && top.contains("Free delivery from") && top.contains("€ 100.00"));
        // The upper-case query is expected to match Integraalhelm, so the search must ignore case,
        // and must hide the jacket.
        type(R.id.webshop_search, "HELM");
        idle(300);
        assertTrue(screen().contains("Integraalhelm") && !screen().contains("Leren jas"));
        // Clearing the search restores the full list, so the positional picks below hit the right
        // elements.
        type(R.id.webshop_search, "");
        idle(300);
        // The badge reads "0" before anything is added and "1" after one product.
        assertEquals("0", badge());
        pick(0);
        assertTrue(screen(), screen().contains("Jassen") && screen().contains("Handschoenen"));
        pick(1);
        assertTrue(screen(), screen().contains("Zomerhandschoenen"));
        pick(0);
        waitFor(UAFragWebshopProductDetail.class);
        click(R.id.webshop_item_add_butt);
        waitFor(UAFragWebshopElements.class);
        assertEquals("1", badge());
    }

    @Test
    public void productDetailLinksVariationsAndPricesOptions() throws Exception {
        // a second option: back from the image viewer, both boxes take the state of the last (unticked) one
        server.data().getJSONObject("webshops").getJSONObject("motoport-shop").getJSONArray("elements").getJSONObject(0)
                .getJSONArray("elements").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONArray("options")
                .put(new JSONObject("{uid:'opt-rain',name:'Regenhoes',category:'Extra',price:10.0,stock:10}"));
        // The option was added at elements[0].elements[0].elements[0], the same path pick(0, 0, 0)
        // follows, so it lands on the jacket.
        toShop();
        openJacket();
        String detail = screen();
        assertTrue(detail, detail.contains("Leren jas") && detail.contains("€ 199.00") && detail.contains("Details")
                && detail.contains("Thermovoering") && !detail.contains("Rugprotector"));
        // The second variation spinner offers one entry until a size is chosen.
        assertEquals(1, ((Spinner) ((UASpinnerSelector) spinner(1)).getChildAt(0)).getCount());
        select(spinner(0), 1); // size L comes in black and brown
        assertEquals(2, ((Spinner) ((UASpinnerSelector) spinner(1)).getChildAt(0)).getCount());
        select(spinner(1), 1);
        ((CheckBox) view(R.id.option_checkbox)).setChecked(true);
        assertTrue(screen(), screen().contains("(+ € 45.00)"));
        findAll(view(R.id.webshop_detail_carousel), R.id.carousel_image).get(0).performClick(); // the image viewer and back
        waitFor(UAFragImageViewer.class);
        app.onBackPressed();
        waitFor(UAFragWebshopProductDetail.class);
        // After the image viewer and back, the lining checkbox is unticked.
        assertFalse(((CheckBox) view(R.id.option_checkbox)).isChecked());
        toCart();
        // So the lining ticked earlier does not reach the cart.
        assertFalse(screen(), screen().contains("Thermovoering"));
    }

    @Test
    public void cartRemovesWithConfirmationAndChecksTheMinimum() throws Exception {
        toShop();
        // Kleding, then Handschoenen, then Zomerhandschoenen, as the catalogue test shows.
        pick(0, 1, 0);
        waitFor(UAFragWebshopProductDetail.class);
        toCart();
        // A cart of only this product, at € 15.00, is below the shop minimum, so ordering is
        // refused with a dialog.
        assertTrue(screen(), screen().contains("Zomerhandschoenen") && screen().contains("Total € 15.00"));
        click(R.id.webshop_button_order);
        assertTrue(dialogText(), dialogText().contains("Your order is below the minimum amount."));
        answer(false);
        // Removal asks for confirmation first; only after yes is the cart empty with a total of €
        // 0.00.
        click(R.id.webshop_cart_widget_remove);
        assertTrue(dialogText(), dialogText().contains("Remove this product from your cart?"));
        answer(true);
        assertTrue(screen(), screen().contains("Your cart is empty") && screen().contains("Total € 0.00"));
    }

    @Test
    public void contactFormValidatesRegistersAndShowsTheOverview() throws Exception {
        // Removing the Rembours fee lets the last step check a payment method that adds nothing to
        // the total.
        server.data().getJSONObject("webshops").getJSONObject("motoport-shop").getJSONObject("shop")
                .getJSONObject("payment_fees").remove("Rembours"); // a payment method without a fee
        cartWithJacket(0, true);
        // The street is prefilled from the address chosen at the start of the flow.
        assertEquals("Kabelweg", ((EditText) view(R.id.webshop_shipping_street)).getText().toString());
        click(R.id.webshop_retrieve_clientcode); // the resend-code screen and back
        waitFor(UAFragGenericRetrieveClientcode.class);
        app.onBackPressed();
        waitFor(UAFragWebshopContactDetailsForm.class);
        // Submitting with no delivery time chosen must stop at this message.
        click(R.id.webshop_form_order_button);
        assertTrue(dialogText(), dialogText().contains("Please choose a delivery time."));
        answer(false);
        type(R.id.webshop_clientcode_edit, "999999");
        click(R.id.webshop_clientcode_button);
        until(() -> dialogText().contains("This client code is unknown."));
        answer(false);
        // An address without a domain must be refused before anything is registered.
        fill(1, "anna@");
        assertTrue(dialogText(), dialogText().contains("Please enter a valid e-mail address."));
        answer(false);
        toOverview(1);
        // The valid submission registers exactly one user, whose address comes from the chosen
        // address.
        assertEquals(1, server.data().getJSONObject("users").length());
        org.json.JSONObject users = server.data().getJSONObject("users"), user = users.getJSONObject(users.keys().next());
        assertEquals("Kabelweg 21", user.getString("street") + " " + user.getString("housenumber"));
        String overview = screen(); // 199 + 25 lining, free delivery from 100, 0.35 for iDEAL
        assertTrue(overview, overview.contains("Anna Berg") && overview.contains("As soon as possible")
                && overview.contains("iDEAL") && overview.contains("Total € 224.35") && !overview.contains("catalog_order_"));
        app.onBackPressed(); // back to the form, another payment method and on to the overview again
        waitFor(UAFragWebshopContactDetailsForm.class);
        fill(2, "anna@example.nl");
        waitFor(UAFragWebshopContactDetailsOverview.class);
        // With the Rembours fee removed the total is 199 + 25 = 224.00, against 224.35 with the
        // iDEAL fee.
        assertTrue(screen(), screen().contains("Rembours") && screen().contains("Total € 224.00"));
    }

    @Test
    public void paymentPageCancelsAndOnlyAPaidOrderEmptiesTheCart() throws Exception {
        cartWithJacket(0, false);
        toOverview(1);
        String first = placeOrder();
        // No lining this time, so the total is 199 + 0.35 for iDEAL.
        assertEquals(199.35, server.data().getJSONObject("orders").getJSONObject(first).getDouble("total"), 0.001);
        HttpURLConnection page = (HttpURLConnection) new URL("http://localhost:8765/webshop/pay/cancel/" + first).openConnection();
        // Redirects are not followed so the 302 itself can be checked.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        redirect(first);
        assertTrue(screen(), screen().contains("The payment was cancelled."));
        click(R.id.webshop_transaction_button);
        waitFor(UAFragWebshopContactDetailsOverview.class);
        // A cancelled payment leaves the jacket in the "ams-shop" cart.
        assertEquals(1, UAModelShoppingCart.getInstance(app, "ams-shop").getItems().size());

        String second = placeOrder();
        // The order is marked paid on the server before the return URL is loaded, so the app reads
        // the paid status.
        server.data().getJSONObject("orders").getJSONObject(second).put("status", "paid");
        redirect(second);
        assertTrue(screen(), screen().contains("Your order has been placed."));
        click(R.id.webshop_transaction_button);
        waitFor(UAFragWebshopElements.class);
        // Only the paid order empties the cart, so the badge is back to "0".
        assertEquals("0", badge());
    }

    @Test
    public void leavingAnOpenPaymentBeforeItsRetryStaysWhereTheUserWent() throws Exception {
        cartWithJacket(0, false);
        toOverview(1);
        String uid = placeOrder();
        WebView web = view(R.id.webview_container);
        // Same return URL as redirect, but the order is still open, so no transaction end screen
        // is awaited.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/webshop/pay/return/" + uid);
        idle(1000); // the order is still open: the status is checked again in 10 seconds
        app.onBackPressed();
        waitFor(UAFragWebshopContactDetailsOverview.class);
        // Idles past the 10 second retry; the user must stay on the overview they went back to.
        idle(11000);
        assertTrue(frag() instanceof UAFragWebshopContactDetailsOverview);
    }

    @Test
    public void outOfStockOrderIsRefusedAndMarkedInTheCart() throws Exception {
        // Size position 1, the L size, which the server's stock cannot fill.
        cartWithJacket(1, false);
        toOverview(2);
        click(R.id.webshop_form_order_button);
        until(() -> dialogText().contains("Some products are out of stock."));
        waitFor(UAFragWebshopShoppingCart.class);
        assertTrue(screen(), screen().contains("This product is out of stock"));
        // The refused order must leave no order stored on the server.
        assertEquals(0, server.data().getJSONObject("orders").length());
    }
}
