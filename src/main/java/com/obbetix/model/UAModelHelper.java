/*
 * Drives app start-up loading as a chain of asynchronous Handler callbacks. initRegistration goes
 * straight to getAppData when the stored instance uid equals the requested app uid; otherwise it
 * first runs GCM registration and stores the returned device uid. getAppData waits for location
 * coordinates from UAStatistics, then posts device, screen, locale and location details to the
 * app-get endpoint. On success the response is stored in the UAModel, and getImages and then
 * createLanguageFile run in turn. The caller's Handler receives a message whose obj is the UAModel
 * on full success, or null when the image or language step fails; app-get failures instead show an
 * alert whose button restarts the app.
 */
package com.obbetix.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.GCMRegistrationHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;
import com.obbetix.motoport.ObbeTix;
import com.obbetix.statistics.UAStatistics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for ObbeTix data model.
 */
public class UAModelHelper {

    /**
     * Model from UAModel.getInstance; every callback below reads and writes this same reference.
     */
    private UAModel uaModel;
    /**
     * getAppData casts this to Activity to read the display, so it must be an Activity whenever
     * that path runs.
     */
    private Context context;

    private static final String TAG = UAModelHelper.class.getName();

    /**
     * Keys of the app-get request body.
     */
    private static final String API_DIM       = "dimensions";
    private static final String API_WIDTH     = "width";
    private static final String API_HEIGHT    = "height";
    private static final String API_PLATFORM  = "platform";
    private static final String API_FIRSTSTART = "firststart";

    /**
     * Keys of the nested location object; both values are sent as -1 when no coordinates are
     * available.
     */
    private static final String API_LOCATION = "location";
    private static final String API_LOCATION_LAT  = "latitude";
    private static final String API_LOCATION_LONG = "longitude";

    public static final String API_LOCALE = "locale";
    private static final String APP_VERSION = "app_version";

    //shared properites
    private static final String CLIENT_CARD_UPDATE = "client-card-update";
    /**
     * Preference file and key holding pending client card update JSON; the value is blanked after
     * every successful app-get.
     */
    private static final String CLIENT_CARD_UPDATE_JSON = "clietncard-update-json";

    /**
     * Key under which Build.VERSION.SDK_INT is sent in the device update request.
     */
    private static final String SDK_VERSION = "version";


    /**
     * UAModelHelper constructor.
     *
     * @param context Context object.
     */
    public UAModelHelper(Context context) {
        this.context = context;
        this.uaModel = UAModel.getInstance(context);
    }

