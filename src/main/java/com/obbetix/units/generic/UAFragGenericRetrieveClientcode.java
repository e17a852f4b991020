/*
 * A unit that collects an email address and posts it to the retrieve_clientcode endpoint for this
 * instance. The address is checked against Android's email pattern when the button is tapped or
 * the keyboard's Go action is used. Invalid input shows an error alert. The reply arrives on a
 * Handler: a success flag of true shows a confirmation whose dismissal navigates back, while a
 * failure reply or a server error shows the shared popups. onCreateView must inflate and inject
 * the views before initUnit fills in the logo, the texts and the listeners.
 */
package com.obbetix.units.generic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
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

import com.squareup.picasso.Picasso;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Template retrieve clientcode unit.
 */
public class UAFragGenericRetrieveClientcode extends Unit {
    private static final String TAG = UAFragGenericRetrieveClientcode.class.getName();

    /**
     * The body is a one-field object that holds the trimmed input under this key.
     */
    private static final String JSON_EMAIL_TAG = "email";

    // INJECT
    @InjectView(R.id.gccr_header_image) ImageView logoView;
    /**
     * These fields are package-private so the generated injector can assign them. They are null
     * again after reset.
     */
    @InjectView(R.id.gccr_header_wrapper) LinearLayout logoWrapper;
    @InjectView(R.id.gccr_tv_text) UATextView titleView;
    @InjectView(R.id.gccr_code) UAEditText clientcodeEditView;
    @InjectView(R.id.gccr_btn_retrieve) UAButton retrieveBtnView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.generic_retrieve_clientcode, container, false);
        setNavigationParams();
        ButterKnife.inject(this, rootView);

        // Runs after injection, because every setter in initUnit dereferences the injected fields.
        initUnit();

        return rootView;
    }

    @Override
    protected void initUnit() {
        setUnitTitle(getLanguageString(UALanguage.UALang.settings_account_title_retrieve));
        setLogo();
        setTitle();
        setEditView();
        setButtonView();
    }

    @OnClick(R.id.gccr_btn_retrieve)
    public void onClick(View view) {
        // Only the retrieve button is handled. Any other id falls through and does nothing.
        switch(view.getId()) {
            case R.id.gccr_btn_retrieve:
                if(isValidEmail()) {
                    makeRequest();
                } else {
                    invalidEmail();
                }
                break;
        }
    }

    private void setLogo() {
        // When offline, the bundled logo replaces the configured URL. Either image is scaled to
        // fit within 800x800 without cropping.
        if(UANetwork.isAvailable(getActivity())) {
            Picasso.with(getActivity())
                    .load(getResourcesModel().getLogoUrl())
                    .resize(800, 800)
                    .centerInside()
                    .into(logoView);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.logo)
                    .resize(800, 800)
                    .centerInside()
                    .into(logoView);
        }

        logoWrapper.setBackgroundColor(getColorSchemeModel().getLogoBGColour());
    }

    private void setTitle() {
        titleView.setText(getLanguageString(UALanguage.UALang.settings_account_label_retrieve));
    }

    private void setEditView() {
        clientcodeEditView.setHint(getLanguageString(UALanguage.UALang.settings_account_placeholder_retrieve));
        clientcodeEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is consumed. Other actions return false, so the default
                // editor handling still runs.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    if(isValidEmail()) {
                        makeRequest();
                    } else {
                        invalidEmail();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setButtonView() {
        retrieveBtnView.setText(getLanguageString(UALanguage.UALang.settings_account_button_retrieve));
    }

    private boolean isValidEmail() {
        // Spaces around the input are trimmed, so padded input still passes. An empty field fails
        // before the pattern is checked.
        String enteredEmail = clientcodeEditView.getText().toString().trim();

        return !enteredEmail.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches();
    }

    private void makeRequest() {
        JSONObject jsonRequest = new JSONObject();
        // The same trimmed text that isValidEmail checked is sent. A JSONException is only logged,
        // and the request then goes out with an empty body.
        try {
            jsonRequest.put(JSON_EMAIL_TAG, clientcodeEditView.getText().toString().trim());
        } catch(JSONException je) {
            UALogger.logException(TAG, je);
        }

        // The base API URL, the retrieve path and the instance uid are joined here with no
        // separator added.
        String url = getString(R.string.base_api_url) + getString(R.string.retrieve_clientcode) + getUAModel().getInstanceUid();
        // arg1 carries the outcome. A value of 1 means success with a JSONObject in obj, 0 means
        // an unsuccessful reply whose obj is passed to the popup, and anything else is a server
        // error.
        ApiRequest.makeRequestForResponse(true, url, getActivity(), jsonRequest, "basic", new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.arg1 == 1){ // Success
                    JSONObject response = (JSONObject) msg.obj;
                    try {
                        // getBoolean throws when the key is missing or not a boolean; that case is
                        // only logged. A false flag shows nothing at all.
                        if(response.getBoolean("success")) {
                            // Show alert
                            UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.settings_account_alert_resend_title),
                                    getLanguageString(UALanguage.UALang.settings_account_alert_resend_text),
                                    getLanguageString(UALanguage.UALang.settings_account_alert_resend_ok),
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg)
                                        {
                                            super.handleMessage(msg);
                                            // Dismissing the confirmation leaves this unit.
                                            backPressed();
                                        }
                                    }
                            );
                        }
                    } catch(JSONException je) {
                        UALogger.logException(TAG, je);
                    }
                }else if(msg.arg1 == 0){
                    ApiRequest.noSuccessRequestPopup(getActivity(), msg.obj);
                }else{
                    ApiRequest.serverErrorPopup(getActivity());
                }
            }
        });
    }

    private void invalidEmail() {
        // With a null handler, the alert simply closes and nothing follows.
        UAMessage.showAlert(getActivity(),
                getLanguageString(UALanguage.UALang.general_alert_errorserver_title),
                getLanguageString(UALanguage.UALang.clientcard_alert_email_invalid),
                getLanguageString(UALanguage.UALang.clientcard_alert_inputmissing_button_ok),
                null);
    }
}
