/*
 * A checkout step that collects a shopper's contact details, shipping address, delivery time,
 * payment method and optional remarks or coupon, then hands a serialized order to the overview
 * screen. Fields are prefilled from a JSON passed in the arguments, or else from the stored user
 * and the cart's shipping address. The delivery and payment spinners are filled from shop data and
 * cached in dateArray and paymentOptions. On submit, validation runs first, then compareUserModel,
 * which may save the details to the account through registerUser before prepareOrderData builds
 * the order and navigates. Users who are not activated also see a panel to link an existing client
 * code, which reloads the form on success.
 */
package com.obbetix.units.webshop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.custom.UATextView;
import com.obbetix.geocoder.UAAddress;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiRequest.ApiError;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UserModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.clientcard.UAModelClientcard;
import com.obbetix.units.generic.UAFragGenericRetrieveClientcode;
import com.obbetix.units.webshop.ManagerItemOptions.Option;
import com.obbetix.units.webshop.ManagerItemVariation.Variation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate resolves the webshop model, then onCreateView inflates,
 * injects views, loads the shop data and cart singletons and finally calls initUnit, which reads
 * all of them.
 */
public class UAFragWebshopContactDetailsForm extends Unit{
	private static final String TAG = UAFragWebshopContactDetailsForm.class.getName();
	
    /**
     * Argument key whose value is a JSON string holding a "user" object and a "delivery" object;
     * when present it takes priority over the stored user and cart address for prefilling fields.
     */
    protected static final String TEMP_USER = "temp_user";
    /**
     * Bundle key under which createOrderJson stores the serialized order for the overview
     * fragment; it is public so that screen can read the same key.
     */
    public static final String ORDER_INFO_TAG = "links";
	
	/**
	 * Keys of the top-level order object: the user uid, the delivery object, the payment object
	 * and the items array.
	 */
	private static final String USER_TAG = "user";
	private static final String DELIVERY_TAG = "delivery";
	private static final String PAYMENT_TAG = "payment";
	private static final String ITEMS_TAG = "items";
	
	/**
	 * Keys used inside each item entry and its options array; NAME_TAG and PRICE_TAG are shared by
	 * items and options.
	 */
	private static final String VARIATION_NAMES_TAG = "variation_names";
	private static final String OPTIONS_TAG = "options";
	private static final String OPTION_UID_TAG = "option";
	private static final String PRICE_TAG = "price";
	private static final String NAME_TAG = "name";
	/**
	 * Keys inside the delivery and payment objects alongside the user detail keys taken from
	 * UserModel.
	 */
	private static final String DELIVERY_TIME_TAG = "time";
	private static final String REMARKS_TAG = "comments";
	private static final String METHOD_TAG = "method";
	private static final String DISCOUNT_COUPON_TAG = "coupon";

    /**
     * Boolean flag in the client code migration response; the stored user is only updated when it
     * is true.
     */
    private static final String SUCCESS_TAG = "success";

	/**
	 * Submit button; a click only continues to compareUserModel when allTextfieldsFilledIn passes.
	 */
	@InjectView(R.id.webshop_form_order_button) UAButton agreed;
	@InjectView(R.id.webshop_form_scroll) ScrollView scrollView;
	@InjectView(R.id.webshop_personal_header) UATextView personalHead;//header
	@InjectView(R.id.webshop_edit_name) UAEditText nameEdit;
	@InjectView(R.id.webshop_edit_surname) UAEditText surnameEdit;
	@InjectView(R.id.webshop_edit_email) UAEditText emailEdit;
	@InjectView(R.id.webshop_edit_telephone) UAEditText telephoneEdit;
	
	
	@InjectView(R.id.webshop_shipping_header) UATextView shipping;
	@InjectView(R.id.webshop_shipping_city) UAEditText shippingCityEdit;
	@InjectView(R.id.webshop_shipping_postcode) UAEditText shippingPostalCodeEdit;
	@InjectView(R.id.webshop_shipping_street) UAEditText shippingStreetEdit;
	@InjectView(R.id.webshop_shipping_housenumber) UAEditText shippingHousenumberEdit;
	@InjectView(R.id.webshop_shipping_country) UAEditText shippingCountryEdit;	
		
	@InjectView(R.id.webshop_delivery_header) UATextView deliveryDetails;//header
	/**
	 * Position 0 is a placeholder, 1 is "as soon as possible", and position n from 2 up maps to
	 * dateArray.get(n - 2).
	 */
	@InjectView(R.id.webshop_form_delivery_time) UASpinnerSelector deliveryTimeSpinner;
	/**
	 * Position 0 is a placeholder, and position n from 1 up maps to paymentOptions entry n - 1.
	 */
	@InjectView(R.id.webshop_form_payment_options) UASpinnerSelector paymentOptionsSpinner;	
	@InjectView(R.id.webshop_delivery_remarks) UAEditText remarksEdit;
	@InjectView(R.id.webshop_delivery_discount_coupon) UAEditText discountCouponEdit;

