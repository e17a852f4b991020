/*
 * Keeps the application's core configuration JSON as a process-wide singleton, persisted as one
 * string in a private SharedPreferences file. The constructor reloads that string on first use;
 * storeData replaces it, commits it, then opens a statistics session and pushes voucher and deal
 * data from the first client card unit into UserVouchersAndDeals. Section getters wrap a child
 * object in a new model and return null when it or the root is missing, while scalar getters log
 * JSON failures and fall back to a default. The preferences and editor are static but are set only
 * by the constructor, so getInstance must run before any other use.
 */
package com.obbetix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;
import com.obbetix.statistics.UAStatistics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obbetix application model
 */
public class UAModel {
    public static final String TAG = UAModel.class.getName();
    /**
     * root tags
     */
    public static final String APP_RELEASED = "released";
    public static final String APP_PROXY = "proxy";
    public static final String APP_INSTANCE_UID = "uid";
    public static final String APP_NAME = "name";
    public static final String APP_VERSION = "version";
    public static final String APP_SLUG = "slug";
    public static final String APP_TIMESTAMP = "modified";
    public static final String DEVICE_UID = "device_uid";

    /**
     * version tags
     */
    public static final String ANDROID_VERSION = "android";
    private static final String UAMODEL_FILE_TAG = "ua_model_preferences";
    private static final String CORE_DATA_PREFS_TAG = "core_app_data";
    private static final String LANGUAGE_OBJECT_TAG = "language";
    private static final String LANGUAGE_URL_TAG = "main";
    private static final String LANGUAGE_TIMESTAMP_TAG = "timestamp";
    private static final String REGISTERED_APP_UID = "ua_app_uid";
    private static final String CLIENTCARD_TAG = "clientcard";
    private static final String API_STATISTICS = "statistics";
    private static final String SESSION_UID_TAG = "session";
    private static final String SESSION_INTERVAL_TAG = "session_interval";
    private static final String UNITS_TAG = "units";
    private static UAModel uaModel = null;
    protected Context context;
    /**
     * Root configuration object; null when nothing was stored yet or the stored text failed to
     * parse, which the section getters check.
     */
    protected JSONObject jsonObj;
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;
    /**
     * Cached after the first successful build; see resetUnitModelManager.
     */
    private UnitModelManager unitModelManager;

