/*
 * Shows a screen where the user types an email address and asks the server to send the client code
 * for this app instance. A menu item and the keyboard's Go action both run the same path: check
 * the trimmed text against the platform email pattern, then either show an "invalid email" alert
 * or post {"email": ...} through ApiRequest. The text watcher enables the menu item once the field
 * holds more than four characters. onCreateView must inject the views before initUnit, which
 * styles them. The response handler shows a success alert and leaves the screen once that alert is
 * dismissed; other outcomes get error popups.
 */
package com.obbetix.units.appsettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragAppsettingsRetrieveClientcode extends Unit {
    /**
     * Log entries from this class are tagged with UAFragAppsettingsActivateAccount's class name.
     */
    private static final String TAG = UAFragAppsettingsActivateAccount.class.getName();
    /**
     * Key under which the trimmed email is sent in the request body.
     */
    private static final String JSON_EMAIL_TAG = "email";

    @InjectView(R.id.settingsActAcc_email_tag) UATextView titleView;
    @InjectView(R.id.settingsActAcc_email) UAEditText emailView;

    /**
     * Stays null until onCreateOptionsMenu runs, which is after the view and its text watcher are
     * set up, so the watcher checks for null.
     */
    private MenuItem retrieveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_retrieve_clientcode, container, false);
        setNavigationParams();
        setHasOptionsMenu(true);
        // Must run before initUnit, because setTitle and setEditView dereference titleView and
        // emailView.
        ButterKnife.inject(this, rootView);
        initUnit();
        return rootView;
    }

    @Override
    protected void initUnit() {
        setUnitTitle(getLanguageString(UALanguage.UALang.settings_account_title_retrieve));
        setTitle();
        setEditView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is the value onOptionsItemSelected matches; the item starts disabled and
        // greyed until the watcher sees enough text.
        retrieveButton = menu.add(0, 1, 0, getUALanguage().getString(UALanguage.UALang.list_button_map_title));
        retrieveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        retrieveButton.setEnabled(false);
        retrieveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct), false));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();
        // Only item 1 is consumed here, and true is returned for it whether or not the email is
        // valid; every other item goes to the superclass.
        if (idItem == 1) {
            if (isValidEmail()) {
                makeRequest();
            } else {
                invalidEmail();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setTitle() {
        titleView.setText(getLanguageString(UALanguage.UALang.settings_account_label_retrieve));
        titleView.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
    }

    private void setEditView() {
        emailView.setHint(getLanguageString(UALanguage.UALang.settings_account_placeholder_retrieve));
        emailView.setHint(getLanguageString(UALanguage.UALang.settings_account_label_email_subtitle));
        emailView.setTextColor(getActivity().getResources().getColor(R.color.ua_secondary));
        emailView.setEnabled(true);
        emailView.requestFocus();
        emailView.setImeOptions(EditorInfo.IME_ACTION_GO);

        // For each edit beforeTextChanged runs first and afterTextChanged last, so the button's
        // final state always comes from the whole text length in afterTextChanged.
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A text change can arrive before the options menu exists; with no button there is
                // nothing to update.
                if (retrieveButton == null) {
                    return;
                }
                if (start > 4) {
                    retrieveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct)));
                    retrieveButton.setEnabled(true);
                } else {
                    retrieveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct), false));
                    retrieveButton.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (retrieveButton == null) {
                    return;
                }
                if (editable.length() > 4) {
                    retrieveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct)));
                    retrieveButton.setEnabled(true);
                } else {
                    retrieveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_correct), false));
                    retrieveButton.setEnabled(false);
                }
            }
        });

        emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action is consumed; any other editor action returns false so the
                // framework handles it as usual.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (isValidEmail()) {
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

    private boolean isValidEmail() {
        String email = emailView.getText().toString().trim();
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void makeRequest() {
        JSONObject json = new JSONObject();
        // If put fails, the exception is only logged and the request is still sent with whatever
        // the object holds.
        try {
            json.put(JSON_EMAIL_TAG, emailView.getText().toString().trim());
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        // The endpoint is the base URL, then the retrieve path, then this instance's uid, joined
        // with no separator added here.
        String uri = getString(R.string.base_api_url) + getString(R.string.retrieve_clientcode) + getUAModel().getInstanceUid();
        ApiRequest.makeRequestForResponse(true, uri, getActivity(), json, "basic", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 selects the outcome: 1 means msg.obj is the parsed JSON response, 0 hands
                // msg.obj to the "no success" popup, and any other value shows the generic server
                // error popup.
                if (msg.arg1 == 1) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        // A false "success" shows nothing. A missing "success" key throws
                        // JSONException, which is logged.
                        if (obj.getBoolean("success")) {
                            // The screen is left only after the user closes the confirmation
                            // alert: the dismiss listener hides the keyboard first and then
                            // navigates back.
                            UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.settings_account_alert_resend_title), getLanguageString(UALanguage.UALang.settings_account_alert_resend_text), getLanguageString(UALanguage.UALang.settings_account_alert_resend_ok), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hideSoftKeyboard();
                                    backPressed();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
                } else if (msg.arg1 == 0) {
                    ApiRequest.noSuccessRequestPopup(getActivity(), msg.obj);
                } else {
                    ApiRequest.serverErrorPopup(getActivity());
                }
            }
        });
    }

    private void invalidEmail() {
        // Uses the server-error title with the invalid-email message; no request is sent in this
        // case.
        UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.general_alert_errorserver_title), getLanguageString(UALanguage.UALang.clientcard_alert_email_invalid), getLanguageString(UALanguage.UALang.clientcard_alert_inputmissing_button_ok), null);
    }
}
