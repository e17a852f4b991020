/*
 * Builds the app-settings screen: it inflates a layout, binds its views, and fills up to four
 * sections with localized labels, bold styling and click handlers. The sections are account,
 * notifications, general, and establishment, which is set up only when more than one app instance
 * is stored. onCreateView resolves the settings model first, then initUnit runs each section's
 * setup; initUnit runs again after an account is deleted, so the account section is redrawn.
 * Almost every click handler checks isDemo first and shows a demo message instead of acting. The
 * notification on/off state lives in shared preferences under one key and is also sent to the
 * server, and the share dialog's item list is built once and cached in a field.
 */
package com.obbetix.units.appsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.AppInstanceHelper;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.share.FacebookShare;
import com.obbetix.share.SmsShare;
import com.obbetix.share.TwitterShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragAppsettings extends Unit {

    public UAFragAppsettings() {}

    /**
     * Unit type key, also used as the fallback lookup key when the unit model handed to this unit
     * is not a settings model.
     */
    public static final String UNIT_TYPE = "appsettings";
    private static final String TAG = com.obbetix.units.appsettings.UAFragAppsettings.class.getName();

    /**
     * Resolved in onCreateView before initUnit runs; setUnreadNotifications and
     * setLanguageSettings both read it and need it to be non-null.
     */
    private UAModelAppsettings sModel;

    /**
     * Built lazily by setShareOptions on the first showShare call and reused for every later
     * dialog shown by this instance.
     */
    private String[] shareOptions = null;
    /**
     * Assigned in setNotificationSwitch and reused by setNotificationState. The switch listener is
     * attached only after this is assigned, so a toggle always finds an editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * Preference key for the notification on/off flag; when the key is absent,
     * setNotificationSwitch treats notifications as on and stores true.
     */
    private static final String NOTIFICATIONS = "contact-notif";
    /**
     * Request field that carries the device identifier sent with each notification toggle.
     */
    private static final String DEVICE_UID_TAG = "device_uid";
    /**
     * Boolean field read from the server's reply; its value decides between the success alerts and
     * the failure alerts.
     */
    private static final String NOTIFICATION_JSON_RESPONSE_TAG = "success";
    /**
     * Request field that carries the new on/off value.
     */
    private static final String NOTIFICATION_STATE_TAG = "state";

    /**
     * Passed to changeEdgeEffectLollipop right after injection.
     */
    @InjectView(R.id.settings_scrollview) ScrollView scrollView;

    //Account
    @InjectView(R.id.account_settings_header_title) UATextView accountHeaderText;

    @InjectView(R.id.account_settings_has_account) LinearLayout hasAccountLayout;
    @InjectView(R.id.account_settings_change_account) LinearLayout changeInformationLayout;
    @InjectView(R.id.account_settings_change_account_text) UATextView changeInformationText;
    @InjectView(R.id.account_settings_delete_account) LinearLayout deleteAccountLayout;
    @InjectView(R.id.account_settings_delete_account_text) UATextView deleteAccountText;

    @InjectView(R.id.account_settings_no_account) LinearLayout noAccountLayout;
    @InjectView(R.id.account_settings_add) LinearLayout addAccountWrapper;
    @InjectView(R.id.account_settings_add_text) UATextView addAccountText;
    @InjectView(R.id.account_settings_activate) LinearLayout activateAccountWrapper;
    @InjectView(R.id.account_settings_activate_text) UATextView activateAccountText;

    //Notifications
    @InjectView(R.id.notification_settings_header_title) UATextView notificationHeaderText;

    @InjectView(R.id.notification_settings_switch) SwitchButton notificationSwitch;
    @InjectView(R.id.notification_settings_switch_text) UATextView notificationSwitchText;

    @InjectView(R.id.notification_settings_history) RelativeLayout notificationHistoryLayout;
    @InjectView(R.id.notification_settings_history_text) UATextView notificationHistoryText;
    @InjectView(R.id.notification_settings_unread) UATextView notificationHistoryUnreadText;

    //General settings
    @InjectView(R.id.general_settings_header_title) UATextView generalHeaderText;

    @InjectView(R.id.general_settings_language) LinearLayout generalLanguageLayout;
    @InjectView(R.id.general_settings_language_title) UATextView generalLanguageTitleText;
    @InjectView(R.id.general_settings_language_subtitle) UATextView generalLanguageSubtitleText;

    @InjectView(R.id.general_settings_version) RelativeLayout generalVersionLayout;
    @InjectView(R.id.general_settings_version_title) UATextView generalVersionTitleText;
    @InjectView(R.id.general_settings_version_subtitle) UATextView generalVersionSubtitleText;
    @InjectView(R.id.general_settings_version_update) UATextView generalVersionUpdateText;

    @InjectView(R.id.general_settings_share) LinearLayout generalShareLayout;
    @InjectView(R.id.general_settings_share_text) UATextView generalShareText;

    @InjectView(R.id.general_settings_feedback) LinearLayout generalFeedbackLayout;
    @InjectView(R.id.general_settings_feedback_text) UATextView generalFeedbackText;

    @InjectView(R.id.general_settings_reload) LinearLayout generalReloadLayout;
    @InjectView(R.id.general_settings_reload_text) UATextView generalReloadText;

    //Establishment
    @InjectView(R.id.establishment_settings) LinearLayout establishmentLayout;

    @InjectView(R.id.establishment_settings_header_title) UATextView establishmentHeaderText;
    @InjectView(R.id.establishment_settings_title) UATextView establishmentTitleText;
    @InjectView(R.id.establishment_settings_subtitle) UATextView establishmentSubtitleText;
    @InjectView(R.id.establishment_settings_slct_wrapper) LinearLayout establishmentWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the result is stored in the inherited
        // rootView and returned at the end.
        rootView = inflater.inflate(R.layout.settings_layout, container, false);
        // Must run before anything touches the bound view fields, including the scroll view used
        // on the next line.
        ButterKnife.inject(this, rootView);

        changeEdgeEffectLollipop(getActivity(), scrollView);
        setNavigationParams();

        try {
            // The cast fails when the supplied unit model is some other type. In that case the
            // exception is logged and the model is looked up by UNIT_TYPE instead.
            sModel = (UAModelAppsettings)getUnitModel();
        } catch (ClassCastException e) {
            UALogger.logException(TAG, e);
            sModel = (UAModelAppsettings)getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // Runs only after sModel is set, because the notification and language sections read from
        // it.
        initUnit();

        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // While this listener is registered on the hosting Template activity, back presses
                // are routed to this unit's backPressed.
                backPressed();
            }
        });

        ((Template)getActivity()).getUaNavigation().hideUnitLoader();

        // The unit loader is hidden only once every section has been populated.
        return rootView;
    }

    @Override
    protected void initUnit() {
        // Sets the title on every run, including the rerun that follows an account deletion.
        setUnitTitle(getUALanguage().getString(UALang.settings_main_unittitle));

        // Order matters only for layout filling, not data: each section reads its own sources and
        // writes its own views.
        initAccountSettings();
        initNotificationSettings();
        initGeneralSettings();

        // The establishment section is made visible only here and is never hidden again, so on a
        // rerun it keeps whatever visibility it already had.
        if(AppInstanceHelper.getAppsFromPreferences(getActivity()).size()>1){
            initEstablishmentSettings();
        }
    }


    /**
     * Shows exactly one of the two account layouts, depending on the user model's activated flag,
     * and wires only that layout's buttons. Calling it again replaces the earlier click listeners,
     * because each view keeps a single listener.
     */
    private void initAccountSettings() {
        accountHeaderText.setText(getUALanguage().getString(UALang.settings_main_account_title));
        makeTextBold(accountHeaderText);
        if(getUserModel().getActivated()) {
            hasAccountLayout.setVisibility(View.VISIBLE);
            noAccountLayout.setVisibility(View.GONE);

            // addRippleEffect returns the view it decorates, which lets the click listener be
            // chained onto it.
            addRippleEffect(changeInformationLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isDemo()) {
                        showDemoUnsupportedMessage();
                    }
                    else {
                        navigateTo(new UAFragAppsettingsEditAccount(), null, true, true);
                    }
                }
            });

            addRippleEffect(deleteAccountLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isDemo()){
                        showDemoUnsupportedMessage();
                    }
                    else{
                        // Handler passed to the success alert; any message it receives clears the
                        // user model and redraws the whole unit.
                        final Handler deleteResponseHandler = new Handler(){
                            @Override
                            public void dispatchMessage(Message msg) {
                                super.dispatchMessage(msg);
                                getUserModel().clearAll();
                                initUnit();
                            }
                        };

                        // Handler for the delete confirmation alert. Only a message with arg1
                        // equal to 1 goes on to the server delete; any other value leaves the
                        // account untouched.
                        Handler deleteHandler = new Handler(){
                            @Override
                            public void dispatchMessage(Message msg) {
                                super.dispatchMessage(msg);
                                if(msg.arg1 == 1){
                                    // The delete callback does not inspect its message: any
                                    // message dispatched to it shows the success alert.
                                    UAUserRequest.delete(getActivity(), getUserModel().getUserUid(), new Handler(){
                                        @Override
                                        public void dispatchMessage(Message msg) {
                                            super.dispatchMessage(msg);
                                            // Both the alert's handler and its dismiss listener
                                            // clear the user model and rerun initUnit, so the
                                            // account section is rebuilt from the cleared model
                                            // whichever path fires.
                                            UAMessage.showAlert(getActivity(),getLanguageString(UALang.settings_account_removeuser_successful_title),
                                                    getLanguageString(UALang.settings_account_removeuser_successful_text),
                                                    getLanguageString(UALang.settings_account_removeuser_successful_button_ok),
                                                    deleteResponseHandler).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    getUserModel().clearAll();
                                                    initUnit();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        };

                        // This overload takes a cancel label as well as an ok label, giving the
                        // user a two-button choice before anything is deleted.
                        UAMessage.showAlert(getActivity(), getLanguageString(UALang.settings_main_account_alert_delete_title),
                                getLanguageString(UALang.settings_main_account_alert_delete_text),
                                getLanguageString(UALang.settings_main_account_alert_delete_ok),
                                getLanguageString(UALang.settings_main_account_alert_delete_cancel),
                                deleteHandler);
                    }
                }
            });

            // Labels are set after the listeners; the order does not matter because neither step
            // depends on the other.
            changeInformationText.setText(getUALanguage().getString(UALang.settings_main_account_label_changeinfo));
            deleteAccountText.setText(getUALanguage().getString(UALang.settings_main_account_label_delete));

            makeTextBold(changeInformationText);
            makeTextBold(deleteAccountText);
        }
        else {
            // No activated account: offers creating a new account or activating an existing one.
            hasAccountLayout.setVisibility(View.GONE);
            noAccountLayout.setVisibility(View.VISIBLE);

            addRippleEffect(addAccountWrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isDemo()){
                        showDemoUnsupportedMessage();
                    }
                    else{
                        navigateTo(new UAFragAppsettingsAddAccount(), null, true, true);
                    }
                }
            });

            addRippleEffect(activateAccountWrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isDemo()) {
                        showDemoUnsupportedMessage();
                    }
                    else {
                        navigateTo(new UAFragAppsettingsActivateAccount(), null, true, true);
                    }
                }
            });

            addAccountText.setText(getUALanguage().getString(UALang.settings_main_account_label_add));
            // The activate button uses the retrieve-account string, not an activate-specific one.
            activateAccountText.setText(getUALanguage().getString(UALang.settings_account_retrieveaccount));

            makeTextBold(addAccountText);
            makeTextBold(activateAccountText);
        }
    }

    /**
     * Sets the notification section's labels, wires the history row, then restores the switch and
     * the unread badge.
     */
    private void initNotificationSettings() {
        notificationHeaderText.setText(getUALanguage().getString(UALang.settings_main_notifications_title));
        makeTextBold(notificationHeaderText);

        addRippleEffect(notificationHistoryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    navigateTo(new UAFragAppsettingsNotifications(), null, true, true);
                }
            }
        });

        notificationSwitchText.setText(getUALanguage().getString(UALang.settings_main_notifications_label_switch));
        makeTextBold(notificationSwitchText);

        notificationHistoryText.setText(getUALanguage().getString(UALang.settings_main_notifications_label_history));
        makeTextBold(notificationHistoryText);

        // Restores the switch from preferences before the unread badge, which reads sModel.
        setNotificationSwitch();
        setUnreadNotifications();
    }

    /**
     * Decides the switch's initial state. In demo mode it is unchecked and preferences are left
     * alone; with a stored key it mirrors the stored value; with no key, or with no preferences
     * object, it is checked and true is written. Example: on a first launch the key is missing, so
     * the switch shows on and true is committed. The change listener is attached only afterwards,
     * so these setChecked calls are made before this method's own listener exists.
     */
    private void setNotificationSwitch(){
        SharedPreferences preferences = getPreferences();
        editor = getPreferenceEditor();

        if(isDemo()){
            notificationSwitch.setChecked(false);
        }
        else if(preferences != null){
            if(preferences.contains(NOTIFICATIONS)) {
                // The false default is never used here, because the key's presence was checked
                // just above.
                boolean state = preferences.getBoolean(NOTIFICATIONS, false);
                if(state) {
                    notificationSwitch.setChecked(true);
                } else {
                    notificationSwitch.setChecked(false);
                }
            } else {
                notificationSwitch.setChecked(true);
                editor.putBoolean(NOTIFICATIONS, true);
                // commit writes synchronously, so the default is stored before the listener can
                // fire.
                editor.commit();
            }
        } else {
            // Fetches the editor again on this branch, even though it was already fetched at the
            // top of the method.
            editor = getPreferenceEditor();
            notificationSwitch.setChecked(true);
            editor.putBoolean(NOTIFICATIONS, true);
            editor.commit();
        }

        // Attached after the initial state is set. Every later user toggle outside demo mode both
        // saves the flag and sends it to the server.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    setNotificationState(isChecked);
                }
            }
        });
    }

    /**
     * Saves the new flag locally before sending anything, so the stored preference follows the
     * switch even if the request fails. It then posts JSON holding the device id and state;
     * turning notifications off sends state false next to the device id from UAModel.
     */
    private void setNotificationState(final boolean state) {
        editor.putBoolean(NOTIFICATIONS, state);
        editor.commit();

        try {
            JSONObject notifJson = new JSONObject();
            String deviceUid = UAModel.getInstance(getActivity()).getDeviceUid();
            notifJson.put(DEVICE_UID_TAG, deviceUid);
            notifJson.put(NOTIFICATION_STATE_TAG, state);

            // Acts only on messages with arg1 equal to 1 and expects a JSONObject in obj. It
            // returns true only after a success alert; every other path returns false.
            Handler newsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        JSONObject obj = (JSONObject) msg.obj;
                        try {
                            // getBoolean throws JSONException when the success field is missing or
                            // is not a boolean; that exception is logged and no alert is shown.
                            if (obj.getBoolean(NOTIFICATION_JSON_RESPONSE_TAG)) {
                                if (state) {
                                    UAMessage.showAlert(getActivity(),
                                            getLanguageString(UALang.contact_notifications_on_title),
                                            getLanguageString(UALang.contact_notifications_on_text_android),
                                            getLanguageString(UALang.contact_notifications_on_button_ok),
                                            null);
                                    return true;
                                } else {
                                    // The off text has the app name inserted through a
                                    // placeholder, unlike the other alert texts.
                                    UAMessage.showAlert(getActivity(),
                                            getLanguageString(UALang.contact_notifications_off_title),
                                            getUALanguage().getStringWithPlaceholder(UALang.contact_notifications_off_text_android, new String[]{ getUAModel().getAppName() }),
                                            getLanguageString(UALang.contact_notifications_off_button_ok),
                                            null);
                                    return true;
                                }
                            } else {
                                // A failed attempt to turn notifications on reuses the on title
                                // and button with the fail_text_off text, while a failed turn-off
                                // uses the dedicated fail strings.
                                if (state) {
                                    UAMessage.showAlert(getActivity(),
                                            getLanguageString(UALang.contact_notifications_on_title),
                                            getLanguageString(UALang.contact_notifications_fail_text_off),
                                            getLanguageString(UALang.contact_notifications_on_button_ok),
                                            null);
                                } else {
                                    UAMessage.showAlert(getActivity(),
                                            getLanguageString(UALang.contact_notifications_fail_title),
                                            getLanguageString(UALang.contact_notifications_fail_text),
                                            getLanguageString(UALang.contact_notifications_fail_button_ok),
                                            null);
                                }
                            }
                        } catch (JSONException e) {
                            UALogger.logException(TAG, e);
                        }
                    }
                    return false;
                }
            });

            // The URL joins the base API address and the toggle path from string resources; the
            // true flag and "basic" argument are passed through as they are.
            ApiRequest.makeRequestForResponse(true, getString(R.string.base_api_url) + getString(R.string.notification_toggle_url), getActivity(), notifJson, "basic", newsHandler);

        } catch (JSONException e) {
            // If building the JSON throws, the exception is logged and no request is sent,
            // although the preference was already saved above.
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Shows the unread count on the badge only when it is positive; for example, 3 unread shows
     * "3", while 0 or a negative value hides the badge.
     */
    private void setUnreadNotifications() {
        setBadgeColors(notificationHistoryUnreadText);
        int unread = sModel.getUnread();
        if(unread > 0) {
            notificationHistoryUnreadText.setText(unread + "");
            notificationHistoryUnreadText.setVisibility(View.VISIBLE);
        } else {
            notificationHistoryUnreadText.setVisibility(View.GONE);
        }
    }

    /**
     * Precondition: the badge's background must be a GradientDrawable, or the cast throws
     * ClassCastException. The text and fill take the color scheme's default button foreground and
     * background colors.
     */
    @SuppressLint("NewApi")
    private void setBadgeColors(UATextView badge){
        ColorSchemeModel colorModel = getUAModel().getColorSchemeModel();
        int bgDefaultColor = colorModel.getButtDefaultBG();
        int fgDefaultColor = colorModel.getButtDefaultFG();

        badge.setTextColor(fgDefaultColor);

        GradientDrawable bgShape = (GradientDrawable)badge.getBackground();
        bgShape.setColor(bgDefaultColor);
    }

    /**
     * Runs the five general rows in a fixed order; the section header is made bold inside
     * setLanguageSettings rather than here.
     */
    private void initGeneralSettings() {
        generalHeaderText.setText(getUALanguage().getString(UALang.settings_main_general_title));

        setLanguageSettings();
        setVersionSettings();
        setTellAFriendSettings();
        setSendFeedbackSettings();
        setReloadAppSettings();
    }

    private void setLanguageSettings() {
        generalLanguageTitleText.setText(getUALanguage().getString(UALang.settings_main_general_label_language));
        // The localized "automatic" label is passed into the model's language list, and
        // getCurrentLanguage matches the stored locale against that list.
        generalLanguageSubtitleText.setText(getCurrentLanguage(sModel.getLanguages(getLanguageString(UALang.settings_language_label_automatic))));
        setTextSecondary(generalLanguageSubtitleText);

        // Bolds the general header here, because initGeneralSettings sets its text but not its
        // style.
        makeTextBold(generalHeaderText);
        makeTextBold(generalLanguageTitleText);

        // Opens the language picker; the subtitle is rebuilt only when initUnit runs again.
        addRippleEffect(generalLanguageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    navigateTo(new UAFragAppsettingsLanguage(), null, true, true);
                }
            }
        });
    }

    /**
     * Resolves the display name of the chosen language, with prefs file and key both named
     * "language_locale". A missing, empty or "automatic" value resolves to the default locale's
     * lowercased language plus "_" plus the configuration's country, such as "en_US". A stored or
     * resolved locale that matches an item's getLocale returns that item's native name. With no
     * match, the preference is reset to "automatic" and the automatic label is returned.
     */
    private String getCurrentLanguage(ArrayList<UAModelLanguageItem> languages){
        SharedPreferences sPref = getActivity().getSharedPreferences("language_locale", Context.MODE_PRIVATE);
        String currentLanguageLocale;
        SharedPreferences.Editor editor = sPref.edit();

        // An empty stored string is treated the same as a missing key.
        if(sPref.contains("language_locale") && !sPref.getString("language_locale", "").isEmpty()) {
            currentLanguageLocale = sPref.getString("language_locale", "");
            if(currentLanguageLocale.equals("automatic")){
                // The language comes from the JVM default locale and the country from the resource
                // configuration, so both must agree for the result to match a list entry.
                currentLanguageLocale = Locale.getDefault().getLanguage().toLowerCase() + "_" + getResources().getConfiguration().locale.getCountry();
            }
        }
        else{
            editor.putString("language_locale", "automatic");
            editor.apply();
            currentLanguageLocale = Locale.getDefault().getLanguage().toLowerCase() + "_" + getResources().getConfiguration().locale.getCountry();
        }

        for (UAModelLanguageItem language : languages){
            if(language.getLocale().equals(currentLanguageLocale)){
                return language.getNativeName();
            }
        }

        // Also reached when "automatic" resolves to a device locale absent from the list;
        // rewriting "automatic" in that case leaves the value unchanged.
        editor.putString("language_locale", "automatic");
        editor.apply();
        return getLanguageString(UALang.settings_language_label_automatic);
    }

    /**
     * Shows the installed version and toggles the update badge based on isUpdateAvailable; tapping
     * the row opens the version screen.
     */
    private void setVersionSettings() {
        generalVersionTitleText.setText(getUALanguage().getString(UALang.settings_main_general_label_version));

        makeTextBold(generalVersionTitleText);
        setBadgeColors(generalVersionUpdateText);

        String version;

        try {
            // Reads the versionName of this app's own package with no extra flags.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version string kept in the app model is shown
            // instead.
            version = getUAModel().getVersion();
            e.printStackTrace();
        }

        generalVersionSubtitleText.setText(version);
        setTextSecondary(generalVersionSubtitleText);

        // The update badge is styled by setBadgeColors above whether or not it ends up visible.
        if(isUpdateAvailable()) {
            generalVersionUpdateText.setVisibility(View.VISIBLE);
        }
        else {
            generalVersionUpdateText.setVisibility(View.GONE);
        }

        addRippleEffect(generalVersionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    navigateTo(new UAFragAppsettingsVersion(), null, true, true);
                }
            }
        });
    }

    /**
     * The demo branch here builds the demo alert from its three strings directly, unlike the other
     * rows, which call showDemoUnsupportedMessage.
     */
    private void setTellAFriendSettings() {
        generalShareText.setText(getUALanguage().getString(UALang.settings_main_general_label_share));
        makeTextBold(generalShareText);

        addRippleEffect(generalShareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALang.demo_alert_functionality_error_title_label),
                            getLanguageString(UALang.demo_alert_functionality_error_text_label),
                            getLanguageString(UALang.demo_alert_functionality_error_button_label),
                            null);
                }
                else{
                    showShare();
                }
            }
        });
    }

    /**
     * Maps the tapped item back to a share code by comparing its text with the four localized
     * labels. This works only if those labels are distinct, and an unmatched text does nothing.
     */
    private void showShare() {
        if (shareOptions == null) {
            // The list is built once; later calls reuse it even if availability has changed since.
            setShareOptions();
        }

        final String smsText = getUALanguage().getString(UALang.settings_share_sms_button);
        final String emailText = getUALanguage().getString(UALang.images_share_email);
        final String facebookText = getUALanguage().getString(UALang.images_share_facebook);
        final String twitterText = getUALanguage().getString(UALang.images_share_twitter);

        new MaterialDialog.Builder(getActivity())
                .items(shareOptions)
                .cancelable(true)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The dialog is dismissed before the share action starts.
                        dialog.dismiss();
                        if (text.equals(emailText)) {
                            shareApp(0);
                        } else if (text.equals(facebookText)) {
                            shareApp(1);
                        } else if (text.equals(twitterText)) {
                            shareApp(2);
                        } else if (text.equals(smsText)) {
                            shareApp(3);
                        }
                    }
                })
                .show();
    }

    /**
     * Counts the enabled channels to size the array, then fills it from the end backwards, so
     * enabled entries always appear in the order email, facebook, twitter, sms. Example: with only
     * facebook and sms enabled, size 2, sms goes to slot 1, the index drops to 1, and facebook
     * goes to slot 0. Each canShareBy check runs twice and must give the same answer both times to
     * fit the array; with none enabled the array is empty.
     */
    private void setShareOptions() {
        String smsText = getUALanguage().getString(UALang.settings_share_sms_button);
        String emailText = getUALanguage().getString(UALang.images_share_email);
        String facebookText = getUALanguage().getString(UALang.images_share_facebook);
        String twitterText = getUALanguage().getString(UALang.images_share_twitter);

        int index = 0;
        if(canShareByFacebook())
            ++index;
        if(canShareByTwitter())
            ++index;
        if(canShareByEmail())
            ++index;
        if(canShareBySms())
            ++index;

        shareOptions = new String[index];

        if(canShareBySms()) {
            shareOptions[index-1] = smsText;
            --index;
        }

        if(canShareByTwitter()) {
            shareOptions[index-1] = twitterText;
            --index;
        }

        if(canShareByFacebook()) {
            shareOptions[index-1] = facebookText;
            --index;
        }

        if(canShareByEmail()) {
            // Email is placed last, always at slot 0, so no decrement is needed after it.
            shareOptions[index-1] = emailText;
        }
    }

    /**
     * Codes 0 to 3 select email, facebook, twitter and sms, matching showShare's mapping; any
     * other code does nothing. Demo mode is checked again here.
     */
    private void shareApp(int shareOption) {
        if(!isDemo()){
            switch (shareOption) {
                case 0 : new EmailShare(getActivity()).shareApp();
                    break;
                case 1 : new FacebookShare(getActivity()).shareApp();
                    break;
                case 2 : new TwitterShare(getActivity()).shareApp();
                    break;
                case 3 : new SmsShare(getActivity()).shareApp();
                    break;
                default : break;
            }
        }
        else{
            showDemoUnsupportedMessage();
        }
    }

    /**
     * Opens the feedback screen outside demo mode.
     */
    private void setSendFeedbackSettings() {
        generalFeedbackText.setText(getUALanguage().getString(UALang.settings_main_general_label_feedback));
        makeTextBold(generalFeedbackText);

        addRippleEffect(generalFeedbackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    navigateTo(new UAFragAppsettingsFeedback(), null, true, true);
                }
            }
        });
    }

    /**
     * After confirmation, relaunches from the Demo activity and finishes the current one.
     */
    private void setReloadAppSettings() {
        generalReloadText.setText(getUALanguage().getString(UALang.settings_main_general_label_reload));
        makeTextBold(generalReloadText);

        addRippleEffect(generalReloadLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Only arg1 equal to 1 restarts the app; any other value leaves it as
                            // it is.
                            if (msg.arg1 == 1) {
                                Intent mStartActivity = new Intent(getActivity(), Demo.class);
                                startActivity(mStartActivity);
                                getActivity().finish();
                            }
                            // Returning false passes the message on to the Handler's own
                            // handleMessage, which this handler does not override.
                            return false;
                        }
                    });

                    UAMessage.showAlert(getActivity(), getUALanguage().getString(UALang.settings_main_account_alert_reload_title),
                            getUALanguage().getString(UALang.settings_main_account_alert_reload_text),
                            getUALanguage().getString(UALang.settings_main_account_alert_reload_ok),
                            getUALanguage().getString(UALang.settings_main_account_alert_reload_cancel),
                            handler);
                }
            }
        });
    }

    /**
     * Made visible only when more than one app instance exists. The subtitle is set only when a
     * selected app is found; otherwise it keeps the text from the layout.
     */
    private void initEstablishmentSettings() {
        establishmentLayout.setVisibility(View.VISIBLE);
        establishmentHeaderText.setText(getUALanguage().getString(UALang.settings_main_establishment_title));
        establishmentTitleText.setText(getUALanguage().getString(UALang.settings_main_establishment_label_establishment));

        AppInstanceHelper.AppInstanceModel appModel = AppInstanceHelper.getSelectedApp(getActivity());
        if(appModel != null)
            establishmentSubtitleText.setText(appModel.getCorporationName());
        setTextSecondary(establishmentSubtitleText);
        makeTextBold(establishmentHeaderText);
        makeTextBold(establishmentTitleText);

        addRippleEffect(establishmentWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDemo()){
                    showDemoUnsupportedMessage();
                }
                else{
                    navigateTo(new UAFragAppsettingsEstablishments(), null, true, true);
                }
            }
        });
    }

    /**
     * Applies the app's configured font name with bold style.
     */
    private void makeTextBold(UATextView txt) {
        txt.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
    }

    /**
     * Colors the text with the secondary color resource used for subtitles.
     */
    private void setTextSecondary(UATextView text){
        text.setTextColor(getResources().getColor(R.color.ua_secondary));
    }
}
