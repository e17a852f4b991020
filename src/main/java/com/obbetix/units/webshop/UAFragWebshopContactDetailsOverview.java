/*
 * Shows the order summary for a webshop checkout and then submits the order. The order arrives as
 * JSON text in the arguments. initUnit parses it into delivery, payment and item parts, reads the
 * contact fields, builds the item rows, computes the fees and the total, and then fills the
 * labels, in that order, because each step reads fields set by the one before. Tapping the order
 * button resets a delivery time that has already passed to -1, flattens item options, attaches the
 * fees to the payment object and posts the whole top-level object. The response handler then opens
 * the payment web view, opens the transaction-end screen, or, on an out-of-stock error, returns
 * two back-stack entries.
 */
package com.obbetix.units.webshop;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UserModel.UserDetail;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAFragWebshopContactDetailsOverview extends Unit {

    /**
     * Label passed with every exception logged by this class.
     */
    private static final String TAG = "FragShippingDetailsForm.class";
    /**
     * Key of the delivery time in the delivery object: seconds since the epoch, or -1 for as soon
     * as possible.
     */
    private static final String DELIVERY_TIME_TAG = "time";
    private static final String ORDER_TAG = "order";
    private static final String URL_PAYMENT_TAG = "payment_url";
    private static final String URL_REDIRECT_TAG = "redirect_url";
    private static final String UID_TAG = "uid";
    private static final String REMARKS_TAG = "comments";
    private static final String METHOD_FEE_TAG = "method_fee";
    private static final String DELIVERY_FEE_TAG = "delivery_fee";
    /**
     * Key of the node that setAdditionalCost adds to the payment object just before the order is
     * posted.
     */
    private static final String ADDITIONAL_COSTS_TAG = "additionalcosts";
    private static final String PAYMENT_METHOD_TAG = "method";
    private static final String DISCOUNT_COUPON_TAG = "coupon";
    private static final String DELIVERY_TAG = "delivery";
    private static final String PAYMENT_TAG = "payment";
    private static final String ITEMS_TAG = "items";
    private static final String OPTIONS_TAG = "options";
    /**
     * Key inside each option object whose value convertOptions keeps in place of the whole object.
     */
    private static final String OPTION_TAG = "option";

    /**
     * The views below are bound by ButterKnife.inject in onCreateView, which is why these fields
     * are not private.
     */
    @InjectView(R.id.webshop_overview_header)
    UATextView mainHeader;
    @InjectView(R.id.webshop_verify_name)
    UATextView nameVerify;
    @InjectView(R.id.webshop_verify_email)
    UATextView emailVerify;
    @InjectView(R.id.webshop_verify_street)
    UATextView shippingStreetVerify;
    @InjectView(R.id.webshop_verify_postcode)
    UATextView shippingPostcodeVerify;
    @InjectView(R.id.webshop_verify_country)
    UATextView shippingCountryVerify;
    @InjectView(R.id.webshop_verify_info_header)
    UATextView userInfoHeader;
    @InjectView(R.id.webshop_verify_orderlist_wrapper)
    LinearLayout orderlist;
    @InjectView(R.id.webshop_verify_orderlist_total_price)
    UATextView totalPrice;
    @InjectView(R.id.webshop_verify_order)
    UATextView orderHeader;
    @InjectView(R.id.webshop_verify_telephone)
    UATextView telephoneVerify;
    @InjectView(R.id.webshop_verify_remarks)
    UATextView remarksVerify;
    @InjectView(R.id.webshop_verify_remarks_value)
    UATextView remarksVerifyValue;
    @InjectView(R.id.webshop_verify_coupon)
    UATextView discountCouponVerify;
    @InjectView(R.id.webshop_verify_coupon_value)
    UATextView discountCouponVerifyValue;
    @InjectView(R.id.webshop_verify_deliverytime)
    UATextView deliveryTimeVerify;
    @InjectView(R.id.webshop_verify_deliverytime_value)
    UATextView deliveryTimeVerifyValue;
    @InjectView(R.id.webshop_verify_payment)
    UATextView paymentOptionVerify;
    @InjectView(R.id.webshop_verify_payment_value)
    UATextView paymentOptionVerifyValue;
    @InjectView(R.id.webshop_verify_additional_header)
    UATextView additionalCostsVerify;
    @InjectView(R.id.webshop_verify_delivery_fee)
    UATextView deliveryFeeVerify;
    @InjectView(R.id.webshop_verify_delivery_fee_amount)
    UATextView deliveryFeeAmountVerify;
    @InjectView(R.id.webshop_verify_payment_fee)
    UATextView paymentFeeVerify;
    @InjectView(R.id.webshop_verify_payment_fee_amount)
    UATextView paymentFeeAmountVerify;
    @InjectView(R.id.webshop_form_order_button)
    UAButton agreed;
    @InjectView(R.id.webshop_shipping_scroll)
    ScrollView scrollView;

    /**
     * Contact fields are filled by getInfo from the delivery object and shown by
     * setVerificationView.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String telephone;
    private String street;
    private String postalcode;
    private String city;
    private String country;
    private String remarks;
    private String discountCoupon;
    private String deliveryTime;
    /**
     * Stays -1 unless getInfo reads a real delivery time, so the click handler treats -1 as as
     * soon as possible.
     */
    private Long deliveryTimestamp = -1L;
    private String paymentOption;
    /**
     * The payment fields are filled from the add-order response and handed on to the payment web
     * view.
     */
    private String redirUrl;
    private String payUrl;
    private String paymentUid;
    private UAModelWebshop webshopModel;
    private UAModelShopData shopModel;
    private String orderPriceTotal;
    /**
     * The fees are strings with two decimals and a dot separator; paymentFee stays empty when the
     * chosen method has no fee entry.
     */
    private String deliveryFee;
    private String paymentFee;

    /**
     * deliveryObj, paymentObj and itemsArray are the nested values of topLevelObj, so edits made
     * through them go out in the posted body.
     */
    private JSONObject topLevelObj;
    private JSONObject deliveryObj;
    private JSONObject paymentObj;
    private JSONArray itemsArray;
    private UAModelShoppingCart cart;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the unit model is not a webshop model, the cast fails and the webshop model is looked
        // up by its type.
        try {
            webshopModel = (UAModelWebshop) getUnitModel();
        } catch (ClassCastException e) {
            webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType("webshop");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webshop_shipping_details_verification, container, false);
        ButterKnife.inject(this, rootView);

        changeEdgeEffectLollipop(getActivity(), scrollView);

        // Runs before shopModel is assigned below, so it sees whatever value this instance already
        // holds.
        checkTransactionFlag();
        setNavigationParams();
        // Both models are keyed by the webshop uid, and setOrderList reads both of them.
        shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());
        cart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());

        initUnit();
        return rootView;
    }

    @Override
    protected void initUnit() {

        setUnitTitle(getLanguageString(UALang.catalog_order_overview_title_label));
        setBackgroundColour(Color.WHITE);
        // The order matters: getInfo needs the parsed objects, setOrderList needs paymentOption
        // from getInfo, and setVerificationView shows the fees and total that setOrderList
        // computes.
        getJsonObject();
        getInfo();
        setOrderList();
        setOrderButton();

        setVerificationView();

        //add listener for back button to change the return stack
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

    }

    /**
     * Navigates back to the webshop primary view when the transaction was already completed
     */
    private void checkTransactionFlag() {

        // Flag 1 is set after an order completes without a payment URL, so later views of this
        // screen go back to a fresh webshop primary.
        if (shopModel != null && shopModel.getTransactionFlag() == 1) {
            navigateWithNewPrimary(new UAFragWebshop(), null, true);
        }

    }

    /**
     * Builds and fills the [order] button
     */
    private void setOrderButton() {
        agreed.setTextColor(getResources().getColor(R.color.white));
        agreed.setText(getLanguageString(UALang.catalog_order_confirm_alert_order_button_confirm));

        agreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    //a timestamp of -1 means ASAP was chosen; if a chosen
                    //delivery time has already passed, fall back to ASAP (-1)

                    if (deliveryTimestamp != -1) {
                        //create Date objects from the timestamps (seconds to milliseconds)
                        Date deliveryDate = new Date(deliveryTimestamp * 1000L);
                        // The stored timestamp is in seconds and Date takes milliseconds, so 1000
                        // seconds becomes 1,000,000 ms before the comparison.
                        Date today = new Date(System.currentTimeMillis());

                        //A check to see if the timestamp has passed
                        if (deliveryDate.before(today)) {
                            /* Change time value to -1 to indicate a 'Asap' chosen delivery time */
                            deliveryObj.put(DELIVERY_TIME_TAG, -1);
                        }


                    }

                    // The request is sent whether or not the delivery time was reset.
                    handlePaymentRequest();


                } catch (JSONException e) {
                    UALogger.logException(TAG, e);
                }
            }

        });
    }

    /**
     * Builds the API call and sends it to the API
     *
     * @throws JSONException
     */
    private void handlePaymentRequest() throws JSONException {
        //handler result of API request
        Handler paymentHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // arg1 1 carries the response JSONObject and arg1 0 carries an
                // ApiRequest.ApiError; any other value falls through unhandled.
                if (msg.arg1 == 1) {

                    JSONObject respObj = ((JSONObject) msg.obj);

                    try {
                        // All three values come from the order node; if a key is missing, the
                        // later assignments are skipped and those fields keep their previous
                        // values.
                        redirUrl = respObj.getJSONObject(ORDER_TAG).getString(URL_REDIRECT_TAG);
                        payUrl = respObj.getJSONObject(ORDER_TAG).getString(URL_PAYMENT_TAG);
                        paymentUid = respObj.getJSONObject(ORDER_TAG).getString(UID_TAG);
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }

                    // The checks below compare with the text "null", which is what getString
                    // yields for a JSON null value.
                    Bundle b = new Bundle();

                    /*
                     * if one of 'redirectURL' or 'paymentURL' is NOT null, navigate to
                     * the payment webview
                     */

                    if (!redirUrl.equals("null") || !payUrl.equals("null")) {
                        b.putString("pay_url", payUrl);
                        b.putString("redirect_url", redirUrl);
                        b.putString("payment_uid", paymentUid);
                        navigateTo(new UAFragWebshopPaymentWebview(), b, true, true);
                    } else {
                        //show a message that the transaction went through OK
                        b.putString("message", getLanguageString(UALang.catalog_order_confirmation_payment_success_title) + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_success_text));
                        // Setting the flag makes checkTransactionFlag send any later view of this
                        // screen back to the webshop.
                        shopModel.setTransactionFlag(1);
                        navigateTo(new UAFragWebshopTransactionEnd(), b, true, true);
                    }

                } else if (msg.arg1 == 0) {
                    //out of stock: show the error, mark the products in the cart and go back to the cart
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;
                    // The error key doubles as the language key for the alert text.
                    String outOfStockKey = error.getKey();

                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALang.general_alert_title),
                            getLanguageString(outOfStockKey),
                            getLanguageString(UALang.catalog_order_no_stock_alert_button_yes), null);

                    JSONArray errorArray = error.getDataArray();
                    // The error's data array is handed to the cart so that it can mark the items
                    // that are out of stock.
                    cart.setOutOfStocks(errorArray);

                    // Two pops remove this overview and the entry beneath it.
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }

        });

        // The URL is base, path and shop uid joined with no separator added.
        String baseApiUrl = getString(R.string.base_api_url);
        String addOrderPath = getString(R.string.webshop_add_order);
        String shopUid = shopModel.getShopUid();
        // Both steps edit itemsArray and paymentObj in place just before the post, and both can
        // run again on a repeated tap without stacking changes.
        convertOptions();

        setAdditionalCost();

        //make request to our API
        ApiRequest.makeRequestForResponse(true,
                baseApiUrl + addOrderPath + shopUid, getActivity(), topLevelObj,
                "basic", paymentHandler);
    }

    /**
     * Fills the verification view
     */
    private void setVerificationView() {

        String orderLabel;

        //label and UI elements
        mainHeader.setText(getLanguageString(UALang.catalog_order_overview_title_label));
        userInfoHeader.setText(getLanguageString(UALang.catalog_order_label_information));
        userInfoHeader.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        // Fields that getInfo never set print here as the text null.
        nameVerify.setText(firstname + " " + lastname);
        emailVerify.setText(email);
        telephoneVerify.setText(telephone);
        shippingStreetVerify.setText(street);
        shippingPostcodeVerify.setText(postalcode + " " + city);
        shippingCountryVerify.setText(country);

        /* Order label */
        orderLabel = getLanguageString(UALang.catalog_order_contactdetails_order_title);
        // The leading newline adds a blank line above the order label.
        orderHeader.setText("\n" + orderLabel + ": ");
        orderHeader.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);

        // orderPriceTotal already contains the localized total label; it is empty if setOrderList
        // failed.
        totalPrice.setText(orderPriceTotal);

        remarksVerify.setText(getLanguageString(UALang.catalog_order_contactdetails_label_remarks) + ": ");
        remarksVerifyValue.setText(remarks);
        discountCouponVerify.setText(getLanguageString(UALang.catalog_order_contactdetails_label_discount) + ": ");
        discountCouponVerifyValue.setText(discountCoupon);
        deliveryTimeVerify.setText(getLanguageString(UALang.catalog_order_overview_deliverytime_label) + ": ");
        deliveryTimeVerifyValue.setText(deliveryTime);
        paymentOptionVerify.setText(getLanguageString(UALang.catalog_order_overview_payment_label) + ": ");
        paymentOptionVerifyValue.setText(paymentOption);

        additionalCostsVerify.setText(getLanguageString(UALang.catalog_order_overview_additional_costs));
        // The tab and plus sign present each fee as an addition to the order amount.
        deliveryFeeVerify.setText("\t+" + getLanguageString(UALang.catalog_order_shop_delivery_fee));
        paymentFeeVerify.setText("\t+" + getLanguageString(UALang.catalog_order_overview_payment_costs));

        /* Set delivery fee row */
        deliveryFeeVerify.setTextColor(getResources().getColor(R.color.dark_grey));
        deliveryFeeVerify.setTextSize(12);
        // deliveryFee is always set by setOrderList, even when the fee is zero.
        deliveryFeeAmountVerify.setText(UACurrency.getFormattedCurrency(getActivity(), deliveryFee));
        deliveryFeeAmountVerify.setTextColor(getResources().getColor(R.color.dark_grey));
        deliveryFeeAmountVerify.setTextSize(12);

        /* Set payment fee row */
        paymentFeeVerify.setTextColor(getResources().getColor(R.color.dark_grey));
        paymentFeeVerify.setTextSize(12);

        /* EDGE CASE: Check first if amount is empty, if not set value in view */

        if (!paymentFee.isEmpty()) {
            // Formatted only when a fee exists; otherwise the view keeps its text from the layout.
            paymentFeeAmountVerify.setText(UACurrency.getFormattedCurrency(getActivity(), paymentFee));
        }

        paymentFeeAmountVerify.setTextColor(getResources().getColor(R.color.dark_grey));
        paymentFeeAmountVerify.setTextSize(12);

    }

    /**
     * Parses the order JSON object passed in the arguments
     */
    private void getJsonObject() {

        // The whole order is read from the "links" argument as JSON text.
        Bundle bundle = getArguments();

        try {
            // A missing argument gives "", which JSONObject rejects; the exception is only logged
            // and all four fields stay null.
            topLevelObj = new JSONObject(bundle.getString("links", ""));
            deliveryObj = topLevelObj.getJSONObject(DELIVERY_TAG);
            paymentObj = topLevelObj.getJSONObject(PAYMENT_TAG);
            itemsArray = topLevelObj.getJSONArray(ITEMS_TAG);

        } catch (JSONException e1) {
            UALogger.logException(TAG, e1);
        }

    }

    /**
     * Retrieve JSON object contactdetails
     */
    private void getInfo() {

        /* Get (among others) payment option and discount coupon from PAYMENT */
        try {
            // Each getString throws if its key is absent, which skips every later assignment in
            // this block.
            firstname = deliveryObj.getString(UserDetail.FIRST_NAME.key());
            lastname = deliveryObj.getString(UserDetail.LAST_NAME.key());
            email = deliveryObj.getString(UserDetail.EMAIL.key());
            telephone = deliveryObj.getString(UserDetail.PHONE.key());
            street = deliveryObj.getString(UserDetail.ADDRESS.key());
            postalcode = deliveryObj.getString(UserDetail.POSTALCODE.key());
            city = deliveryObj.getString(UserDetail.CITY.key());
            country = deliveryObj.getString(UserDetail.COUNTRY.key());

            // paymentOption later serves as the key into the shop's payment fees.
            paymentOption = paymentObj.getString(PAYMENT_METHOD_TAG);

            // An empty coupon or remark is shown as "-".
            if (paymentObj.getString(DISCOUNT_COUPON_TAG).equals("")) {
                discountCoupon = "-";
            } else {
                discountCoupon = paymentObj.getString(DISCOUNT_COUPON_TAG);
            }

            if (deliveryObj.getString(REMARKS_TAG).equals("")) {
                remarks = "-";
            } else {
                remarks = deliveryObj.getString(REMARKS_TAG);
            }

            // For a real time, the seconds are multiplied by 1000 and formatted as 24-hour time, a
            // tab, the day and the short month, in the default locale and time zone.
            if (deliveryObj.getInt(DELIVERY_TIME_TAG) == -1) {
                deliveryTime = getLanguageString(UALang.catalog_order_contactdetails_label_deliverytime_asap);
            } else {

                //timestamp converted to readable value
                deliveryTimestamp = deliveryObj.getLong(DELIVERY_TIME_TAG);
                //seconds to milliseconds
                Date dateObj = new Date(deliveryTimestamp * 1000);
                //builds a readable date format out of the timestamp
                deliveryTime = new SimpleDateFormat("HH:mm \t dd MMM").format(dateObj);
            }

        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

    }

    /**
     * Fill and builds the order list container
     */
    private void setOrderList() {

        // Reset first, so a parsing failure below leaves the total label empty.
        orderPriceTotal = "";

        //calculate the delivery fee, extract payment fee
        double cartTotal = Double.parseDouble(cart.getPrice().replace(",", "."));
        //get the delivery fee, parse it towards a new DecimalFormat & replace , towards .
        double calculatedFee = shopModel.calculateDeliveryFee(cartTotal);

        // The cart price string has its comma turned into a dot before parsing, so "12,95" becomes
        // 12.95 before the delivery fee is calculated. In a comma locale DecimalFormat writes 2.5
        // as "2,50", which is turned back into "2.50".
        deliveryFee = new DecimalFormat("0.00").format(calculatedFee).replace(",", ".");

        // Payment fees are keyed by payment method name; if there is no entry, paymentFee stays
        // "".
        JSONObject paymentFees = shopModel.getPaymentFees();
        paymentFee = "";

        if (paymentFees.has(paymentOption)) {
            try {
                //get the payment fee, parse it towards a new DecimalFormat & replace , towards .
                String temp = paymentFees.getString(paymentOption);
                // For example, a stored fee of "0.3" becomes "0.30".
                paymentFee = new DecimalFormat("0.00").format(Double.parseDouble(temp)).replace(",", ".");
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        try {
            // This reads the same array that getJsonObject stored in itemsArray.
            JSONArray items = topLevelObj.getJSONArray(ITEMS_TAG);

            // calculate total price by getting the amount set in payment + payment fee + delivery fee
            double price = Double.parseDouble(paymentObj.getString("amount")) + (paymentFee.isEmpty() ? 0 : Double.parseDouble(paymentFee.replace(",", "."))) + Double.parseDouble(deliveryFee.replace(",", "."));

            // The total is the payment amount plus the payment fee (0 when empty) plus the
            // delivery fee, so "20.00" + "0.30" + "2.50" gives 22.80. The cart total only affects
            // the delivery fee.
            orderPriceTotal = getLanguageString(UALang.catalog_order_label_price_total) + " " + UACurrency.getFormattedCurrency(getActivity(), price);


            //for each item in the cart, generate a view and show it
            for (int k = 0; k < items.length(); k++) {
                // Each item gets its own inflated row, filled in and appended to orderlist.
                JSONObject item = items.getJSONObject(k);

                //cart item
                RelativeLayout orderlistItem = (RelativeLayout) View.inflate(getActivity(), R.layout.webshop_shipping_overview_item, null);
                LinearLayout orderlistOptionWrapper = (LinearLayout) orderlistItem.findViewById(R.id.webshop_verify_option_wrapper);
                UATextView orderlistName = (UATextView) orderlistItem.findViewById(R.id.webshop_verify_orderlist_item);
                UATextView orderlistVariationName = (UATextView) orderlistItem.findViewById(R.id.webshop_verify_orderlist_variation);
                UATextView orderlistPrice = (UATextView) orderlistItem.findViewById(R.id.webshop_verify_orderlist_price);

                String name = item.getString("name");
                // Item prices go through UACurrency; option prices below are built by hand
                // instead.
                String amount = UACurrency.getFormattedCurrency(getActivity(), item.getString("price"));

                orderlistName.setText(name);
                orderlistPrice.setText(amount);


                /* Add variation if one exists */
                if (item.getString("variation_names") != null) {
                    // The variation line is hidden in the layout and shown only here.
                    orderlistVariationName.setVisibility(View.VISIBLE);
                    orderlistVariationName.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.ITALIC);
                    orderlistVariationName.setText(item.getString("variation_names"));
                    orderlistVariationName.setTextSize(12);
                    orderlistVariationName.setTextColor(getResources().getColor(R.color.dark_grey));

                    // Removing the key from the item drops it from the order body that is posted
                    // later.
                    item.remove("variation_names");
                }

                // Each item must have an options array; if it is missing, the catch ends the whole
                // loop and leaves the rows already added.
                JSONArray options = item.getJSONArray(OPTIONS_TAG);

                /* If there are options, make visible */
                if (options.length() > 0) {
                    // The option wrapper is made visible only when the item has at least one
                    // option.
                    orderlistOptionWrapper.setVisibility(View.VISIBLE);
                }

                for (int o = 0; o < options.length(); o++) {
                    JSONObject option = options.getJSONObject(o);

                    RelativeLayout optionsItem = (RelativeLayout) View.inflate(getActivity(), R.layout.webshop_shipping_overview_item_option, null);
                    UATextView optionName = (UATextView) optionsItem.findViewById(R.id.webshop_verify_orderlist_option);
                    UATextView optionPrice = (UATextView) optionsItem.findViewById(R.id.webshop_verify_orderlist_option_price);

                    optionName.setTextSize(12);
                    optionPrice.setTextSize(12);

                    optionName.setTextColor(getResources().getColor(R.color.dark_grey));
                    optionPrice.setTextColor(getResources().getColor(R.color.dark_grey));

                    // The option price is the currency string plus the price with its dot turned
                    // into a comma, so "1.50" shows as currency followed by "1,50".
                    name = "\t+ " + option.getString("name");
                    amount = getResources().getString(R.string.currency) + option.getString("price").replace(
                            ".", ",");

                    optionName.setText(name);
                    optionPrice.setText(amount);

                    // Option rows go into the item's wrapper, and the finished item row goes into
                    // orderlist.
                    orderlistOptionWrapper.addView(optionsItem);
                }
                orderlist.addView(orderlistItem);
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

    }

    /**
     * Create the correct additional cost node
     */
    private void setAdditionalCost() {
        try {
            // Both fees are stored as strings, and method_fee may be "". put replaces any earlier
            // node, so repeated taps do not add a second one.
            JSONObject additionalCost = new JSONObject();
            additionalCost.put(METHOD_FEE_TAG, paymentFee);
            additionalCost.put(DELIVERY_FEE_TAG, deliveryFee);
            paymentObj.put(ADDITIONAL_COSTS_TAG, additionalCost);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Replaces each item's option objects with their option values
     */
    private void convertOptions() {
        // The defaults keep the loop going if a read fails: options is then empty, and item is a
        // detached object whose edits reach nothing.
        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject item = new JSONObject();
            JSONArray options = new JSONArray();
            JSONArray newoptions = new JSONArray();

            try {
                item = itemsArray.getJSONObject(i);
                options = item.getJSONArray(OPTIONS_TAG);

            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }

            for (int a = 0; a < options.length(); a++) {
                try {
                    Object option = options.get(a);
                    // An option object such as {"option": v} is replaced by v alone; values that
                    // are already plain are kept, so a second run changes nothing.
                    newoptions.put(option instanceof JSONObject ? ((JSONObject) option).getString(OPTION_TAG) : option);
                } catch (JSONException e) {
                    UALogger.logException(TAG, e);
                }
            }

            // The options array is removed and then put back as newoptions, so the posted item
            // carries only the flattened values.
            item.remove(OPTIONS_TAG);
            try {
                item.put(OPTIONS_TAG, newoptions);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }
    }

}