    /**
     * Initialise data model and register device in GCM.
     *
     * @param msgHandler   - Handler to which to pass the created model.
     * @param appUid       - App uid.
     */
    public void initRegistration(final Handler msgHandler, final String appUid) {

        // get previous instance id
        String prevUid = null;
        // Without stored data prevUid stays null, which forces GCM registration below.
        if (uaModel != null && uaModel.hasData()) {
            prevUid = uaModel.getInstanceUid();
        }

        // Called back by GCMRegistrationHelper; arg1 1 means success with a JSON obj. Whatever the
        // result, it continues to getAppData without a device update, so app data is still fetched
        // after a failed registration.
        Handler regHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    //Registration to GCM succesfull
                    JSONObject jo = (JSONObject) msg.obj;
                    String devUid;
                    try {
                        // A missing device_uid is only logged; loading continues with whatever
                        // device uid the model already holds.
                        devUid = jo.getString("device_uid");
                        uaModel.storeGcmDetails(devUid, appUid);

                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
                }
                getAppData(msgHandler, appUid, false);
                return false;
            }
        });

        // Same app as the last run: registration is skipped and device info is refreshed instead.
        // Example: stored "abc" and appUid "abc" gives getAppData(..., true); appUid "xyz" or no
        // stored data runs registration.
        if (prevUid != null && prevUid.equals(appUid)) {
            getAppData(msgHandler, appUid, true);
        } else {
            GCMRegistrationHelper gcmRegistrationHelper = new GCMRegistrationHelper(
                    context, regHandler, appUid);
            gcmRegistrationHelper.checkRegistration();
        }
    }

    /**
     * Get data for the specified app.
     *
     * @param msgHandler   Handler to which to pass the created model.
     * @param appUid       App uid.
     */
    @SuppressLint("DefaultLocale")
    private void getAppData(final Handler msgHandler, final String appUid,
            boolean updateDevice) {

        // Update device information on server
        if (updateDevice) {
            // Its response is ignored, and it runs alongside the app-get request rather than
            // before it.
            updateDevice();
        }

        // Receives the app-get result: arg1 1 is success, 0 shows the no-load alert, and any other
        // value shows the server error alert. Both alerts recover only by restarting the app.
        final Handler appGetHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    JSONObject result = (JSONObject) msg.obj;
                    // Stored first because getImages and createLanguageFile read resources and
                    // language data from this model.
                    uaModel.storeData(result);

                    // Clear any pending client card update data
                    try {
                        SharedPreferences sPrefs = context.getSharedPreferences(
                                CLIENT_CARD_UPDATE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor sPrefsEdit = sPrefs.edit();
                        
                        // Writes only when a non-empty value exists; commit writes synchronously
                        // on this thread.
                        if (sPrefs.contains(CLIENT_CARD_UPDATE_JSON) && 
                                !sPrefs.getString(CLIENT_CARD_UPDATE_JSON, "").isEmpty()) {
                            sPrefsEdit.putString(CLIENT_CARD_UPDATE_JSON, "");
                            sPrefsEdit.commit();
                        }
                    } catch (Exception e){
                        // A failure here is logged and does not stop the image download.
                        UALogger.logException(TAG, e);
                    }
                    
                    getImages(msgHandler);
                } else if (msg.arg1 == 0) {
                    UAMessage.showAlert(context,
                            context.getResources().getString(R.string.general_alert_noload_title),
                            context.getResources().getString(R.string.general_alert_noload_text),
                            context.getResources().getString(
                                    R.string.general_alert_errorserver_button_retry),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    restartApp(context);
                                    return false;
                                }
                            }));

                } else {
                    UAMessage.showAlert(context,
                            context.getResources().getString(
                                    R.string.general_alert_errorserver_title),
                            context.getResources().getString(
                                    R.string.general_alert_errorserver_text),
                            context.getResources().getString(
                                    R.string.general_alert_errorserver_button_retry),
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    restartApp(context);
                                    return false;
                                }
                            }));
                }
                return false;
            }
        });

        // Fetching the screen parameters
        Display mDisplay = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        // Pixel size of the default display, sent as the width and height in the dimensions
        // object.
        int dw = mDisplay.getWidth();
        int dh = mDisplay.getHeight();

        final JSONObject json = new JSONObject();
        JSONObject dim = new JSONObject();
        // loc is still empty here. json keeps a reference to this same object, so the coordinates
        // added later in getAppHandler appear in the request.
        final JSONObject loc = new JSONObject();

        // Any JSONException stops filling at that key; the request is still sent with the keys
        // added so far.
        try {
            dim.put(API_WIDTH, dw);
            dim.put(API_HEIGHT, dh);

            json.put("device_uid", uaModel.getDeviceUid());
            json.put(API_PLATFORM, "android");
            json.put(API_FIRSTSTART, ObbeTix.isFirstLoad(context));
            json.put(API_DIM, dim);
            json.put(API_LOCATION, loc);
            String locale = getLanguageLocale();
            json.put(API_LOCALE, locale);
            UALogger.log(TAG, "Locale: " + locale, UALogger.INFO);
            UALogger.log(TAG, "Device UID: " + uaModel.getDeviceUid(), UALogger.INFO);

        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        UALogger.log(TAG, "app-get request json: " + json.toString());

        final UAStatistics statistics = UAStatistics.getInstance(context);

        // Endpoint is base_api_url + api_url + appUid, joined with no separator.
        final StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.base_api_url));
        url.append(context.getResources().getString(R.string.api_url));
        url.append(appUid);

        // Run by UAStatistics when the location lookup ends. arg1 1 means the coordinates are in
        // the message bundle; any other value keeps -1 for both.
        Handler getAppHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                double longitude = -1;
                double latitude  = -1;

                // Location updates are stopped before the request, whatever the lookup result.
                statistics.stopGettingLocation();
                if (msg.arg1 == 1) {
                    Bundle b = msg.getData();
                    longitude = b.getDouble("statistics_longitude");
                    latitude = b.getDouble("statistics_latitude");
                }

                try {
                    loc.put(API_LOCATION_LONG, longitude);
                    loc.put(API_LOCATION_LAT, latitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The only place the app-get request is sent, so it always waits for the location
                // step to finish.
                ApiRequest.makeRequestForResponse(false, url.toString(), context,
                        json, "basic",
                        appGetHandler);

                return false;
            }
        });

        // Starts the location lookup; the rest of getAppData continues in getAppHandler.
        statistics.getLocationCoordinates(getAppHandler);
    }

    /**
     * Update device information on server
     */
    private void updateDevice() {

        // API URL
        final StringBuilder url = new StringBuilder();
        url.append(context.getResources().getString(R.string.base_api_url));
        url.append(context.getResources().getString(R.string.ua_device_upd_url));
        // The URL ends with the device uid that the model holds at call time.
        url.append(uaModel.getDeviceUid());

        try {
            // JSON request for device update
            JSONObject json = new JSONObject();
            // If the package lookup below fails, app_version is left out and the request is still
            // sent.
            json.put(SDK_VERSION, Build.VERSION.SDK_INT);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                json.put(APP_VERSION, info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Ignores every response, so a failed device update has no effect on loading.
            Handler updHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });

            ApiRequest.makeRequestForResponse(false, url.toString(), context, json,
                    "basic", updHandler);

        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Returns the stored locale, or builds language_COUNTRY from the defaults when the preference
     * is "automatic", missing or empty. Example: language "de" and country "AT" give "de_AT". A
     * missing or empty value is first replaced by "automatic", so later calls take the else
     * branch. Any other stored value is returned as is.
     */
    private String getLanguageLocale() {
        SharedPreferences sPrefs = context.getSharedPreferences("language_locale",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sPrefsEdit = sPrefs.edit();

        String locale = "";
        if (!sPrefs.contains("language_locale")
                || sPrefs.getString("language_locale", "").isEmpty()) {
            // apply writes asynchronously; the locale for this call is built from the current
            // defaults either way.
            sPrefsEdit.putString("language_locale", "automatic");
            sPrefsEdit.apply();
            locale = Locale.getDefault().getLanguage().toLowerCase()
                    + "_" + context.getResources().getConfiguration().locale
                    .getCountry();
        } else {
            locale = sPrefs.getString("language_locale", "");
            if (locale.equals("automatic")) {
                locale = Locale.getDefault().getLanguage().toLowerCase()
                        + "_" + context.getResources().getConfiguration().locale
                        .getCountry();
            }
        }
        return locale;
    }

    /**
     * Relaunches the Demo activity. NEW_TASK allows starting it from a non-Activity context, and
     * CLEAR_TOP closes activities above an existing Demo instance in the task.
     */
    public static void restartApp(Context context) {
        Intent i = new Intent(context, Demo.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    // Fetch and store images
    private void getImages(final Handler msgHandler) {
        // On success moves to the language step; on failure passes the same message, arg1 kept, to
        // the caller with obj cleared.
        Handler imgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    createLanguageFile(msgHandler);
                } else {
                    msg.obj = null;
                    // dispatchMessage runs the caller's handler immediately on this thread instead
                    // of queueing the message.
                    msgHandler.dispatchMessage(msg);
                }
                return false;
            }
        });
        uaModel.getResourcesModel().downloadResourceImages(imgHandler);
    }

    // Get language strings
    private void createLanguageFile(final Handler msgHandler) {
        // Final step of the chain, called only after the images have downloaded successfully.
        Handler langHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    // The only path on which the caller receives the populated model.
                    msg.obj = uaModel;
                    msgHandler.dispatchMessage(msg);
                } else {
                    msg.obj = null;
                    msgHandler.dispatchMessage(msg);
                }
                return false;
            }
        });
        // The URL and timestamp come from the data stored in getAppData, so this must run after
        // storeData.
        uaModel.getLanguage().makeLanguageStrings(uaModel.getLanguageDataUrl(),
                uaModel.getLanguageTimeStamp(), langHandler);
    }
}
