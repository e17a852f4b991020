/*
 * Collects the first name, last name and email of a deal buyer, prefilled from the user model, and
 * registers that user. register passes no form data to UAUserRequest.register, so it first writes
 * the trimmed input into the user model. It then calls the request and handles the reply in a
 * Handler. A success reply that setUser accepts goes back to the home unit. Any other reply shows
 * a server error alert, using the error key's text when one is available.
 */
package com.obbetix.units.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.units.Unit;

import org.json.JSONObject;

/**
 * Registration form for a user without an account who buys a home deal (apps without a client card unit).
 * Registers the user, then goes back to the home unit, which goes on with the purchase.
 */
public class UAFragHomeDealUserForm extends Unit {

    /**
     * These three views are found in onCreateView before initUnit runs, because both initUnit and
     * register read them.
     */
    private EditText firstname;
    private EditText lastname;
    private EditText email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_deal_user_form, container, false);
        firstname = (EditText) rootView.findViewById(R.id.home_form_firstname);
        lastname = (EditText) rootView.findViewById(R.id.home_form_lastname);
        email = (EditText) rootView.findViewById(R.id.home_form_email);
        setNavigationParams();
        initUnit();
        return rootView;
    }

    @Override
    protected void initUnit() {
        // The title is set only when a unit model exists; otherwise the screen keeps its previous
        // title.
        if (getUnitModel() != null) {
            setUnitTitle(getUnitModel().getName());
        }
        ((TextView) rootView.findViewById(R.id.home_form_firstname_tag)).setText(getLanguageString(UALang.settings_account_label_firstname_title));
        ((TextView) rootView.findViewById(R.id.home_form_lastname_tag)).setText(getLanguageString(UALang.settings_account_label_lastname_title));
        ((TextView) rootView.findViewById(R.id.home_form_email_tag)).setText(getLanguageString(UALang.settings_account_label_email_title));
        // The fields are prefilled with whatever the user model already holds.
        firstname.setText(getUserModel().getFirstname());
        lastname.setText(getUserModel().getLastname());
        email.setText(getUserModel().getEmail());

        TextView registerButton = (TextView) rootView.findViewById(R.id.home_form_register_btn);
        registerButton.setText(getLanguageString(UALang.home_register_button));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Store the entered details in the user model and register the user;
     * once activated, back to the home unit where the purchase goes on.
     */
    private void register() {
        // The model must hold the new values before register is called, since that call is given
        // only the activity and the handler.
        getUserModel().setFirstname(firstname.getText().toString().trim());
        getUserModel().setLastname(lastname.getText().toString().trim());
        getUserModel().setEmail(email.getText().toString().trim());
        hideSoftKeyboard();

        // Handler() binds to the looper of the thread that creates it, which is the calling UI
        // thread here, so the reply is handled on that thread.
        UAUserRequest.register(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both conditions are needed. If arg1 is 1 but setUser returns false, control
                // falls to the error branch, where error is null and the generic text is shown.
                if (msg.arg1 == 1 && UAUserRequest.setUser(getActivity(), (JSONObject) msg.obj)) {
                    backPressed();
                } else {
                    // Only arg1 0 is treated as carrying an ApiError in obj; any other value gives
                    // a null error.
                    ApiRequest.ApiError error = msg.arg1 == 0 ? (ApiRequest.ApiError) msg.obj : null;
                    // The error key is used only when it is non-null and not the literal "null";
                    // otherwise the generic server error text is shown.
                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALang.general_alert_errorserver_title),
                            (error != null && error.getKey() != null && !error.getKey().equals("null")) ?
                                    getLanguageString(error.getKey()) : getLanguageString(UALang.general_alert_errorserver_text),
                            getLanguageString(UALang.general_alert_errorserver_button_ok),
                            null);
                }
            }
        });
    }
}
