/*
 * Lets the user pick a delivery location for a webshop unit, resolve it to a UAAddress, and open
 * the catalog for that location. The location can come from typed text with geocoded suggestions,
 * from the current GPS position, or from the user's stored home address. Every path ends in
 * requestDataAndGoNext, which posts the postcode to the products API, stores the response in the
 * per-uid shop model and navigates to UAFragWebshopElements with the top-level elements. When the
 * shop model's transaction flag is 1, the location step is skipped and reRoute rebuilds the
 * catalog from the stored response. onCreateView must resolve the models and inject views before
 * initUnit runs, and setAddressTextBox builds the first suggestions adapter that the search
 * callbacks later clear.
 */
package com.obbetix.units.webshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.geocoder.AddressFromPartialStringTask;
import com.obbetix.geocoder.UAAddress;
import com.obbetix.geocoder.UAGeocodeLocator;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragWebshop extends Unit {

    /**
     * Key for looking up the webshop model from the model manager when the unit's own model is not
     * a UAModelWebshop.
     */
    public static final String UNIT_TYPE = "webshop";

    private static final String TAG = UAFragWebshop.class.getName();
    /**
     * Response keys: the shop block is read from obj.data.shop in the products API response.
     */
    private static String DATA_TAG = "data";
    private static String SHOP_TAG = "shop";

    @InjectView(R.id.catalog_address_box)
    UAEditText addressTextBox;

    @InjectView(R.id.catalog_address_box_clear)
    Fontastic clearIcon;

    @InjectView(R.id.webshop_location_progress)
    ProgressWheel locationProgressWheel;

    @InjectView(R.id.webshop_location_button_layout)
    RelativeLayout locationButtonLayout;

    @InjectView(R.id.webshop_address_button_layout)
    RelativeLayout storedAddressLayout;

    @InjectView(R.id.webshop_location_noresult)
    UATextView noResultText;

    @InjectView(R.id.location_suggestion_container)
    ListView suggestionList;

    private List<UAAddress> coolAddresses = new ArrayList<>();
    /**
     * Addresses backing the visible suggestions. A list position minus one indexes into it, and
     * each search result replaces it with a new list.
     */
    private List<UAAddress> uaAddresses = new ArrayList<>();

    private UAAdapterWebshopLocationSearch suggestions;
    private Context context;
    private UAGeocodeLocator locator;
    /**
     * Most recent geocoding task. It is cancelled before a new one starts, so an older query is
     * asked to stop once a newer one is running.
     */
    private AddressFromPartialStringTask addressSearchTask = null;
    /**
     * Used to post the search runnable from the text watcher. handleSearch replaces this field
     * with a handler that receives geocoding results.
     */
    private Handler locationHandler = new Handler();
    /**
     * Pending search runnable, removed before a new one is posted so an unrun search for older
     * text is dropped.
     */
    private Runnable delayedAction = null;
    private UAModelWebshop webshopModel;
    private UAModelShopData shopModel;
    private UAModelShoppingCart shoppingCart;
    /**
     * Header and footer are inflated once in onCreateView and added to the list in
     * setAddressTextBox. The header shifts every item position by one.
     */
    private RelativeLayout cardHeaderView;
    private RelativeLayout cardFooterView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated first because initUnit reads rootView.getContext() and ButterKnife injects into
        // it.
        rootView = inflater.inflate(R.layout.webshop_location_finder, container, false);

        // If the unit model cannot be cast, the webshop model is fetched by UNIT_TYPE instead.
        try {
            webshopModel = (UAModelWebshop) getUnitModel();
        } catch (ClassCastException e) {
            webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // Shop data and cart are per-uid shared instances and must exist before initUnit, because
        // transactionFlagSet reads the shop model.
        shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());
        shoppingCart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());

        setNavigationParams();
        // Must run before initUnit, which touches every injected view.
        ButterKnife.inject(this, rootView);

        cardHeaderView = (RelativeLayout) View.inflate(getActivity(), R.layout.card_layout_header, null);
        cardFooterView = (RelativeLayout) View.inflate(getActivity(), R.layout.card_layout_footer, null);

        initUnit();

        ((Template)getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    protected void initUnit() {
        // transactionFlagSet also resets the flag to 0, so a value of 1 triggers reRoute only
        // once.
        if(transactionFlagSet() == 1) {
            reRoute();
        } else {
            // Kept for setAdapter, which builds each new suggestions adapter with it.
            context = rootView.getContext();
            locator = new UAGeocodeLocator(getActivity());
            setUnitTitle(getUnitModel().getName());
            checkGeofence();
            setAddressTextBox();
            handleSuggestions();
            setGpsSearchButton();
        }

        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {

            @Override
            public void doBack() {
                ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
                backPressed();
            }
        });
    }

    private void reRoute() {
        // The fragment's own arguments are reused as the bundle for the next fragment.
        Bundle bundle = getArguments();
        JSONObject tempObject = shopModel.getShopdata();
        shopModel.setShopdata(tempObject);

        // Flag cleared and cart emptied, so the reopened catalog starts with an empty cart.
        shopModel.setTransactionFlag(0);
        shoppingCart.removeAllItems();

        // The full API response saved by requestDataAndGoNext is parsed again, so the catalog is
        // shown without a new request.
        CatalogDataHandler dataParser = new CatalogDataHandler(shopModel.getData());
        ArrayList<UAModelElement> elements = dataParser.getTopLevelElements();

        bundle.putParcelableArrayList("elements", elements);

        navigateTo(new UAFragWebshopElements() ,bundle, true, true);
    }

    /**
     * Reading has a side effect: the flag is reset to 0, so a second call returns 0. It also
     * returns 0 when shopModel is null.
     */
    private int transactionFlagSet(){
        int transactionFlag = 0;

        if(shopModel != null){
            transactionFlag = shopModel.getTransactionFlag();
            shopModel.setTransactionFlag(0);
        }

        return transactionFlag;
    }

    private void checkGeofence() {
        // With geofencing on, the current location is fetched at once, and a non-null result goes
        // straight to the catalog with no user input.
        if(webshopModel.getGeofence()) {
            Handler gpsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    UAAddress result = (UAAddress) msg.obj;
                    if (result != null) {
                        suggestions.clear();
                        addressTextBox.setText(result.getFormattedAddress());
                        requestDataAndGoNext(result, true);
                    }
                    // Returning false passes the message on to the Handler's own handleMessage,
                    // which does nothing for a plain Handler built with a callback.
                    return false;
                }
            });
            locator.makeCurrentLocation(gpsHandler);
        }
    }

    private void setGpsSearchButton() {
        UATextView locationButtonHeader = (UATextView) rootView.findViewById(R.id.webshop_location_button_header);
        Fontastic locationButtonIcon = (Fontastic) rootView.findViewById(R.id.webshop_location_button_icon);
        UATextView locationButtonText = (UATextView) rootView.findViewById(R.id.webshop_location_button_text);
        Fontastic locationButtonArrow = (Fontastic) rootView.findViewById(R.id.webshop_location_button_arrow);

        locationButtonHeader.setText(getLanguageString(UALanguage.UALang.catalog_order_label_mylocation));
        locationButtonIcon.setText(R.string.icon_navigate);
        locationButtonText.setText(getLanguageString(UALanguage.UALang.catalog_order_button_location));
        locationButtonArrow.setText(getResources().getString(R.string.icon_arrow_right));

        locationButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the GPS provider is checked; if it is off, an alert is shown and no lookup
                // starts.
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The button is swapped for the spinner until a location arrives.
                    locationButtonLayout.setVisibility(View.GONE);
                    locationProgressWheel.setVisibility(View.VISIBLE);

                    Handler gpsHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(final Message msg) {
                            UAAddress result = (UAAddress) msg.obj;
                            if (result != null) {
                                suggestions.clear();
                                // Unlike the geofence path, this only fills the text box. setText
                                // fires the TextWatcher, which starts a suggestion search for that
                                // address.
                                addressTextBox.setText(result.getFormattedAddress());
                                locationProgressWheel.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });
                    locator.makeCurrentLocation(gpsHandler);
                } else {
                    UAMessage.showAlert(getActivity(), getLanguageString(
                            UALanguage.UALang.general_alert_no_gps_title), getLanguageString(UALanguage.UALang.general_alert_no_gps_text), getLanguageString(UALanguage.UALang.general_alert_no_gps_button), null);
                }
            }
        });

        // The stored-address button is hidden when all four fields are null, or when all four are
        // empty strings. The house number is not part of this check.
        if(getUserModel().getStreet() == null && getUserModel().getPostalcode() == null && getUserModel().getCity() == null && getUserModel().getCountry() == null) {
            storedAddressLayout.setVisibility(View.GONE);
        } else if(getUserModel().getStreet().equals("") && getUserModel().getPostalcode().equals("") && getUserModel().getCity().equals("") && getUserModel().getCountry().equals("")) {
            storedAddressLayout.setVisibility(View.GONE);
        } else {
            storedAddressLayout.setVisibility(View.VISIBLE);

            UATextView addressButtonHeader = (UATextView) rootView.findViewById(R.id.webshop_address_button_header);
            Fontastic addressButtonArrow = (Fontastic) rootView.findViewById(R.id.webshop_address_button_arrow);
            UATextView addressButtonText = (UATextView) rootView.findViewById(R.id.webshop_address_button_text);

            addressButtonHeader.setText(getLanguageString(UALanguage.UALang.catalog_order_label_homeaddress));
            addressButtonText.setText(getUserModel().getStreet() + " " + getUserModel().getHousenumber() + "\n" + getUserModel().getPostalcode() + " " + getUserModel().getCity() + " " + getUserModel().getCountry());
            addressButtonArrow.setText(getResources().getString(R.string.icon_arrow_right));
        }
        storedAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v){
                // Fields are joined with spaces into one free-text query and geocoded.
                String storedAddress = getUserModel().getStreet() + " " + getUserModel().getHousenumber() + " " + getUserModel().getPostalcode() + " " + getUserModel().getCity() + " " + getUserModel().getCountry();

                Handler locationHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(final Message msg) {
                        List<UAAddress> tempAddresses = (List<UAAddress>)msg.obj;
                        ArrayList<UAAddress> filteredResults = parseAddressResults(tempAddresses);

                        // The first filtered match is used directly. If nothing matches, nothing
                        // happens.
                        if(filteredResults.size() > 0){
                            suggestions.clear();

                            uaAddresses = new ArrayList<>();
                            for (UAAddress result : filteredResults){
                                uaAddresses.add(result);
                            }

                            requestDataAndGoNext(uaAddresses.get(0), true);
                        }

                        return false;
                    }
                });
                // Runs the geocoding lookup with the stored-address handler; the result arrives in
                // handleMessage above.
                new AddressFromPartialStringTask(getActivity(), locationHandler, null).execute(storedAddress.toString());
            }
        });
    }

    private synchronized void handleSuggestions() {
        addressTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Text is trimmed, so whitespace alone counts as empty and resets the view.
                String searchString = s.toString().trim();

                if (searchString.length() == 0) {
                    if (delayedAction != null) {
                        // Drops a search runnable that has not run yet, so clearing the box does
                        // not later show stale suggestions.
                        locationHandler.removeCallbacks(delayedAction);
                    }
                    initEmptyTextView();
                } else {
                    final String partial = s.toString().trim();
                    if (delayedAction != null) {
                        locationHandler.removeCallbacks(delayedAction);
                    }
                    delayedAction = new Runnable() {
                        @Override
                        public void run() {
                            handleSearch(partial);
                        }
                    };
                    // post has no delay. The runnable runs on the next turn of the main looper, so
                    // removeCallbacks only catches one that has not run yet.
                    locationHandler.post(delayedAction);
                }
            }
        });
    }

    /**
     * Returns the screen to its starting state: no suggestions, GPS button shown, stored-address
     * button shown by the same rule as in setGpsSearchButton.
     */
    private void initEmptyTextView() {
        noResultText.setVisibility(View.GONE);
        suggestions.clear();
        // The cleared adapter is attached again.
        suggestionList.setAdapter(suggestions);
        suggestionList.setVisibility(View.GONE);
        locationButtonLayout.setVisibility(View.VISIBLE);
        locationProgressWheel.setVisibility(View.GONE);

        if(getUserModel().getStreet() == null && getUserModel().getPostalcode() == null && getUserModel().getCity() == null && getUserModel().getCountry() == null) {
            storedAddressLayout.setVisibility(View.GONE);
        } else if(getUserModel().getStreet().equals("") && getUserModel().getPostalcode().equals("") && getUserModel().getCity().equals("") && getUserModel().getCountry().equals("")) {
            storedAddressLayout.setVisibility(View.GONE);
        } else {
            storedAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the list area and hides both buttons, then hides results until the geocoder answers.
     * It cancels any previous task and starts a new one with a fresh result handler.
     */
    private synchronized void handleSearch(final String partial) {
        suggestionList.setVisibility(View.VISIBLE);
        storedAddressLayout.setVisibility(View.GONE);
        locationButtonLayout.setVisibility(View.GONE);

        // The locationHandler field is replaced with this result handler.
        locationHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                List<UAAddress> tempAddresses = (List<UAAddress>) msg.obj;
                uaAddresses = new ArrayList<>();
                locationProgressWheel.setVisibility(View.GONE);

                // A non-empty result can still filter down to nothing. Example: 2 addresses both
                // lacking a postal code produce 0 results, which shows the no-results text.
                if (!tempAddresses.isEmpty()) {
                    ArrayList<UAAddress> filteredResults = parseAddressResults(tempAddresses);

                    if(filteredResults.size() == 0){
                        noResultText.setVisibility(View.VISIBLE);
                        suggestionList.setAdapter(null);
                        cardHeaderView.setVisibility(View.GONE);
                        cardFooterView.setVisibility(View.GONE);
                    } else if(filteredResults.size() > 0) {
                        suggestionList.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);

                        suggestions.clear();
                        for (UAAddress result : filteredResults) {
                            // Copied into uaAddresses so click positions map onto the same
                            // addresses the adapter shows.
                            uaAddresses.add(result);
                        }

                        // setAdapter builds a new adapter, which becomes the suggestions field.
                        setAdapter(filteredResults);

                        cardHeaderView.setVisibility(View.VISIBLE);
                        cardFooterView.setVisibility(View.VISIBLE);
                    }
                } else {
                    suggestions.clear();
                    suggestionList.setAdapter(null);
                    suggestionList.setVisibility(View.GONE);
                    locationButtonLayout.setVisibility(View.GONE);
                    cardHeaderView.setVisibility(View.GONE);
                    cardFooterView.setVisibility(View.GONE);

                    noResultText.setVisibility(View.VISIBLE);
                }

                // If the user cleared the box while the lookup ran, the late result is discarded
                // and the empty state is restored.
                if(addressTextBox.getText().toString().length() == 0){
                    initEmptyTextView();
                }

                return false;
            }
        });
        // Everything stays hidden until the result handler decides what to show.
        suggestionList.setVisibility(View.GONE);
        cardHeaderView.setVisibility(View.GONE);
        cardFooterView.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);

        if (addressSearchTask != null) {
            addressSearchTask.cancel(true);
        }
        addressSearchTask = new AddressFromPartialStringTask(getActivity(), locationHandler, null);
        addressSearchTask.execute(partial.toString());
    }

    private void setAddressTextBox() {
        noResultText.setText(getLanguageString(UALanguage.UALang.catalog_order_search_alert_noresults));
        noResultText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        addressTextBox.setHint(getLanguageString(UALanguage.UALang.catalog_order_label_location));
        changeEdgeEffectLollipop(getActivity(), suggestionList);

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int selectIndex, long arg3) {
                // Position 0 is the card header, so list positions are shifted by one
                if (selectIndex - 1 < 0 || selectIndex - 1 >= uaAddresses.size()) {
                    return;
                }
                // setText also fires the TextWatcher, starting a search, while
                // requestDataAndGoNext loads the catalog for the chosen address.
                addressTextBox.setText(uaAddresses.get(selectIndex - 1).getFormattedAddress());
                requestDataAndGoNext(uaAddresses.get(selectIndex - 1), true);
                suggestions.clear();
            }
        });

        locationProgressWheel.setBarColor(getColorSchemeModel().getButtDefaultBG());

        // Header and footer are added before the first setAdapter call; older ListView versions
        // require this order.
        suggestionList.addHeaderView(this.cardHeaderView);
        suggestionList.addFooterView(this.cardFooterView);
        // The first adapter wraps the still-empty uaAddresses, so suggestions is non-null from
        // here on.
        setAdapter(this.uaAddresses);

        clearIcon.setTextColor(getResources().getColor(R.color.dark_grey));
        clearIcon.setTextSize(25);

        // ACTION_DOWN clears the text, which runs the watcher's empty branch, and shrinks the
        // icon. ACTION_UP restores size 25. Returning true consumes every touch event.
        clearIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    addressTextBox.setText("");
                    clearIcon.setTextSize(20);
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                    clearIcon.setTextSize(25);
                }

                return true;
            }
        });
    }

    /**
     * Each call creates a new adapter and replaces the suggestions field, so later clear() calls
     * act on the newest one.
     */
    private void setAdapter(final List<UAAddress> addresses) {
        suggestions = new UAAdapterWebshopLocationSearch(context, R.layout.webshop_location_suggestions_item, addresses);
        suggestionList.setAdapter(suggestions);
    }

    /**
     * Keeps only addresses with both a postal code and a formatted address: the postcode is sent
     * to the API and the formatted address fills the text box.
     */
    private ArrayList<UAAddress> parseAddressResults(List<UAAddress> addresses){
        ArrayList<UAAddress> result = new ArrayList<>();
        for(UAAddress address : addresses){
            if(address.getPostalCode() != null && address.getFormattedAddress() != null) {
                result.add(address);
            }
        }
        return result;
    }

    /**
     * Confirming the dialog pops the back stack, leaving this unit.
     */
    private void generalAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getLanguageString(UALanguage.UALang.general_alert_title));
        builder.setMessage(getLanguageString(UALanguage.UALang.general_alert_text));
        builder.setPositiveButton(getLanguageString(UALanguage.UALang.general_alert_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getFragmentManager().popBackStack();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * A null address sends no request. The handler runs when the API answers, and navigation
     * happens only on a parsed success when goNext is true.
     */
    private void requestDataAndGoNext(final UAAddress address, final boolean goNext) {
        Handler productDataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 1 means success and 0 means an ApiError; any other value is ignored.
                if (msg.arg1 == 1) {
                    UAModelShoppingCart cart = UAModelShoppingCart.getInstance(getActivity(), getUnitModel().getUid());
                    // The shipping address is stored before parsing, so it is kept even if the
                    // response lacks data.shop.
                    cart.setShippingAddress(address);

                    JSONObject obj = (JSONObject) msg.obj;
                    boolean success = true;

                    try {
                        // A missing data or shop object throws JSONException, which shows the
                        // general alert and skips navigation.
                        JSONObject data = obj.getJSONObject(DATA_TAG);
                        JSONObject shopData = data.getJSONObject(SHOP_TAG);

                        UALogger.log(TAG, "shop data 2: " + shopData.toString());

                        shopModel.setShopdata(shopData);
                        // The whole response is kept; reRoute parses it again later.
                        shopModel.setData(obj);
                    } catch (JSONException e) {
                        success = false;
                        UALogger.logException(TAG, e);
                        generalAlert();
                    }

                    if (success) {
                        CatalogDataHandler dataParser = new CatalogDataHandler(obj);
                        ArrayList<UAModelElement> elements = dataParser.getTopLevelElements();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("elements", elements);

                        if(goNext){
                            // Out-of-stock items are removed from the cart before the new catalog
                            // opens.
                            shoppingCart.clearOutOfStocks();
                            UAFragWebshopElements fragment = new UAFragWebshopElements();
                            navigateTo(fragment, bundle, true, true);
                        }
                    }
                } else if (msg.arg1 == 0) {
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;

                    // The error's key is looked up as a language string for the alert text.
                    UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.general_alert_title), getLanguageString(error.getKey()), getLanguageString(UALanguage.UALang.general_alert_button_ok), null);
                }

                return false;
            }
        });

        if(address != null) {
            JSONObject locationObj = new JSONObject();
            try {
                // If the put fails, the exception is logged and the request still goes out.
                locationObj.put("postcode", address.getPostalCode());
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }

            // URL is the base API URL, then the products path, then the unit uid.
            String url = getString(R.string.base_api_url) + getString(R.string.webshop_products_api_url) + getUnitModel().getUid();

            UALogger.log(TAG, "shop data 1: " + url);
            UALogger.log(TAG, "shop data 1 POST: " + locationObj.toString());

            ApiRequest.makeRequestForResponse(true, url, getActivity(), locationObj, "basic", productDataHandler);
        }
    }

    @Override
    public void onPause() {
        // The menu listener registered in onResume is removed here.
        super.onPause();
        ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(addressTextBox != null){
            // Clearing the box fires the watcher's empty branch, so every return to this unit
            // starts from the empty state.
            addressTextBox.setText("");
        }

        // On a menu press, the handler hides the keyboard, removes itself and lets navigation
        // update the menu state. It is registered again on the next resume.
        Handler menuClickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideSoftKeyboard();
                ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
                ((Template)getActivity()).getUaNavigation().handleMenuState();
            }
        };
        ((Template)getActivity()).getUaNavigation().registerMenuPressedListener(menuClickHandler);
    }
}
