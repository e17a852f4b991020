package com.obbetix.units.webshop;

import static com.obbetix.motoport.AppDriver.dialogText;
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
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import android.graphics.drawable.LayerDrawable;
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

    private BackendServer server;
    private Template app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        app = AppDriver.start(Template.class);
        AppDriver.openUnit(app, "webshop");
    }

    private Fragment frag() {
        return app.getFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) frag().getView().findViewById(id);
    }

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

    private void pick(int id, int position) throws Exception {
        AdapterView<?> list = view(id);
        list.performItemClick(null, position, 0);
        idle(300);
    }

    private String screen() {
        return texts(frag().getView());
    }

    /** Types the address, picks the first suggestion */
    private void chooseAddress(String address) throws Exception {
        ((EditText) view(R.id.catalog_address_box)).setText(address);
        ListView list = view(R.id.location_suggestion_container);
        until(() -> list.getCount() > 2);
        pick(R.id.location_suggestion_container, 1);
    }

    private void toShop() throws Exception {
        chooseAddress("1014");
        waitFor(UAFragWebshopElements.class);
    }

    /** From the top of the catalogue: Kleding > Jassen > Leren jas */
    private void openJacket() throws Exception {
        pick(R.id.webshop_element_list, 0);
        pick(R.id.webshop_element_list, 0);
        pick(R.id.webshop_element_list, 0);
        waitFor(UAFragWebshopProductDetail.class);
    }

    private void select(View selector, int position) throws Exception {
        ((UASpinnerSelector) selector).setSelected(position);
        idle(300);
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    private String badge() throws Exception {
        app.invalidateOptionsMenu();
        idle(100);
        LayerDrawable icon = (LayerDrawable) shadowOf(app).getOptionsMenu().findItem(1).getIcon();
        Field text = TextDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(icon.getDrawable(2));
    }

    /** Adds the jacket in the given size index, optionally with the lining; ends in the cart */
    private void cartWithJacket(int size, boolean lining) throws Exception {
        toShop();
        openJacket();
        select(AppDriver.findAll(frag().getView(), R.id.webshop_variation_spinner).get(0), size);
        if (lining) {
            ((android.widget.CheckBox) frag().getView().findViewById(R.id.option_checkbox)).setChecked(true);
        }
        click(R.id.webshop_item_add_butt);
        waitFor(UAFragWebshopElements.class);
        shadowOf(app).clickMenuItem(1);
        waitFor(UAFragWebshopShoppingCart.class);
    }

    /** Fills the contact form the way the user does and goes to the overview (saving the details as a new user) */
    private void fillForm(String payment) throws Exception {
        click(R.id.webshop_button_order);
        waitFor(UAFragWebshopContactDetailsForm.class);
        select(view(R.id.webshop_form_delivery_time), 1);
        select(view(R.id.webshop_form_payment_options), payment.equals("iDEAL") ? 1 : 2);
        ((EditText) view(R.id.webshop_edit_name)).setText("Anna");
        ((EditText) view(R.id.webshop_edit_surname)).setText("Berg");
        ((EditText) view(R.id.webshop_edit_email)).setText("anna@example.nl");
        ((EditText) view(R.id.webshop_edit_telephone)).setText("0612345678");
        click(R.id.webshop_form_order_button);
        confirm();
        waitFor(UAFragWebshopContactDetailsOverview.class);
    }

    @Test
    public void locationSuggestsAddressesAndFindsTheShopThatDelivers() throws Exception {
        chooseAddress("Delft");
        until(() -> dialogText().contains("The shop does not deliver to this address."));
        ShadowDialog.getLatestDialog().dismiss();

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3907);
        here.setLongitude(4.8441);
        here.setAccuracy(50);
        shadowOf(manager).simulateLocation(here);
        click(R.id.webshop_location_button_layout);
        until(() -> ((EditText) view(R.id.catalog_address_box)).getText().toString().contains("1014 BA Amsterdam"));
        ListView list = view(R.id.location_suggestion_container);
        until(() -> list.getCount() > 2);
        assertTrue(texts(list), texts(list).contains("Kabelweg 21"));
        pick(R.id.location_suggestion_container, 1);
        waitFor(UAFragWebshopElements.class);
    }

    @Test
    public void catalogueShowsNestedCategoriesFeesSearchAndCartBadge() throws Exception {
        toShop();
        String top = screen();
        assertTrue(top, top.contains("Kleding") && top.contains("Helmen") && top.contains("€ 20.00")
                && top.contains("Free delivery from") && top.contains("€ 100.00"));
        ((EditText) view(R.id.webshop_search)).setText("HELM");
        idle(300);
        assertTrue(screen().contains("Integraalhelm") && !screen().contains("Leren jas"));
        ((EditText) view(R.id.webshop_search)).setText("");
        idle(300);
        assertEquals("0", badge());
        pick(R.id.webshop_element_list, 0);
        assertTrue(screen(), screen().contains("Jassen") && screen().contains("Handschoenen"));
        pick(R.id.webshop_element_list, 1);
        assertTrue(screen(), screen().contains("Zomerhandschoenen"));
        pick(R.id.webshop_element_list, 0);
        waitFor(UAFragWebshopProductDetail.class);
        click(R.id.webshop_item_add_butt);
        waitFor(UAFragWebshopElements.class);
        assertEquals("1", badge());
    }

    @Test
    public void productDetailLinksVariationsAndPricesOptions() throws Exception {
        toShop();
        openJacket();
        String detail = screen();
        assertTrue(detail, detail.contains("Leren jas") && detail.contains("€ 199.00") && detail.contains("Details")
                && detail.contains("Thermovoering") && !detail.contains("Rugprotector"));
        View size = AppDriver.findAll(frag().getView(), R.id.webshop_variation_spinner).get(0);
        View colour = AppDriver.findAll(frag().getView(), R.id.webshop_variation_spinner).get(1);
        assertFalse(texts(colour).contains("Bruin"));
        select(size, 1);
        assertEquals(2, ((android.widget.Spinner) ((UASpinnerSelector) colour).getChildAt(0)).getCount());
        select(colour, 1);
        ((android.widget.CheckBox) frag().getView().findViewById(R.id.option_checkbox)).setChecked(true);
        assertTrue(screen(), screen().contains("(+ € 45.00)"));
    }

    @Test
    public void cartRemovesWithConfirmationAndChecksTheMinimum() throws Exception {
        toShop();
        pick(R.id.webshop_element_list, 0);
        pick(R.id.webshop_element_list, 1);
        pick(R.id.webshop_element_list, 0);
        waitFor(UAFragWebshopProductDetail.class);
        click(R.id.webshop_item_add_butt);
        shadowOf(app).clickMenuItem(1);
        waitFor(UAFragWebshopShoppingCart.class);
        assertTrue(screen(), screen().contains("Zomerhandschoenen") && screen().contains("Total € 15.00"));
        click(R.id.webshop_button_order);
        assertTrue(dialogText(), dialogText().contains("Your order is below the minimum amount."));
        ShadowDialog.getLatestDialog().dismiss();
        frag().getView().findViewById(R.id.webshop_cart_widget_remove).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("Remove this product from your cart?"));
        confirm();
        assertTrue(screen(), screen().contains("Your cart is empty") && screen().contains("Total € 0.00"));
    }

    @Test
    public void contactFormValidatesRegistersAndShowsTheOverview() throws Exception {
        cartWithJacket(0, true);
        click(R.id.webshop_button_order);
        waitFor(UAFragWebshopContactDetailsForm.class);
        assertEquals("Kabelweg", ((EditText) view(R.id.webshop_shipping_street)).getText().toString());
        click(R.id.webshop_form_order_button);
        assertTrue(dialogText(), dialogText().contains("Please choose a delivery time."));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) view(R.id.webshop_clientcode_edit)).setText("999999");
        click(R.id.webshop_clientcode_button);
        until(() -> dialogText().contains("Unknown client code."));
        ShadowDialog.getLatestDialog().dismiss();
        select(view(R.id.webshop_form_delivery_time), 1);
        select(view(R.id.webshop_form_payment_options), 1);
        ((EditText) view(R.id.webshop_edit_name)).setText("Anna");
        ((EditText) view(R.id.webshop_edit_surname)).setText("Berg");
        ((EditText) view(R.id.webshop_edit_email)).setText("anna@");
        click(R.id.webshop_form_order_button);
        assertTrue(dialogText(), dialogText().contains("This e-mail address is not valid."));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) view(R.id.webshop_edit_email)).setText("anna@example.nl");
        ((EditText) view(R.id.webshop_edit_telephone)).setText("0612345678");
        click(R.id.webshop_form_order_button);
        assertTrue(dialogText(), dialogText().contains("Save these details to your account?"));
        confirm();
        waitFor(UAFragWebshopContactDetailsOverview.class);
        assertEquals(1, server.data().getJSONObject("users").length());
        String overview = screen();
        // 199 + 25 lining, no delivery fee from 100, 0.35 for iDEAL
        assertTrue(overview, overview.contains("Anna Berg") && overview.contains("As soon as possible")
                && overview.contains("iDEAL") && overview.contains("Total € 224.35"));
    }

    /** Places the order from the overview; returns the order uid once the payment page is shown */
    private String placeOrder() throws Exception {
        int before = server.data().getJSONObject("orders").length();
        click(R.id.webshop_form_order_button);
        waitFor(UAFragWebshopPaymentWebview.class);
        JSONObject orders = server.data().getJSONObject("orders");
        assertEquals(before + 1, orders.length());
        String uid = null;
        for (java.util.Iterator<String> it = orders.keys(); it.hasNext(); ) {
            String key = it.next();
            if (shadowOf((WebView) view(R.id.webview_container)).getLastLoadedUrl().endsWith("/pay/" + key)) {
                uid = key;
            }
        }
        return uid;
    }

    private void redirect(String uid) throws Exception {
        WebView web = view(R.id.webview_container);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/webshop/pay/return/" + uid);
        waitFor(UAFragWebshopTransactionEnd.class);
    }

    @Test
    public void paymentPageCancelsAndOnlyAPaidOrderEmptiesTheCart() throws Exception {
        cartWithJacket(0, false);
        fillForm("iDEAL");
        String first = placeOrder();
        // 199 (free delivery from 100) + 0.35 for iDEAL
        assertEquals(199.35, server.data().getJSONObject("orders").getJSONObject(first).getDouble("total"), 0.001);
        java.net.HttpURLConnection page = (java.net.HttpURLConnection)
                new java.net.URL("http://localhost:8765/webshop/pay/cancel/" + first).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        redirect(first);
        assertTrue(screen(), screen().contains("The payment was cancelled."));
        click(R.id.webshop_transaction_button);
        waitFor(UAFragWebshopContactDetailsOverview.class);
        assertEquals(1, UAModelShoppingCart.getInstance(app, "ams-shop").getItems().size());

        String second = placeOrder();
        server.data().getJSONObject("orders").getJSONObject(second).put("status", "paid");
        redirect(second);
        assertTrue(screen(), screen().contains("Your order has been placed."));
        click(R.id.webshop_transaction_button);
        waitFor(UAFragWebshopElements.class);
        assertEquals("0", badge());
        assertEquals(3, server.data().getJSONObject("webshops").getJSONObject("motoport-shop").getJSONArray("elements")
                .getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONArray("elements").getJSONObject(0)
                .getJSONArray("variations").getJSONObject(0).getInt("stock"));
    }

    @Test
    public void outOfStockOrderIsRefusedAndMarkedInTheCart() throws Exception {
        cartWithJacket(1, false);
        fillForm("Rembours");
        click(R.id.webshop_form_order_button);
        until(() -> dialogText().contains("Some products are out of stock."));
        waitFor(UAFragWebshopShoppingCart.class);
        assertTrue(screen(), screen().contains("This product is out of stock"));
        assertEquals(0, server.data().getJSONObject("orders").length());
    }
}