	/**
	 * Panel for linking an existing client code; initUnit shows it only to users who are not
	 * activated.
	 */
	@InjectView(R.id.webshop_clientcode_wrapper) LinearLayout clientcodeLayout;
	@InjectView(R.id.webshop_clientcode_header) UATextView clientcodeHeader;
	@InjectView(R.id.webshop_clientcode_edit) UAEditText clientcodeEdit;

	/**
	 * Future delivery timestamps in Unix seconds, in the same order as the spinner entries after
	 * the two fixed items; null means the spinner must be filled again.
	 */
	private ArrayList<Long> dateArray;
	/**
	 * Payment option names as the shop data returned them; null means the payment spinner must be
	 * filled again.
	 */
	private JSONArray paymentOptions;
	/**
	 * Cart shipping address, used by the shipping field setters when no TEMP_USER argument was
	 * given.
	 */
	private UAAddress shippingAddress;
	
	private UAModelShopData shopModel;
	private UAModelShoppingCart cart;
	private UAModelWebshop webshopModel;

	/**
	 * Keeps prepareOrderData from navigating twice, for example after a double tap or two handler
	 * callbacks; onCreateView sets it back to false for each new view.
	 */
	private boolean navigated = false;

	/**
	 * Parsed TEMP_USER argument; while non-null, every field setter reads from it instead of the
	 * user model or cart address.
	 */
	private JSONObject tempUser;
	/**
	 * Required fields in the order initUnit adds them; handleRequestFocus uses this order to move
	 * focus when Enter is pressed.
	 */
	private ArrayList<UAEditText> editViews = new ArrayList<UAEditText>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The unit model may belong to another unit type when this screen is reached from
        // elsewhere; the failed cast then falls back to looking up the webshop model by type.
        try{
            webshopModel = (UAModelWebshop) getUnitModel();
        }catch (ClassCastException e){
            webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType("webshop");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be inflated and injected before anything below touches the injected fields.
		rootView = inflater.inflate(R.layout.webshop_shipping_details_form, container, false);
		ButterKnife.inject(this, rootView);

        changeEdgeEffectLollipop(getActivity(), scrollView);

		setNavigationParams();

		//get webshop model to access data
		shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());
		cart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());
		
		shippingAddress = cart.getShippingAddress();
		
		// The argument bundle must be set for this call; a malformed TEMP_USER string is only
		// logged, and the fields then fall back to the user model and cart address.
		if(getArguments().containsKey(TEMP_USER)){
			String tempUserStr = getArguments().getString(TEMP_USER);
			try {
				tempUser = new JSONObject(tempUserStr);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		
		// Reset on each new view so that coming back to this screen allows navigating forward
		// again.
		navigated = false;
        initUnit();
		return rootView;
	}
	
	/**
	 * Also re-run after a client code has been linked, so the panel visibility and prefilled
	 * fields follow the newly stored user.
	 */
	@Override
	protected void initUnit() {
		setUnitTitle(getLanguageString(UALang.catalog_order_contactdetails_contact_info_title));
		setBackgroundColour(Color.WHITE);

		//Hide clientcode layout when user is 'activated'
		if(getUserModel().getActivated()){
			hideClientcodeLayout();
		}else if (!getUserModel().getActivated()){
			setClientcodeLayout();
		}

		//set button text and background
		setOrderButton();
		
		//Set content of editviews & add to arraylist for iterating
		setNameEdit();
		setSurnameEdit();
		setEmailEdit();
		setTelephoneEdit();
		//shipping details
		setShippingStreetEdit();
		setShippingHousenumberEdit();
		setShippingPostalCodeEdit();
		setShippingCityEdit();
		setShippingCountryEdit();

		//field headers
		setFormHeaders();
		
		//get possible delivery times from webshop
		//only run when dateArray not yet filled
		if(dateArray == null){
			// Can return null after a JSON read error, in which case the next initUnit tries
			// again.
			dateArray = setDeliveryTimes();
		}
		
		//get possible payment option from webshop
		//only run when paymentOptions not filled yet
		if(paymentOptions==null){
			setPaymentOptions();
		}
		
		//delivery details
		setNonRequiredEdits();
		
		//move focus to the next textfield when enter is pressed
		handleRequestFocus();
		
		//handle backpress
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			
			@Override
			public void doBack() {
				backPressed();
			}
		});
		
	}
	
	private void setFormHeaders(){
		clientcodeHeader.setText(getLanguageString(UALang.catalog_order_confirmation_existing_customer_label));
		shipping.setText(getLanguageString(UALang.catalog_order_contactdetails_contact_title));
		personalHead.setText(getLanguageString(UALang.catalog_order_contactdetails_contact_info_title));
		deliveryDetails.setText(getLanguageString(UALang.catalog_order_contactdetails_order_title));
	}
	
	private void setOrderButton(){
		agreed.setTextColor(getResources().getColor(R.color.white));
		agreed.setText(getLanguageString(UALang.catalog_order_button_next));
		
		// Validation shows its own alert for the first missing or invalid field, so a failed check
		// just ends the click.
		agreed.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(allTextfieldsFilledIn()){
					compareUserModel();
				}
			}
			
		});
	}

	/**
	 * Offers two ways to submit a client code (the keyboard Go action and the button) and a link
	 * for retrieving a lost code.
	 */
	private void setClientcodeLayout(){
		clientcodeLayout.setVisibility(View.VISIBLE);
		UATextView clientcardSeperator = (UATextView) rootView.findViewById(R.id.ua_separator_text);
		clientcardSeperator.setText(getLanguageString(UALang.catalog_order_overview_or_label));

		clientcodeEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_clientcode));
		clientcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Go action is consumed; any other action returns false so the default
				// editor handling still happens.
				if(actionId == EditorInfo.IME_ACTION_GO){
					activateClientcard();
					hideSoftKeyboard();
					handled = true;
				}
				return handled;
			}

		});

		UAButton clientcodeButton = (UAButton) rootView.findViewById(R.id.webshop_clientcode_button);
		clientcodeButton.setText(getLanguageString(UALang.catalog_order_contactdetails_button_submit));
		clientcodeButton.setTextColor(getResources().getColor(R.color.white));
		clientcodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activateClientcard();
			}
		});

		//Emailclientcode fragment
		UATextView emailclientcode = (UATextView) rootView.findViewById(R.id.webshop_retrieve_clientcode);
		emailclientcode.setText(getLanguageString(UALang.settings_account_label_resendcode));
		emailclientcode.setTextColor(Color.BLUE);
		//Add click listener
		emailclientcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caches are cleared because this screen is inflated anew on return, and
				// initUnit only fills the new spinners when they are null.
				paymentOptions = null;
				dateArray = null;
				navigateTo(new UAFragGenericRetrieveClientcode(), null, true, true);
			}
		});

	}

	private void activateClientcard() {
		// An empty code only shows an alert; no request is sent.
		if(clientcodeEdit.getText().toString().isEmpty()) {
			UAMessage.showAlert(getActivity(),
					getLanguageString(UALang.clientcard_alert_clientcode_invalid_title),
					getLanguageString(UALang.clientcard_alert_inputmissing_clientcode_text),
					getLanguageString(UALang.clientcard_alert_inputmissing_button_ok),
					null);
		} else {
			// The migrate handler reads arg1: 1 means success with a JSONObject in obj, 0 means
			// failure with an ApiError in obj, and any other value shows the generic server error.
			Handler activatorHandler = new Handler(new Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if(msg.arg1 == 1){ //success
						JSONObject obj = (JSONObject) msg.obj;
						try {
							// When success is false, no alert is shown and the handler falls
							// through to return false.
							if (obj.getBoolean(SUCCESS_TAG)) {
								//store the retrieved user information
								if (UAUserRequest.setUser(getActivity(), obj.getJSONObject(USER_TAG))) {
									updateUvnD();
									//reload layout of webshop
									initUnit();
								} else {
									UAMessage.showErrorSnackbar(getActivity(), getLanguageString(UALang.clientcard_qr_alert_fail_title), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
									UALogger.log(TAG, "User client-card information retrieved, but could not be stored. setUser(obj) returned false");
								}
								return true;
							}
						} catch (JSONException e) {
							UALogger.logException(TAG, e);
						}
					}else if (msg.arg1 == 0){ //failure
						ApiRequest.ApiError error = (ApiError) msg.obj;
						// An error without a key shows the generic server text; otherwise the key
						// itself is looked up as a language string.
						UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title),
								error.getKey()==null ? getLanguageString(UALang.general_alert_errorserver_text) : getLanguageString(error.getKey()),
								getLanguageString(UALang.general_alert_errorserver_button_ok), null);
					}else{
						UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title),
								getLanguageString(UALang.general_alert_errorserver_text),
								getLanguageString(UALang.general_alert_errorserver_button_ok), null);
					}
					return false;
				}

			});

			//migrate the entered client code to the current user
			UAUserRequest.migrate(getActivity(), clientcodeEdit.getText().toString(), activatorHandler);
		}
	}

	private void updateUvnD(){
		// Requires a unit model of type "clientcard" to exist, since its uid is passed to the
		// refresh request.
		UAModelClientcard modelCC = (UAModelClientcard) getUnitModelManager().getUnitModelByType("clientcard");

		//update the new models VnD
		UserVouchersAndDeals userVnD = UserVouchersAndDeals.getInstance(getActivity());
		userVnD.requestServerUpdate(null, getUserModel().getUserUid(), modelCC.getUid());
	}

	private void hideClientcodeLayout(){
		LinearLayout clientcodeInputLayout = (LinearLayout) rootView.findViewById(R.id.webshop_clientcode_wrapper);
		clientcodeInputLayout.setVisibility(View.GONE);
	}

	private void prepareOrderData(){
		// The order must be built before the caches are nulled below, because getDeliveryTime and
		// getPaymentOption read dateArray and paymentOptions.
		Bundle orderBundle = createOrderJson();
		// Only the first call navigates; later calls still build a bundle but discard it.
		if(!navigated){
			navigated = true;
			navigateTo(new UAFragWebshopContactDetailsOverview(), orderBundle, true, true);
			paymentOptions = null;
			dateArray = null;
		}
	}
	
	/**
	 * Values are captured as final so the dialog handlers below can use them after the user
	 * answers.
	 */
	private void compareUserModel() {
		final String firstname = nameEdit.getText().toString();
		final String lastname = surnameEdit.getText().toString();
		final String telephone = telephoneEdit.getText().toString();
		final String email = emailEdit.getText().toString();
		final String street = shippingStreetEdit.getText().toString();
		final String housenumber = shippingHousenumberEdit.getText().toString();
		final String postcode = shippingPostalCodeEdit.getText().toString();
		final String city = shippingCityEdit.getText().toString();
		final String country = shippingCountryEdit.getText().toString();

		// Any field that differs from the stored value counts as a change; a null stored value
		// never equals the entered text, so for example an empty stored phone always leads to the
		// dialog.
		if (firstname.equals(getUserModel().getFirstname())
				&& lastname.equals(getUserModel().getLastname())
				&& email.equals(getUserModel().getEmail())
				&& telephone.equals(getUserModel().getPhone())
				&& street.equals(getUserModel().getStreet())
				&& housenumber.equals(getUserModel().getHousenumber())
				&& postcode.equals(getUserModel().getPostalcode())
				&& city.equals(getUserModel().getCity())
				&& country.equals(getUserModel().getCountry())) {
			// No differences in name/address
			prepareOrderData();
		} else if(!getUserModel().getActivated()){
			//Check if they want to attach the given address to their clientcard
			UAMessage.showAlert(
					getActivity(),
					getLanguageString(UALang.catalog_order_overview_setaddress_alert_title),
					getLanguageString(UALang.catalog_order_overview_setaddress_alert_text),
					getLanguageString(UALang.catalog_order_overview_setaddress_alert_set),
					getLanguageString(UALang.catalog_order_overview_setaddress_alert_cancel),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Answer 1 saves all nine fields to the user model and registers; -1
							// continues to the order without saving; any other value does nothing.
							if(msg.arg1 == 1) {

								getUserModel().setPhone(telephone);
								getUserModel().setFirstname(firstname);
								getUserModel().setLastname(lastname);
								getUserModel().setEmail(email);
								getUserModel().setStreet(shippingStreetEdit.getText().toString());
								getUserModel().setHousenumber(shippingHousenumberEdit.getText().toString());
								getUserModel().setPostalcode(shippingPostalCodeEdit.getText().toString());
								getUserModel().setCity(shippingCityEdit.getText().toString());
								getUserModel().setCountry(shippingCountryEdit.getText().toString());

                                registerUser();
							} else if(msg.arg1 == -1) {
								prepareOrderData();
							}
						}
					});
		} else if(getUserModel().getActivated()){
			UAMessage.showAlert(
                    getActivity(),
					getLanguageString(UALang.catalog_order_checkout_update_user_alert_title),
					getLanguageString(UALang.catalog_order_checkout_update_user_alert_text),
					getLanguageString(UALang.catalog_order_checkout_update_user_alert_button_yes),
					getLanguageString(UALang.catalog_order_checkout_update_user_alert_button_no),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
                            // For an activated user only the phone and address are copied, not the
                            // name or email; any answer other than 1 continues to the order
                            // without saving.
                            if(msg.arg1 == 1){
                                getUserModel().setPhone(telephone);
                                getUserModel().setStreet(shippingStreetEdit.getText().toString());
                                getUserModel().setHousenumber(shippingHousenumberEdit.getText().toString());
                                getUserModel().setPostalcode(shippingPostalCodeEdit.getText().toString());
                                getUserModel().setCity(shippingCityEdit.getText().toString());
                                getUserModel().setCountry(shippingCountryEdit.getText().toString());

                                registerUser();
                            } else {
                                prepareOrderData();
                            }
						}
					});
		}
	}

	/**
	 * Builds {items:[...], user: uid, delivery:{...}, payment:{...}} and stores it as a string; on
	 * a JSONException the bundle is returned without the order key.
	 */
	private Bundle createOrderJson() {
		String remarksText = remarksEdit.getText().toString();
		String discountCouponCode = discountCouponEdit.getText().toString();
		
		Bundle orderBundle = new Bundle();
		
		//create json structure
		try {
			JSONArray itemsArray = new JSONArray();
			//ITEMS
			ArrayList<UAModelWebshopItem> items = cart.getItems();
			//PRODUCT
			for (UAModelWebshopItem item : items){//VARIATION
				JSONObject itemObj = new JSONObject();
				String varUid = item.getVariationManager().getSelectedVariation().getUid();
				itemObj.put("product", item.getUid()); 
				itemObj.put(NAME_TAG, item.getName());
				// Prices are sent with a dot as the decimal separator, so a base price of "12,50"
				// becomes "12.50".
				itemObj.put(PRICE_TAG, item.getBasePrice().replace(",","."));
				itemObj.put("variation", varUid);
				String variationText = "";
				// Label values are joined with ", " within a variation; for labels size and colour
				// with values "L" and "Red" the text is "L, Red".
				for(int i = 0; i < item.getVariationManager().getSelectedVariations().size(); i++){

					final Variation variation = item.getVariationManager().getSelectedVariations().get(i);

					for(int j = 0; j < variation.getLabels().size(); j++){
						variationText += variation.getValueForLabel(variation.getLabels().get(j));
						if(j < variation.getLabels().size()-1){
							variationText += ", ";
						}
					}
				}
				itemObj.put(VARIATION_NAMES_TAG, variationText);

				JSONArray optArray = new JSONArray();
				//OPTION
				for (Option option : item.getOptionManager().getSelectedOptions()){
					JSONObject optObject = new JSONObject();
					optObject.put(OPTION_UID_TAG, option.getUid());
					optObject.put(NAME_TAG, option.getName());
					optObject.put(PRICE_TAG, option.getPriceAdjust().replace(",", "."));
					optArray.put(optObject);
				}

				itemObj.put(OPTIONS_TAG, optArray);
				itemsArray.put(itemObj);
			}

			//create delivery json object
			JSONObject deliveryObj = new JSONObject();
			// The time is -1 for as soon as possible or a Unix timestamp in seconds; -2 cannot
			// reach here because validation rejects the placeholder.
			deliveryObj.put(DELIVERY_TIME_TAG, getDeliveryTime());
			deliveryObj.put(UserModel.UserDetail.FIRST_NAME.key(), nameEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.PREPOSITION.key(), "");
			deliveryObj.put(UserModel.UserDetail.LAST_NAME.key(), surnameEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.EMAIL.key(), emailEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.PHONE.key(), telephoneEdit.getText().toString());
			// Street and house number are joined with a single space, so "Main Street" and "12"
			// become "Main Street 12".
			deliveryObj.put(UserModel.UserDetail.ADDRESS.key(), shippingStreetEdit.getText().toString() + " " + shippingHousenumberEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.POSTALCODE.key(), shippingPostalCodeEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.CITY.key(), shippingCityEdit.getText().toString());
			deliveryObj.put(UserModel.UserDetail.COUNTRY.key(), shippingCountryEdit.getText().toString());
			deliveryObj.put(REMARKS_TAG, remarksText);

			//create payment json object
			JSONObject paymentObj = new JSONObject();
			paymentObj.put(METHOD_TAG, getPaymentOption());
			// The amount is the whole cart price, with the same comma-to-dot conversion as the
			// item prices.
			paymentObj.put("amount", cart.getPrice().replace(",", "."));
			paymentObj.put(DISCOUNT_COUPON_TAG, discountCouponCode);

			//collect items, user, delivery and payment into the order
			JSONObject topLevelObj = new JSONObject();
			topLevelObj.put(ITEMS_TAG, itemsArray);
				// Only the user uid is sent; the contact details travel in the delivery object
				// instead.
				topLevelObj.put(USER_TAG, getUserModel().getUserUid());
				topLevelObj.put(DELIVERY_TAG, deliveryObj);
				topLevelObj.put(PAYMENT_TAG, paymentObj);
			orderBundle.putString(ORDER_INFO_TAG, topLevelObj.toString());
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return orderBundle;
	}
	
	private void registerUser(){
        // On success the user becomes activated and takes the client code, uid and barcode from
        // the response, then the order continues; a missing key is logged but the order still
        // continues.
        Handler formFieldsHandler = new Handler(new Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.arg1==1){ //success
					JSONObject userObject = (JSONObject) msg.obj;
                    try {
						getUserModel().setActivated(true);
                        getUserModel().setClientcode(userObject.getString(UserModel.UserDetail.CLIENT_CODE.key()));
                        getUserModel().setUserUid(userObject.getString(UserModel.UserDetail.USER_UID.key()));
                        getUserModel().setBarcode(userObject.getString(UserModel.UserDetail.BARCODE.key()));
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
					prepareOrderData();
				} else{ //failure
					ApiRequest.ApiError error = (ApiError) msg.obj;
					// A null key or the literal text "null" both fall back to the generic server
					// error text.
					UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title),
							error.getKey() == null || error.getKey().equals("null") ? getLanguageString(UALang.general_alert_errorserver_text) : getLanguageString(error.getKey()),
							getLanguageString(UALang.general_alert_errorserver_button_ok), null);
				}

				return false;
			}
        	
        });
        // Already activated users are updated under their existing uid; everyone else is
        // registered as a new user.
        if(getUserModel().getActivated()){
            UAUserRequest.update(getActivity(), getUserModel().getUserUid(), null, formFieldsHandler);
        } else {
            UAUserRequest.register(getActivity(), formFieldsHandler, false);
        }
    }
	
	//set textviews, add to editTexts array for iterating
	private void setNameEdit(){
		// The temp user's "user" object takes priority; a missing key there is logged and leaves
		// the field as it was, and otherwise the stored first name is used when non-null.
		nameEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_name));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(USER_TAG);
				nameEdit.setText(obj.getString(UserModel.UserDetail.FIRST_NAME.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(getUserModel().getFirstname()!=null){
			nameEdit.setText(getUserModel().getFirstname());
		}
		editViews.add(nameEdit);
	}
	
	private void setSurnameEdit(){
		// Same source priority as the first name, using the last name key.
		surnameEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_surname));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(USER_TAG);
				surnameEdit.setText(obj.getString(UserModel.UserDetail.LAST_NAME.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(getUserModel().getLastname()!=null){
			surnameEdit.setText(getUserModel().getLastname());
		}
		editViews.add(surnameEdit);
	}

	private void setEmailEdit(){
		// A prefilled email is still checked against the email pattern on submit.
		emailEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_email));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(USER_TAG);
				emailEdit.setText(obj.getString(UserModel.UserDetail.EMAIL.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(getUserModel().getEmail()!=null){
			emailEdit.setText(getUserModel().getEmail());
		}
		editViews.add(emailEdit);
	}
	
	private void setTelephoneEdit(){
		// Same source priority as the other contact fields, using the phone key.
		telephoneEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_phone));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(USER_TAG);
				telephoneEdit.setText(obj.getString(UserModel.UserDetail.PHONE.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(getUserModel().getPhone()!=null){
			telephoneEdit.setText(getUserModel().getPhone());
		}
		editViews.add(telephoneEdit);
	}
	
	private void setShippingStreetEdit(){
		// Shipping fields read the temp user's "delivery" object first, and fall back to the cart
		// shipping address only when no temp user exists.
		shippingStreetEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_street));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(DELIVERY_TAG);
				shippingStreetEdit.setText(obj.getString(UserModel.UserDetail.STREET.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(shippingAddress.getStreet()!=null){
			shippingStreetEdit.setText(shippingAddress.getStreet());
		}
		editViews.add(shippingStreetEdit);
	}
	
	private void setShippingHousenumberEdit(){
		shippingHousenumberEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_housenumber));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(DELIVERY_TAG);
				shippingHousenumberEdit.setText(obj.getString(UserModel.UserDetail.HOUSENUMBER.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(shippingAddress.getHousenumber()!=null){
			shippingHousenumberEdit.setText(shippingAddress.getHousenumber());
		}
		editViews.add(shippingHousenumberEdit);
	}
	
	private void setShippingPostalCodeEdit(){
		// Same source priority as the street, using the postal code key and the address's postal
		// code.
		shippingPostalCodeEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_zipcode));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(DELIVERY_TAG);
				shippingPostalCodeEdit.setText(obj.getString(UserModel.UserDetail.POSTALCODE.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(shippingAddress.getPostalCode()!=null){			
			shippingPostalCodeEdit.setText(shippingAddress.getPostalCode());
		}
		editViews.add(shippingPostalCodeEdit);
	}
	
	private void setShippingCityEdit(){
		shippingCityEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_city));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(DELIVERY_TAG);
				shippingCityEdit.setText(obj.getString(UserModel.UserDetail.CITY.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(shippingAddress.getCity()!=null){
			shippingCityEdit.setText(shippingAddress.getCity());
		}
		editViews.add(shippingCityEdit);
	}

		
	private void setShippingCountryEdit(){
		// The fallback is the address's country name, which is the value later sent in the order.
		shippingCountryEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_country));
		if(tempUser!=null){
			try {
				JSONObject obj = tempUser.getJSONObject(DELIVERY_TAG);
				shippingCountryEdit.setText(obj.getString(UserModel.UserDetail.COUNTRY.key()));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}else if(shippingAddress.getCountryName()!=null){	
			shippingCountryEdit.setText(shippingAddress.getCountryName());
		}
		editViews.add(shippingCountryEdit);
	}
	
	
	//Iterate through arraylist of edit views, move focus to next view when enter is pressed
	private void handleRequestFocus(){
		// Each listener captures the index of the next field; Enter on the last field finds no
		// next field and returns false, so the key keeps its default handling. With nine fields,
		// Enter on the country field (index 8) gives index 9, which is not below 9, so focus
		// stays.
		for(int i = 0; i< editViews.size(); i++){
			final int index = i+1;
			
			editViews.get(i).setOnKeyListener(new View.OnKeyListener(){

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean requestedFocus = false;
					//when enter is pressed, move cursor to next edit field
                    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    	// Only the key-down half of Enter moves focus, so one press moves exactly
                    	// one field.
                    	if(index < editViews.size()){
							editViews.get(index).requestFocus();
							requestedFocus = true;
                    	}
                    }
					
					return requestedFocus;
                }
			});
		}		
	}

	/**
	 * Fills the delivery times spinner with the delivery times that lie in the future.
	 * @return the listed timestamps in spinner order, or null when the delivery times could not be read
	 */
	private ArrayList<Long> setDeliveryTimes(){
		// Two fixed spinner items come first, which is why getDeliveryTime subtracts 2 to index
		// this list.
		ArrayList<Long> finalDateArray = new ArrayList<Long>();

		JSONArray jsonDeliveryTimes = shopModel.getAllDeliveryTimes();

		//add placeholder item
		deliveryTimeSpinner.addFields(getLanguageString(UALang.catalog_order_contactdetails_label_deliverytime));
		
		//add ASAP
		deliveryTimeSpinner.addFields(getLanguageString(UALang.catalog_order_contactdetails_label_deliverytime_asap));
		
		for(int i=0; i<jsonDeliveryTimes.length(); i++){
			try{
				// Shop times are Unix seconds stored as strings and are multiplied by 1000 for
				// Date, so a value of 3600 becomes 3,600,000 milliseconds.
				Long timeStamp = Long.parseLong(jsonDeliveryTimes.getString(i));
				Date date = new Date((long)timeStamp * 1000);
				final Date currentDate = new Date(System.currentTimeMillis());

				//only list delivery times in the future
				if(date.after(currentDate)){
					finalDateArray.add(timeStamp);

					//format date before adding to spinner
					//HH:mm = military, hh:mm = normal hours
					String simpleDate = new SimpleDateFormat("HH:mm \t dd-MMM").format(date);
					deliveryTimeSpinner.addFields(simpleDate);
				}
			}catch (JSONException e){
				UALogger.logException(TAG, e);
				// Returning null marks the cache as unfilled so a later initUnit reads the
				// delivery times again.
				finalDateArray = null;
				return finalDateArray;
			}
		}
		
		deliveryTimeSpinner.setTextColor(getColorSchemeModel().getButtDefaultFG());
		// Starting on the placeholder forces an explicit choice, since validation rejects position
		// 0.
		deliveryTimeSpinner.setSelected(0);
		
		return finalDateArray;
	}
	
	private void setPaymentOptions(){
		paymentOptions = shopModel.getPaymentOptions();
		// Fees are keyed by payment option name and may be missing for some options.
		JSONObject jsonPaymentFees = shopModel.getPaymentFees();
		
		//Placeholder item
		paymentOptionsSpinner.addFields(getLanguageString(UALang.catalog_order_contactdetails_label_paymentmethod));
		
		for(int i=0; i<paymentOptions.length() ;i++){
			try {
				String paymentFee = "";
				String paymentOption = paymentOptions.getString(i);
				if (jsonPaymentFees.has(paymentOption)){
					paymentFee = jsonPaymentFees.getString(paymentOption);
				}
				// A fee is appended unless the stored fee is the literal text "null"; for example
				// an option with fee "0.50" is listed as its name followed by " ( + ", the
				// formatted fee and ")".
				if(!paymentFee.equals("null")){
					paymentOptionsSpinner.addFields(paymentOption + " ( + " + UACurrency.getFormattedCurrency(getActivity(), paymentFee) + ")");
				} else{
					paymentOptionsSpinner.addFields(paymentOption);
				}
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		
		paymentOptionsSpinner.setTextColor(getColorSchemeModel().getButtDefaultFG());
		paymentOptionsSpinner.setSelected(0);
	}
	
	private void setNonRequiredEdits(){
		remarksEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_remarks));
		discountCouponEdit.setHint(getLanguageString(UALang.catalog_order_contactdetails_label_discount));

		// Go on the coupon field hides the keyboard and submits just like the order button;
		// remarks and coupon are never validated.
		discountCouponEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_GO){
					hideSoftKeyboard();
					if(allTextfieldsFilledIn()) {
						compareUserModel();
					}
					handled = true;
				}
				return handled;
			}
			
		});
	}
	
	/**
	 * Position 0 gives -2 as a marker for no choice, which allTextfieldsFilledIn checks; position
	 * 3, for example, returns dateArray.get(1), the second kept future time.
	 */
	private Long getDeliveryTime(){
		Long date;
		int position = deliveryTimeSpinner.getSelectedItemPosition();
		
		if(position==0){
			date = (long) -2; //invalid selection
		}else if(position==1){
			date = (long) -1; //ASAP
		}else if(position>1){
			// Requires dateArray to be filled, which initUnit does before the user can pick a
			// position above 1.
			date = (long) dateArray.get(position-2); //skip placeholder and ASAP items
		} else {
            date = (long) -1;
        }
		
		return date;	
	}
	
	private String getPaymentOption(){
		String paymentOption;
		int position = paymentOptionsSpinner.getSelectedItemPosition();
		
		// Returning the placeholder label text is how allTextfieldsFilledIn detects that no method
		// was chosen; position 2, for example, returns paymentOptions entry 1.
		if(position==0){
			paymentOption = getLanguageString(UALang.catalog_order_contactdetails_label_paymentmethod); //invalid selection
		}else if(position>0){
			try {
				paymentOption = paymentOptions.getString(position-1); //skip placeholder item
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
				paymentOption = null;
			}
		} else {
            paymentOption = "";
        }
		
		return paymentOption;
	}
	
	/**
	 * Checks run in a fixed order (city, postcode, street, house number, country, delivery time,
	 * payment, name, surname, email, phone), and only the first failure raises an alert.
	 */
	private boolean allTextfieldsFilledIn(){
		boolean allFilled = false;
		
		//check if all fields are filled in and all other selections are valid,
		//present corresponding alerts when otherwise
		if(shippingCityEdit.getText()==null || shippingCityEdit.getText().length()==0){ 
			UAMessage.showAlert(getActivity(), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_city_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_city_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_city_missing_button_ok), 
				null);
		}else if(shippingPostalCodeEdit.getText()==null || shippingPostalCodeEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_zipcode_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_zipcode_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_zipcode_missing_button_ok), 
				null);
		}else if(shippingStreetEdit.getText()==null || shippingStreetEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_street_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_street_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_street_missing_button_ok), 
				null);
		}else if(shippingHousenumberEdit.getText()==null || shippingHousenumberEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_housenumber_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_housenumber_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_housenumber_missing_button_ok), 
				null);
		}else if(shippingCountryEdit.getText()==null || shippingCountryEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_country_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_country_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_country_missing_button_ok), 
				null);
		}else if(getDeliveryTime()==-2){
			UAMessage.showAlert(getActivity(),
				getLanguageString(UALang.catalog_order_contactdetails_alert_deliverytime_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_deliverytime_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_deliverytime_missing_button_ok), 
				null);
		}else if(getPaymentOption().equals(getLanguageString(UALang.catalog_order_contactdetails_label_paymentmethod))){
			UAMessage.showAlert(getActivity(),
				getLanguageString(UALang.catalog_order_contactdetails_alert_paymentmethod_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_paymentmethod_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_paymentmethod_missing_button_ok), 
				null);
		}else if(nameEdit.getText()==null || nameEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(),
				getLanguageString(UALang.catalog_order_contactdetails_alert_name_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_name_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_name_missing_button_ok), 
				null);
		}else if(surnameEdit.getText()==null || surnameEdit.getText().length()==0){
			UAMessage.showAlert(getActivity(),
				getLanguageString(UALang.catalog_order_contactdetails_alert_surname_missing_title), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_surname_missing_text), 
				getLanguageString(UALang.catalog_order_contactdetails_alert_surname_missing_button_ok), 
				null);
		}else{
			Pattern validEmailReg = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = validEmailReg.matcher(emailEdit.getText());

			// An empty email and a malformed email share the same title but show different texts.
			if (emailEdit.getText() == null || emailEdit.getText().length() == 0 || !matcher.find()){
				if(emailEdit.getText() == null || emailEdit.getText().length() == 0){
					UAMessage.showAlert(getActivity(),
							getLanguageString(UALang.catalog_order_contactdetails_alert_email_missing_title),
							getLanguageString(UALang.catalog_order_contactdetails_alert_email_missing_text),
							getLanguageString(UALang.catalog_order_contactdetails_alert_email_missing_button_ok),
							null);
				} else{
					UAMessage.showAlert(getActivity(),
							getLanguageString(UALang.catalog_order_contactdetails_alert_email_missing_title),
							getLanguageString(UALang.clientcard_alert_email_invalid),
							getLanguageString(UALang.catalog_order_contactdetails_alert_email_missing_button_ok),
							null);
				}
			} else if(telephoneEdit.getText()==null || telephoneEdit.getText().length()==0){
				UAMessage.showAlert(getActivity(),
					getLanguageString(UALang.catalog_order_contactdetails_alert_phone_missing_title), 
					getLanguageString(UALang.catalog_order_contactdetails_alert_phone_missing_text), 
					getLanguageString(UALang.catalog_order_contactdetails_alert_phone_missing_button_ok), 
					null);
			}else{
				// Only reached when every check above has passed, so true means the form can be
				// submitted.
				allFilled=true;
			}
		}
				
		return allFilled;
	}
	
}
