/*
 * Launch screen that forwards straight to SplashScreen or, when the app_uid string resource is
 * empty, first runs a demo flow that turns a typed code or a Facebook id into an app uid. A typed
 * code goes through startApp to validateDemoCode; a facebookId launch extra goes through
 * requestDemoApp, which fetches a demo code and then calls validateDemoCode too. The returned uid
 * is registered by updateUAData, whose success calls startApplication to save the demo data and
 * open the splash. Failures show an alert whose handler restores the form; iniPreferences must run
 * before anything that saves.
 */
package com.obbetix.motoport;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTouch;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAModel;
import com.obbetix.model.UAModelHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Demo extends FragmentActivity {
    /**
     * Key of the nested object in the create-demo response that holds demo_code.
     */
    private static final String api_instance_TAG = "instance";
    private static final String TAG = Demo.class.getName();
    private static final String KEY_TAG = "key";
    private static final String SUCCESS_TAG = "success";

    /**
     * Public keys shared with other code: NAME_TAG and CODE_TAG are preference keys, FACEBOOK_ID
     * is the launch extra read by checkFacebookId, and DEMO is both the preferences file name and
     * the key of the demo flag.
     */
    public static final String NAME_TAG = "name";
    private static final String UID_TAG = "uid";
    public static final String CODE_TAG = "code";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String DEMO = "demo";

    /**
     * Filled by ButterKnife.inject in onCreate, so these must not be private and must not be used
     * before that call.
     */
    @InjectView(R.id.demo_title) UATextView titleHeader;
    @InjectView(R.id.demo_title_wrapper) LinearLayout titleWrapper;
    @InjectView(R.id.demo_form_title) UATextView formHeaderText;
    @InjectView(R.id.demo_form_code) UAEditText code;
    @InjectView(R.id.demo_form_separator) UATextView demoFormSeparator;
    @InjectView(R.id.demo_fb_search) UAEditText fbSearchInput;

    @InjectView(R.id.demo_loading_title) UATextView demoLoadingTitle;
    @InjectView(R.id.demo_loading_wrapper) LinearLayout loadingWrapper;
    @InjectView(R.id.demo_loading_info) UATextView demoLoadingInfo;
    @InjectView(R.id.demo_loading_info_url) UATextView demoLoadingInfoUrl;

    @InjectView(R.id.demo_btn_start) Button startApp;
    @InjectView(R.id.demo_btn_wrapper) LinearLayout btnWrapper;

    /**
     * Header text captured by initDemo and put back by hideLoading after an alert.
     */
    private String formHeaderTextNotLoading;
    private InputMethodManager keyBoardHide;
    /**
     * uid starts empty and is filled from the validation response; demoCode starts empty, which
     * validateDemoCode reads as "send the typed text".
     */
    private String uid = "";
    private String name;
    private String demoCode = "";
    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;
    private Intent startIntent;
    /**
     * Non-null only after a facebookId launch extra was seen; startApp then keeps the fetched
     * demoCode instead of overwriting it with the typed text.
     */
    private Bundle facebookBundle;
    private String facebookId;
    /**
     * Static so getDemo can report the mode without an activity instance; it holds the value
     * computed by the latest onCreate.
     */
    private static boolean demo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startIntent = getIntent();
        setContentView(R.layout.demo);
        ButterKnife.inject(this);
        // Preferences must be open before the mode is acted on, since startApplication and
        // initDemo both use sPref or editor.
        iniPreferences();
        demo = isDemo();
        if(!demo) {
            // Non-demo builds leave at once: startApplication saves the flag, opens the splash and
            // finishes this activity without showing the form.
            startApplication();
        } else {
            initDemo();
            // Runs after initDemo, so a Facebook launch switches the freshly filled form straight
            // to the loading panel.
            checkFacebookId();
        }
    }

    /**
     * Click on the start button; it takes the same path as the keyboard Go action.
     */
    @OnClick(R.id.demo_btn_start)
    public void onClick(View view) {
        startApp();
    }

    /**
     * Only IME_ACTION_GO starts validation; the keyboard is then hidden and true is returned so
     * the editor skips its default handling. Other actions, such as Done or Next, return false and
     * get the default.
     */
    @OnEditorAction(R.id.demo_form_code)
    public boolean go(TextView v, int actionId) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO) {
            startApp();
            hideSoftKeyboard(v);
            handled = true;
        }
        return handled;
    }

    /**
     * Opens the Facebook search screen on the touch-down that starts a gesture. Returning true
     * there consumes the event, so the field does not handle it itself; later events of the
     * gesture return false.
     */
    @OnTouch(R.id.demo_fb_search)
    public boolean onTouch(MotionEvent ev) {
        boolean handled = false;
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final Intent intent = new Intent(Demo.this, DemoFacebookSearch.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.push_out_to_bottom);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Saves the demo flag and, in demo mode, name, code and uid before leaving. The
     * opened_with_notification extra is copied only when present, and finish removes this screen
     * from the back stack so Back from the splash does not return here.
     */
    private void startApplication() {
        saveData();
        Intent splashIntent = new Intent(Demo.this, SplashScreen.class);
        if(startIntent.hasExtra("opened_with_notification")) {
            splashIntent.putExtra("opened_with_notification", startIntent.getStringExtra("opened_with_notification"));
        }
        startActivity(splashIntent);
        finish();
    }

    /**
     * Touches that no view consumes hide the soft keyboard. getCurrentFocus returns null when
     * nothing has focus; the resulting NullPointerException is caught and logged, and the event is
     * always reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            UALogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Fills labels and hints, records the header text for hideLoading, and pre-fills the code
     * field and demoCode from a saved code. It runs again after every alert, and each call just
     * overwrites the same texts.
     */
    private void initDemo() {
        titleHeader.setText(getResources().getString(R.string.demo_compose_title_label));
        formHeaderText.setText(getResources().getString(R.string.demo_compose_info_label));
        demoFormSeparator.setText(getResources().getString(R.string.demo_or_label));
        fbSearchInput.setHint(getResources().getString(R.string.demo_compose_field_facebook_label));
        code.setHint(getResources().getString(R.string.demo_compose_field_code_label));
        formHeaderTextNotLoading = formHeaderText.getText().toString();
        // Only an existing key is copied, so a first run keeps demoCode empty and the field blank.
        if(sPref.contains(CODE_TAG)) {
            code.setText(sPref.getString(CODE_TAG, ""));
            demoCode = sPref.getString(CODE_TAG, "");
        }
        startApp.setText(getResources().getString(R.string.demo_compose_button_label));
    }

    private void hideSoftKeyboard(View v) {
        // Does nothing for a null or detached view (no window token), and fetches the
        // InputMethodManager once, then reuses it.
        if(v != null && v.getWindowToken() != null) {
            if(keyBoardHide == null) {
                keyBoardHide = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            }

            if (keyBoardHide != null && keyBoardHide.isActive()) {
                keyBoardHide.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shared by the button and the Go key. With no network, or an empty code field, it shows an
     * alert whose handler restores the form; otherwise it validates. showLoading runs before the
     * empty-field check, so the empty case also sits on the loading panel until the alert's
     * handler fires.
     */
    private void startApp() {
        if (UANetwork.isAvailable(this)) {
            showLoading();
            if (!code.getText().toString().isEmpty()) {
                // On the Facebook path demoCode came from the create-demo response, so the typed
                // text must not replace it.
                if(facebookBundle == null) {
                    demoCode = code.getText().toString();
                }
                validateDemoCode();
            } else {
                // The Handler passed to UAMessage takes the screen from the loading panel back to
                // a freshly filled form when it receives a message.
                UAMessage.showAlert(this,
                                    getResources().getString(R.string.demo_alert_compose_missing_input_title_label),
                                    getResources().getString(R.string.demo_alert_compose_missing_input_text_label),
                                    getResources().getString(R.string.general_alert_errorserver_button_ok),
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            hideLoading();
                                            initDemo();
                                        }
                                    });
            }
        } else {
            UAMessage.showAlert(this,
                                getResources().getString(R.string.demo_alert_noconnection_title),
                                getResources().getString(R.string.demo_alert_noconnection_text),
                                getResources().getString(R.string.general_alert_noconnection_button_ok),
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        hideLoading();
                                        initDemo();
                                    }
                                });
        }
    }

    private void showLoading() {
        // btnWrapper becomes INVISIBLE rather than GONE, so it keeps its layout space while the
        // loading texts show; the form parts are GONE.
        loadingWrapper.setVisibility(View.VISIBLE);
        demoLoadingTitle.setVisibility(View.VISIBLE);
        btnWrapper.setVisibility(View.INVISIBLE);
        titleWrapper.setVisibility(View.GONE);
        formHeaderText.setVisibility(View.GONE);
        demoFormSeparator.setVisibility(View.GONE);
        fbSearchInput.setVisibility(View.GONE);
        code.setVisibility(View.GONE);

        demoLoadingTitle.setText(getResources().getString(R.string.demo_loading_label));
        demoLoadingInfo.setText(getResources().getString(R.string.demo_loading_info));
        demoLoadingInfoUrl.setText(getResources().getString(R.string.demo_loading_info_url));
    }

    private void hideLoading() {
        // Reverses showLoading but leaves the loading info texts unchanged inside the now hidden
        // wrapper; the header text is the one saved by initDemo.
        titleWrapper.setVisibility(View.VISIBLE);
        btnWrapper.setVisibility(View.VISIBLE);
        formHeaderText.setVisibility(View.VISIBLE);
        demoFormSeparator.setVisibility(View.VISIBLE);
        fbSearchInput.setVisibility(View.VISIBLE);
        code.setVisibility(View.VISIBLE);
        loadingWrapper.setVisibility(View.GONE);
        demoLoadingTitle.setVisibility(View.GONE);
        formHeaderText.setText(formHeaderTextNotLoading);
    }

    /**
     * A demo build is one whose app_uid string resource is empty; any non-empty value skips the
     * demo flow.
     */
    public boolean isDemo() {
        return getResources().getString(R.string.app_uid).isEmpty();
    }

    /**
     * Sends the code and routes the reply: arg1 == 1 carries a JSONObject, anything else an
     * ApiRequest.ApiError that may be null. On success:true the uid is stored before updateUAData
     * registers it; a success:false key or an ApiError key names a string resource for the alert
     * text; a JSON parse error or an error without a key gets a fixed message.
     */
    private void validateDemoCode() {
        final Handler demoHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        if (obj.getBoolean(SUCCESS_TAG)) {
                            uid = obj.getString(UID_TAG);
                            editor.putString(UID_TAG, uid);
                            // commit writes synchronously, so the uid stays stored even if
                            // registration later fails.
                            editor.commit();
                            updateUAData();
                        } else {
                            UALogger.log(TAG, "validateDemoCode failure");
                            // The server's key is used as a string resource name in this package;
                            // for example, a key k shows the text of R.string.k.
                            int id = getResources().getIdentifier(obj.getString(KEY_TAG), "string", getPackageName());
                            UAMessage.showAlert(Demo.this,
                                                getResources().getString(R.string.general_alert_errorserver_title),
                                                getResources().getString(id),
                                                getResources().getString(R.string.general_alert_errorserver_button_ok),
                                                new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        hideLoading();
                                                        initDemo();
                                                    }
                                                });
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                        UAMessage.showAlert(Demo.this,
                                            getResources().getString(R.string.general_alert_noload_title),
                                            getResources().getString(
                                                    R.string.general_alert_noload_text),
                                            getResources().getString(R.string.general_alert_errorserver_button_ok),
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    hideLoading();
                                                    initDemo();
                                                }
                                            });
                    }
                } else {
                    UALogger.log(TAG, "validateDemoCode error");
                    ApiRequest.ApiError err = (ApiRequest.ApiError) msg.obj;
                    if(err != null && err.getKey() != null) {
                        UALogger.log(TAG, "validateDemoCode error key");
                        int id = getResources().getIdentifier(err.getKey(), "string", getPackageName());
                        UAMessage.showAlert(Demo.this,
                                            getResources().getString(R.string.general_alert_errorserver_title),
                                            getResources().getString(id),
                                            getResources().getString(R.string.general_alert_errorserver_button_ok),
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    hideLoading();
                                                    initDemo();
                                                }
                                            });
                    } else {
                        UALogger.log(TAG, "validateDemoCode error no key");
                        UAMessage.showAlert(Demo.this,
                                            getString(R.string.demo_alert_compose_incorrect_code_title_label),
                                            getString(R.string.demo_alert_compose_incorrect_code_text_label),
                                            getString(R.string.demo_alert_compose_incorrect_code_button_label),
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    hideLoading();
                                                    initDemo();
                                                }
                                            });
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well, which this
                // plain Handler leaves empty.
                return false;
            }
        });
        JSONObject json = new JSONObject();
        try {
            // An empty demoCode means no code has been chosen yet, so the field's current text is
            // sent instead; for example, demoCode "" and field "X" give {"code":"X"}.
            if(demoCode.isEmpty()) {
                json.put(CODE_TAG, code.getText().toString());
            } else {
                json.put(CODE_TAG, demoCode);
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        // The URL is base_api_url joined with get_demo_api_url, and the reply goes to demoHandler.
        ApiRequest.makeRequestForResponse(false,
                                          getResources().getString(R.string.base_api_url)
                                          + getResources().getString(R.string.get_demo_api_url),
                                          this,
                                          json,
                                          "basic",
                                          demoHandler);
    }

    private String getUid() {
        return uid;
    }

    /**
     * Reports the mode computed by the latest onCreate, or false before any has run.
     */
    public static boolean getDemo() {
        return demo;
    }

    /**
     * Registers the validated uid through UAModelHelper. A reply with arg1 == 1 and model data
     * stores the app name and continues to startApplication; a model without data shows an alert
     * that restores the form; any other reply only leaves the loading panel without refilling the
     * form.
     */
    private void updateUAData() {
        Handler appUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    UAModel model = (UAModel) msg.obj;
                    if (model.hasData()) {
                        name = model.getAppName();
                        startApplication();
                    } else {
                        UAMessage.showAlert(getApplicationContext(),
                                            getResources().getString(
                                                    R.string.demo_alert_compose_loading_error_title_label),
                                            getResources().getString(
                                                    R.string.demo_alert_compose_loading_error_text_label),
                                            getResources().getString(R.string.general_alert_errorserver_button_ok),
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    hideLoading();
                                                    initDemo();
                                                }
                                            });
                    }
                } else {
                    hideLoading();
                }
            }
        };
        UAModelHelper appHelper = new UAModelHelper(this);
        // getUid returns the uid just set by validateDemoCode, so this call must follow a
        // successful validation.
        appHelper.initRegistration(appUpdateHandler, getUid());
    }

    /* Facebook */

    private void checkFacebookId() {
        // Runs only when the launch intent carries facebookId; its value becomes part of the
        // create-demo URL, and setting facebookBundle marks the Facebook path for startApp.
        if (getIntent().hasExtra(FACEBOOK_ID)) {
            facebookBundle = getIntent().getExtras();
            facebookBundle = getIntent().getExtras();
            facebookId = facebookBundle.getString(FACEBOOK_ID);
            showLoading();
            requestDemoApp();
        }
    }

    /**
     * Name, code and uid are written only in demo mode, but the demo flag is always written, so a
     * non-demo launch stores false; commit is synchronous, so the values are written before the
     * splash starts.
     */
    private void saveData() {
        if(demo) {
            editor.putString(NAME_TAG, name);
            editor.putString(CODE_TAG, demoCode);
            editor.putString(UID_TAG, getUid());
        }
        editor.putBoolean(DEMO, demo);
        editor.commit();
    }

    /**
     * Asks the server to create a demo for facebookId and, on success:true, takes
     * instance.demo_code as demoCode and chains into validateDemoCode. success:false alerts with
     * the server key's string resource, a parse error alerts and only hides the loading panel, and
     * any other reply gets a timeout alert.
     */
    private void requestDemoApp() {
        Handler demoRequestHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    JSONObject obj = (JSONObject) msg.obj;

                    try {
                        if (obj.getBoolean(SUCCESS_TAG)) {
                            JSONObject json = obj.getJSONObject(api_instance_TAG);
                            demoCode = json.getString("demo_code");
                            validateDemoCode();
                        } else {
                            int id = getResources().getIdentifier(obj.getString(KEY_TAG), "string",
                                                                  getPackageName());
                            UAMessage.showAlert(getApplicationContext(),
                                                getResources().getString(R.string.general_alert_errorserver_title),
                                                getResources().getString(id),
                                                getResources().getString(R.string.general_alert_errorserver_button_ok),
                                                new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        hideLoading();
                                                        initDemo();
                                                    }
                                                });
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                        UAMessage.showAlert(getApplicationContext(),
                                            getResources().getString(R.string.demo_alert_noconnection_title),
                                            getResources().getString(R.string.demo_alert_noconnection_text),
                                            getResources().getString(R.string.general_alert_errorserver_button_ok),
                                            new Handler(new Handler.Callback() {
                                                @Override
                                                public boolean handleMessage(Message msg) {
                                                    hideLoading();
                                                    return false;
                                                }
                                            }));
                    }
                } else {
                    UAMessage.showAlert(getApplicationContext(),
                                        getResources().getString(R.string.demo_alert_compose_timeout_title),
                                        getResources().getString(R.string.demo_alert_compose_timeout_text),
                                        getResources().getString(R.string.general_alert_errorserver_button_ok),
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                hideLoading();
                                                initDemo();
                                            }
                                        });
                }
                return false;
            }
        });
        JSONObject json = new JSONObject();
        try {
            // Sends the language plus the configuration's country, for example language "en" and
            // country "GB" give "en_GB"; an empty country leaves a trailing underscore, as in
            // "en_".
            json.put("locale",
                     Locale.getDefault().getLanguage().toLowerCase()
                     + "_" + getResources().getConfiguration().locale.getCountry());
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        // facebookId is appended directly after base_api_url and create_demo_api_url.
        ApiRequest.makeRequestForResponse(getResources().getString(R.string.base_api_url)
                                          + getResources().getString(R.string.create_demo_api_url)
                                          + facebookId,
                                          this,
                                          json,
                                          "basic",
                                          demoRequestHandler);
    }

    /**
     * Opens the private preferences file named DEMO and keeps one editor for all later writes by
     * saveData and validateDemoCode.
     */
    private void iniPreferences() {
        sPref = getSharedPreferences(DEMO, MODE_PRIVATE);
        editor = sPref.edit();
    }
}
