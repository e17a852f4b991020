/*
 * Shows the client card activation screen, where the user enters a client code that is sent with
 * the device id to a migrate-user API. onCreate reads the fragment arguments and picks the client
 * card model. onCreateView inflates the layout, binds the views and calls initUnit, which either
 * leaves the screen for an already activated user or fills in texts, logo and listeners.
 * Activation starts from the button or the keyboard's Go action and shows a progress dialog. On a
 * successful reply it stores the returned user, requests a vouchers-and-deals refresh and then
 * calls initUnit again, which now takes the activated path.
 */
package com.obbetix.units.clientcard;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.squareup.picasso.Picasso;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UAProgressDialog;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiRequest.ApiError;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UAModel;
import com.obbetix.model.UserModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragGenericRetrieveClientcode;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragClientcardActivation extends Unit {

    /**
     * Key of the boolean in the API reply that must be true before the returned user is stored.
     */
    public static final String JSON_SUCCESS = "success";
    /**
     * Keys of the JSON body sent to the migrate-user endpoint.
     */
    public static final String DEVICE_UID = "device_uid";
    public static final String CLIENTCODE = "clientcode";
    private static final String TAG = UAFragClientcardActivation.class.getName();

    private UAProgressDialog progDialog;
    /**
     * Holds the dialog returned by show() so the reply handler can dismiss it once the request
     * finishes.
     */
    private ProgressDialog pDialog;

    @InjectView(R.id.cca_code) UAEditText activationCode;
    @InjectView(R.id.cca_retrieve_clientcode) UATextView cca_retrieve_clientcode;
    @InjectView(R.id.cca_btn_activate) UAButton activateButton;
    @InjectView(R.id.cca_tv_text) UATextView cca_tv_text;

    /**
     * Fragment arguments, kept so that initUnit can later look for the "UAFragHome:userRegister"
     * key.
     */
    private Bundle mBundle;
    /**
     * Its uid is sent with the vouchers-and-deals refresh after a successful activation.
     */
    private UAModelClientcard clientCardModel;
    /**
     * Set only on initUnit's not-activated branch, which runs before the activate controls can be
     * used.
     */
    private UserVouchersAndDeals userVnD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read first because setUnitModel looks up the model in mBundle.
        mBundle = getArguments();
        setUnitModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.cc_code_activate, container, false);
        // Views must be bound before initUnit uses the injected fields. progDialog must also exist
        // before any activate() call shows it.
        ButterKnife.inject(this, rootView);
        setNavigationParams();
        progDialog=UAProgressDialog.init(getActivity(), null);
        initUnit();
        return rootView;
    }

    @OnClick({R.id.cca_btn_activate, R.id.cca_retrieve_clientcode})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cca_btn_activate:
                // In demo mode no request is sent and a notice is shown instead.
                if(!isDemo()) {
                    activate();
                } else {
                    showDemoUnsupportedMessage();
                }
                break;
            case R.id.cca_retrieve_clientcode:
                navigateTo(new UAFragGenericRetrieveClientcode(), null, true, true);
                break;
        }
    }

    @Override
    protected void initUnit() {
        // initUnit also runs after a successful activation, so this branch is how the screen
        // leaves. If the screen was opened with the userRegister flag it goes back; otherwise it
        // is replaced by the registered screen.
        if(getUserModel().getActivated()) {
            if (mBundle != null && mBundle.containsKey("UAFragHome:userRegister")) {
                backPressed();
            } else {
                navigateWithNewPrimary(new UAFragClientcardRegistered(), null, false);
            }
        } else {
            setBackgroundColour(Color.WHITE);
            setUnitTitle(getLanguageString(UALang.clientcard_activate_title));
            userVnD = UserVouchersAndDeals.getInstance(getActivity());
            setViewTitle();
            setClientCodeView();
            setActivateButton();
            setLogo();
            setRetrieveClientcode();
            ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
                @Override
                public void doBack() {
                    backPressed();
                }
            });
        }
    }

    private void setRetrieveClientcode() {
        cca_retrieve_clientcode.setText(getLanguageString(UALang.settings_account_label_resendcode));
        cca_retrieve_clientcode.setTextColor(Color.BLUE);
    }

    private void setViewTitle() {
        cca_tv_text.setText(getLanguageString(UALang.clientcard_label_retrieve));
    }

    private void setClientCodeView()
    {
        activationCode.setHint(getLanguageString(UALang.clientcard_label_code));
        activationCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action triggers activation. Other actions return false, so the
                // default editor handling still applies.
                if(actionId == EditorInfo.IME_ACTION_GO){
                    activate();
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setLogo()
    {
        ImageView headerLogo = (ImageView) rootView.findViewById(R.id.cca_header_image);
        // resize plus centerInside scales the logo to fit inside 800x800 and keeps its aspect
        // ratio. For example, a 1600x400 image becomes 800x200.
        Picasso
                .with(getActivity())
                .load(getResourcesModel().getLogoUrl())
                .resize(800, 800)
                .centerInside()
                .into(headerLogo);
        LinearLayout logoWrapper = (LinearLayout) rootView.findViewById(R.id.cca_header_wrapper);
        logoWrapper.setBackgroundColor(getColorSchemeModel().getLogoBGColour());
    }

    private void setActivateButton()
    {
        activateButton.setText(getLanguageString(UALang.clientcard_button_activate));
    }

    private void activate()
    {
        // Only an empty field is rejected, so whitespace-only codes are still sent. No dialog or
        // request happens in the empty case.
        if(activationCode.getText().toString().isEmpty())
        {
            UAMessage.showAlert(
                    getActivity(),
                    getLanguageString(UALang.clientcard_alert_clientcode_invalid_title),
                    getLanguageString(UALang.clientcard_alert_inputmissing_clientcode_text),
                    getLanguageString(UALang.clientcard_alert_inputmissing_button_ok),
                    null
            );
        } else {
            pDialog=progDialog.show();
            migrateUser();
        }
    }

    private void migrateUser()
    {
        // The no-argument Handler binds to the current thread's looper, so replies are handled on
        // the thread that called activate. arg1 selects the case: 1 is a JSON reply, 0 is an
        // ApiError, and anything else gets the generic error.
        Handler activatorHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                if(msg.arg1==1) {
                    JSONObject obj = (JSONObject)msg.obj;
                    try {
                        // The "user" object is read before success is checked, so a reply without
                        // it throws and is only logged. A reply with success false shows nothing.
                        JSONObject userObj = obj.getJSONObject("user");
                        if(obj.getBoolean(JSON_SUCCESS)) {
                            UALogger.log(TAG, "User: " + userObj.toString(), UALogger.DEBUG);
                            // setUser returns false when the user could not be stored, and that
                            // case shows a failure snackbar.
                            if(UAUserRequest.setUser(getActivity(), userObj)) {

                                // Ignores the refresh result and re-runs initUnit, which now sees
                                // the activated user and navigates away.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                            initUnit();
                                    }
                                };
                                userVnD.requestServerUpdate(handler, UserModel.getInstance(getActivity()).getUserUid(), clientCardModel.getUid());
                            } else {
                                UAMessage.showErrorSnackbar(
                                        getActivity(),
                                        getLanguageString(UALang.clientcard_qr_alert_fail_title),
                                        SnackbarDuration.LENGTH_LONG.getDuration()
                                );
                            }

                        }
                    } catch(JSONException exc) {
                        UALogger.logException(TAG, exc);
                    }
                } else if(msg.arg1==0) {
                    //Error on API
                    ApiError error = (ApiError)msg.obj;
                        UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.general_alert_errorserver_title),
                            (error.getKey() == null) ?
                                    getLanguageString(UALang.general_alert_errorserver_text) :
                                    getLanguageString(error.getKey()),
                            getLanguageString(UALang.general_alert_errorserver_button_ok),
                            null
                    );
                } else {
                    UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.general_alert_errorserver_title),
                            getLanguageString(UALang.general_alert_errorserver_text),
                            getLanguageString(UALang.general_alert_errorserver_button_ok),
                            null
                    );
                }
                // Reached on every branch, including after a caught JSONException, so the progress
                // dialog always closes once a reply arrives.
                pDialog.dismiss();
            }
        };

        // Builds a body such as {"clientcode": "<entered text>", "device_uid": "<device id>"}. If
        // put fails, the error is only logged and the request is still sent.
        JSONObject userJson = new JSONObject();
        try {
            userJson.put(CLIENTCODE, activationCode.getText().toString());
            userJson.put(DEVICE_UID, UAModel.getInstance(getActivity()).getDeviceUid());
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        // The endpoint is the base API URL string resource with the migrate-user path resource
        // appended.
        String url = getResources().getString(R.string.base_api_url)+getResources().getString(R.string.migrate_user_url);
        // The reply is delivered to activatorHandler.
        ApiRequest.makeRequestForResponse(false, url, getActivity(), userJson, "basic", activatorHandler);
    }

    private void setUnitModel() {
        // A model passed in the arguments takes precedence. If the parcelable has the wrong type,
        // an error is logged and the screen goes back.
        if (mBundle.containsKey("UAFragClientcard:model")
                && mBundle.getParcelable("UAFragClientcard:model") != null) {
            Parcelable ccModel = mBundle.getParcelable("UAFragClientcard:model");
            if(ccModel instanceof UAModelClientcard) {
                clientCardModel = (UAModelClientcard)mBundle.getParcelable("UAFragClientcard:model");
            } else {
                UALogger.log(TAG, "Trying to jump to clientcard with no/incorrect unit model", UALogger.ERROR);
                backPressed();
            }
        } else {
            // Without an argument, the unit's own model is used. If it is not a client card model,
            // the cast throws and the model is looked up by type "clientcard" instead.
            try {
                clientCardModel = (UAModelClientcard) getUnitModel();
            } catch (ClassCastException cce) {
                clientCardModel = (UAModelClientcard) getUnitModelManager().getUnitModelByType("clientcard");
            }
        }
    }

}
