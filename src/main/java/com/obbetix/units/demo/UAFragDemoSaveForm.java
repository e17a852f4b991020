/*
 * A fragment unit that lets a demo user sign up with an email and password, then shows a
 * confirmation screen in the same layout. onCreateView inflates the layout, binds the views, opens
 * the "demo" preferences and calls initUnit, which sets the localized texts and puts the button
 * into sign-up mode. Every button click goes through submit, which dispatches on buttonAction. In
 * sign-up mode, setSignupButton validates the fields, and if they pass, registerDemoApp posts the
 * credentials to the API. The response handler then either swaps the form into confirmation mode
 * or shows an alert. In confirmation mode the same button runs the back-press handling.
 */
package com.obbetix.units.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiRequest.ApiError;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragDemoSaveForm extends Unit
{    private static final String TAG = UAFragDemoSaveForm.class.getName();

    /**
     * Values for buttonAction, compared by submit's string switch; the same button changes meaning
     * depending on which one is set.
     */
    private static final String BTN_SIGNUP = "UAFragDemoSaveForm:SignUp";
    private static final String BTN_CONFIRM = "UAFragDemoSaveForm:Confirm";

    /**
     * Preference key whose stored value is appended to the register URL; the two keys below name
     * the JSON body fields.
     */
    private static final String UID_TAG = "uid";
    private static final String EMAIL_TAG = "email";
    private static final String PASSWORD_TAG = "password";

    /**
     * Filled by the generated injector in onCreateView and nulled by ButterKnife.reset in
     * onDestroyView, so they are null whenever no view exists.
     */
    @InjectView(R.id.demo_save_form_header) UATextView demoSaveHeader;
    @InjectView(R.id.demo_save_form_title) UATextView demoSaveFormTitle;
    @InjectView(R.id.demo_save_form_title_2) UATextView demoSaveFormTitle2;
    @InjectView(R.id.demo_save_form_title_3) UATextView demoSaveFormTitle3;
    @InjectView(R.id.demo_save_form_email) UAEditText demoSaveEmail;
    @InjectView(R.id.demo_save_form_password) UAEditText demoSavePassword;
    @InjectView(R.id.demo_save_form_password_confirm) UAEditText demoSavePasswordConfirm;
    @InjectView(R.id.demo_save_btn) Button demoSaveButton;

    /**
     * Current button mode: BTN_SIGNUP after initUnit and BTN_CONFIRM after a successful
     * registration. It must be set before any click reaches submit, since switching on a null
     * String throws.
     */
    private String buttonAction;

    /**
     * Taken from the inflated root view; used to open preferences and passed to the API request.
     */
    private Context context;
    private SharedPreferences sPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the container only supplies layout parameters.
        rootView = inflater.inflate(R.layout.demo_save_form, container, false);

        setNavigationParams();

        // Binding must come before initUnit, which writes texts into the bound views.
        ButterKnife.inject(this, rootView);
        context = rootView.getContext();

        // Private preference file; registerDemoApp reads the uid from it when building the URL.
        sPref = context.getSharedPreferences("demo", Context.MODE_PRIVATE);

        initUnit();

        return rootView;
    }

    @Override
    protected void initUnit()
    {
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        demoSaveHeader.setText(getLanguageString(UALang.demo_signup_button_label));
        demoSaveFormTitle.setText(getLanguageString(UALang.demo_signup_info_label));
        demoSaveButton.setText(getLanguageString(UALang.demo_signup_button_label));
        demoSaveEmail.setHint(getLanguageString(UALang.demo_signup_field_email_label));
        demoSavePassword.setHint(getLanguageString(UALang.demo_signup_field_password_label));
        demoSavePasswordConfirm.setHint(getLanguageString(UALang.demo_signup_field_password_confirmation_label));

        // A fresh view always starts in sign-up mode, even if an earlier view had reached
        // confirmation.
        buttonAction = BTN_SIGNUP;
    }

    public boolean isValidEmail(CharSequence target)
    {
        // TextUtils.isEmpty also returns true for null, so the matcher only ever sees non-empty
        // text, and the whole text must match the platform email pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void setSignupButton()
    {
        // Checks run in order, and the first one that fails shows its alert and stops. The
        // confirmation field is never tested for emptiness, but an empty confirmation can only
        // equal an empty password, which this check already rejects.
        if(demoSaveEmail.getText().toString().isEmpty() || demoSavePassword.getText().toString().isEmpty())
        {
            UAMessage.showAlert(
                    getActivity(),
                    getLanguageString(UALang.demo_alert_signup_missing_input_title_label),
                    getLanguageString(UALang.demo_alert_signup_missing_input_text_label),
                    getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                    null);
        }
        else if(isValidEmail(demoSaveEmail.getText()))
        {
            // More than 5 means at least six characters: "abcde" is rejected, "abcdef" passes.
            if(demoSavePassword.getText().toString().length() > 5)
            {
                // Exact, case-sensitive comparison of the two entered strings.
                if(demoSavePassword.getText().toString().equals(demoSavePasswordConfirm.getText().toString()))
                {
                    registerDemoApp();
                }
                else
                {
                    UAMessage.showAlert(
                            getActivity(),
                            getResources().getString(R.string.general_alert_noload_title),
                            getLanguageString(UALang.demo_alert_signup_mismatch_password_text_label),
                            getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                            null);
                }
            }
            else
            {
                UAMessage.showAlert(
                        getActivity(),
                        getResources().getString(R.string.general_alert_noload_title),
                        getLanguageString(UALang.demo_alert_signup_incorrect_password_text_label),
                        getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                        null);
            }
        }
        else
        {
            UAMessage.showAlert(
                    getActivity(),
                    getResources().getString(R.string.general_alert_noload_title),
                    getLanguageString(UALang.demo_alert_signup_incorrect_email_text_label),
                    getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                    null);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * The generated injector calls this through its debouncing listener.
     */
    @OnClick(R.id.demo_save_btn) public void submit(View submitButton)
    {
        // There is no default branch, so any other value makes a click do nothing.
        switch (buttonAction)
        {
            case BTN_CONFIRM:
                // Once signed up, the OK button behaves like the back key.
                backPressed();
                break;

            case BTN_SIGNUP:
                setSignupButton();
                break;
        }
    }

    private void showSignupConfirmation()
    {
        // Reuses the form's own views instead of a second layout: the extra texts appear and the
        // inputs are removed from the layout.
        demoSaveFormTitle2.setVisibility(View.VISIBLE);
        demoSaveFormTitle3.setVisibility(View.VISIBLE);

        demoSaveEmail.setVisibility(View.GONE);
        demoSavePassword.setVisibility(View.GONE);
        demoSavePasswordConfirm.setVisibility(View.GONE);

        demoSaveFormTitle.setGravity(Gravity.LEFT);

        demoSaveFormTitle.setText(getLanguageString(UALang.demo_congrats_info1_label));
        demoSaveFormTitle2.setText(getLanguageString(UALang.demo_congrats_info2_label));
        demoSaveFormTitle3.setText(getLanguageString(UALang.demo_congrats_info3_label));

        demoSaveButton.setText(getLanguageString(UALang.demo_ok_button_label));
        demoSaveHeader.setText(getLanguageString(UALang.demo_congrats_title_label));

        // Switching the mode makes the next click leave the screen instead of registering again.
        buttonAction = BTN_CONFIRM;
    }

    private void registerDemoApp()
    {
        // Created on the thread that clicked, so handleMessage runs on that thread's looper and
        // may touch the views.
        Handler registerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                // The response can arrive after the fragment has left its activity or its views
                // were reset (a null demoSaveHeader shows reset ran), so the message is ignored
                // then.
                if(getActivity() == null || demoSaveHeader == null)
                {
                    return false;
                }

                // arg1 of 1 means success; 0 means an API error with an ApiError in obj; any other
                // value is treated as a server error.
                if(msg.arg1 == 1)
                {
                    showSignupConfirmation();
                }
                else if(msg.arg1 == 0)
                {
                    ApiError error = (ApiError) msg.obj;

                    // Exact match on the server's message text; any other wording falls through to
                    // the generic alert.
                    if(error.getErrorMessage().equals("email is taken"))
                    {
                        UAMessage.showAlert(
                                getActivity(),
                                getLanguageString(UALang.demo_alert_signup_existing_email_title_label),
                                getLanguageString(UALang.demo_alert_signup_existing_email_text_label),
                                getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                                null);
                    }
                    else
                    {
                        UAMessage.showAlert(
                                getActivity(),
                                getLanguageString(UALang.general_alert_title),
                                getLanguageString(UALang.general_alert_text),
                                getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                                null);
                    }
                }
                else
                {
                    UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.general_alert_errorserver_title),
                            getLanguageString(UALang.general_alert_errorserver_text),
                            getLanguageString(UALang.demo_alert_signup_missing_input_button_label),
                            null);
                }

                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });

        JSONObject json = new JSONObject();

        // If a put fails, the exception is only logged and the request is still sent with whatever
        // fields were added.
        try
        {
            json.put(EMAIL_TAG, demoSaveEmail.getText().toString());
            json.put(PASSWORD_TAG, demoSavePassword.getText().toString());
        }
        catch (JSONException e)
        {
            UALogger.logException(TAG, e);
        }

        // URL is base + register path + the stored uid, with an empty string when no uid is
        // stored; the handler above receives the result.
        ApiRequest.makeRequestForResponse(false, (getString(R.string.base_api_url) + getString(R.string.register_demo_api_url) + sPref.getString(UID_TAG, "")), context, json, "basic", registerHandler);
    }
}