    /**
     * Private so instances come only from getInstance; a parse failure of the stored text is
     * logged and leaves jsonObj null.
     */
    private UAModel(Context context) {
        setContext(context);
        preferences = context.getSharedPreferences(UAMODEL_FILE_TAG, Context.MODE_PRIVATE);
        editor = preferences.edit();
        String coreData = preferences.getString(CORE_DATA_PREFS_TAG, "");
        if (coreData.length() > 0) {
            try {
                jsonObj = new JSONObject(coreData);
            } catch (Exception e) {
                UALogger.logException("UAModel.class", e);
            }
        } else {
            UALogger.log(TAG, "core json is empty", UALogger.ERROR);
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * commit writes synchronously, so the new JSON is on disk before the statistics and voucher
     * steps run; those steps must follow the assignment because both read the field rather than
     * the argument. The cached unit manager is not cleared here.
     */
    public void storeData(JSONObject jSon) {
        jsonObj = jSon;
        editor.putString(CORE_DATA_PREFS_TAG, jsonObj.toString());
        editor.commit();
        initNewStatisticsSession();
        updateVouchersAndDeals();
    }

    private void initNewStatisticsSession() {
        String sessionUid = getSessionUid();
        UAStatistics statisticsInstance = UAStatistics.getInstance(context);
        // Without a session uid in the statistics section a fixed placeholder id is passed, so a
        // session is still opened.
        if(sessionUid == null) sessionUid = "UAStatistics:NS";
        statisticsInstance.setNewSession(sessionUid);
        // Passes -1 when the interval is absent or not positive; see getStatisticsInterval.
        statisticsInstance.setInterval(getStatisticsInterval());
    }

    private void updateVouchersAndDeals() {
        if (jsonObj != null) {
            try {
                // A missing units object, or any unit lacking a type string, throws and ends the
                // whole scan at the catch, so later units are not examined.
                JSONObject units = jsonObj.getJSONObject(UNITS_TAG);
                for (Iterator<String> iter = units.keys(); iter.hasNext(); ) {
                    JSONObject jsonObject = units.getJSONObject(iter.next());
                    if (jsonObject.getString("type").equals(CLIENTCARD_TAG)) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONObject vouchers = content.getJSONObject("vouchers");
                        JSONArray jsonArray = content.getJSONArray("deals");
                        UserVouchersAndDeals instance = UserVouchersAndDeals.getInstance(context);
                        instance.setVouchers(vouchers);
                        instance.setDeals(jsonArray);
                        // Only the first client card unit in key iteration order is applied; its
                        // content must hold both a vouchers object and a deals array, or nothing
                        // is stored.
                        break;
                    }
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }else{
            UALogger.log(TAG,"root json object is null", UALogger.ERROR);
        }
    }

    /**
     * Converts the configured interval from seconds to milliseconds, e.g. 30 becomes 30000; a
     * missing, zero or negative value, or one that cannot be read as a number, gives -1.
     */
    public long getStatisticsInterval() {
        try {
            JSONObject stats = getStatistics();
            if (stats != null && stats.has(SESSION_INTERVAL_TAG) && stats.getLong(SESSION_INTERVAL_TAG) > 0) {
                return stats.getLong(SESSION_INTERVAL_TAG) * 1000;
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return -1L;
    }

    @Nullable
    private String getSessionUid() {
        if (jsonObj != null) {
            try {
                JSONObject stats = getStatistics();
                UALogger.log(TAG, "statistics: " + (stats != null ? stats.toString() : "null"));
                if (stats != null && stats.has(SESSION_UID_TAG)){
                    return stats.getString(SESSION_UID_TAG);
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }
        UALogger.log(TAG,"returning null");
        return null;
    }

    /**
     * Shared lookup for the statistics section, returning null instead of throwing when the root
     * or the key is missing.
     */
    private JSONObject getStatistics() {
        if (jsonObj != null) {
            try {
                if (jsonObj.has(API_STATISTICS)) {
                    return jsonObj.getJSONObject(API_STATISTICS);
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Writes both ids in one commit; getDeviceUid reads the first back and returns "" until this
     * has run.
     */
    protected void storeGcmDetails(String deviceUid, String appUid) {
        editor.putString(DEVICE_UID, deviceUid);
        editor.putString(REGISTERED_APP_UID, appUid);
        editor.commit();
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored once the instance
     * exists.
     */
    public static UAModel getInstance(Context context) {
        if (uaModel == null) {
            uaModel = new UAModel(context);
        }
        return uaModel;
    }

    public boolean hasData() {
        return jsonObj != null && jsonObj.toString().length() > 0;
    }

    public UALanguage getLanguage() {
        return UALanguage.getInstance(context);
    }

    /**
     * Builds the manager lazily from the units object. It returns null without caching when the
     * root is null or units is missing, so a later call retries.
     */
    public UnitModelManager getUnitModelManager() {
        if (unitModelManager == null) {
            if (jsonObj != null) {
                try {
                    this.unitModelManager = new UnitModelManager(context, jsonObj.getJSONObject("units"));
                } catch (JSONException e) {
                    UALogger.logException("UAModel.class", e);
                    return null;
                }
            }
        }
        return unitModelManager;
    }

    /**
     * Clears the cache so the next getUnitModelManager call rebuilds from the current root, e.g.
     * after storeData replaced it.
     */
    public void resetUnitModelManager() {
        this.unitModelManager = null;
    }

    /**
     * Unlike the unit manager, this and the following section getters build a new model on every
     * call from the named child object.
     */
    public ColorSchemeModel getColorSchemeModel() {
        if (jsonObj != null) {
            try {
                return new ColorSchemeModel(context, jsonObj.getJSONObject("colorscheme"));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    public CurrencyModel getCurrencyModel() {
        if (jsonObj != null) {
            try {
                return new CurrencyModel(context, jsonObj.getJSONObject("currency"));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    public ResourcesModel getResourcesModel() {
        if (jsonObj != null) {
            try {
                return new ResourcesModel(context, jsonObj.getJSONObject("resources"));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    public KeysModel getKeysModel() {
        if (jsonObj != null) {
            try {
                return new KeysModel(context, jsonObj.getJSONObject("keys"));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    public FeaturesModel getFeaturesModel() {
        if (jsonObj != null) {
            try {
                return new FeaturesModel(context, jsonObj.getJSONObject("features"));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    public ShareModel getShareModel() {
        if (jsonObj != null) {
            try {
                return new ShareModel(context, jsonObj.getJSONObject(ShareModel.SHARE_TAG));
            } catch (JSONException e) {
                UALogger.logException("UAModel.class", e);
            }
        }
        return null;
    }

    /**
     * Reads language.timestamp; returns -1 when either key is missing or the value is not a
     * number.
     */
    protected long getLanguageTimeStamp() {
        long timestamp = -1;
        try {
            timestamp = jsonObj.getJSONObject(LANGUAGE_OBJECT_TAG).getLong(LANGUAGE_TIMESTAMP_TAG);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return timestamp;
    }

    /**
     * Joins two string resources with the instance uid; returns null when the root has no uid.
     */
    protected String getLanguageDataUrl() {
        String messagesUrl = null;
        try {
            messagesUrl = context.getResources().getString(R.string.base_api_url)
                    + context.getResources().getString(R.string.dictionary_url)
                    + jsonObj.getString(UAModel.APP_INSTANCE_UID);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return messagesUrl;
    }

    public String getDeviceUid() {
        return preferences.getString(DEVICE_UID, "");
    }

    /**
     * Read with getInt, so the stored value is taken as an int; -1 when the key is absent.
     */
    public long getAppTimestamp() {
        long timestamp = -1;
        try {
            if (jsonObj.has(APP_TIMESTAMP)) {
                timestamp = jsonObj.getInt(APP_TIMESTAMP);
            }
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return timestamp;
    }

    /**
     * Defaults to "" rather than null when the slug is absent, unlike the other string getters.
     */
    public String getSlug() {
        String slug = "";
        try {
            if (jsonObj.has(APP_SLUG)) {
                slug = jsonObj.getString(APP_SLUG);
            }
        } catch (JSONException e) {
            UALogger.logException(UAModel.class.getName(), e);
        }
        return slug;
    }

    /**
     * Reads the android entry of the version object; null if either level is missing.
     */
    public String getVersion() {
        String version = null;
        try {
            version = jsonObj.getJSONObject(APP_VERSION).getString(ANDROID_VERSION);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return version;
    }

    public String getProxyUrl() {
        String url = null;
        try {
            url = jsonObj.getString(APP_PROXY);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return url;
    }

    public String getInstanceUid() {
        String uid = null;
        try {
            uid = jsonObj.getString(APP_INSTANCE_UID);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return uid;
    }

    public String getAppName() {
        String name = null;
        try {
            name = jsonObj.getString(APP_NAME);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return name;
    }

    /**
     * Reports false when the flag is missing or cannot be read as a boolean.
     */
    public boolean isAppReleased() {
        boolean realeased = false;
        try {
            realeased = jsonObj.getBoolean(APP_RELEASED);
        } catch (JSONException e) {
            UALogger.logException("UAModel.class", e);
        }
        return realeased;
    }
}
