/*
 * Fetches the server's list of app instances and keeps the whole response in the default
 * SharedPreferences as one JSON string under a single key, with a "selected" flag added to each
 * instance. getAppInstances sends the request, and its wrapper handler passes the response through
 * makeAppsHelper, which carries over the previous selection and stores the result before the
 * caller's handler sees the message. The other static methods read or rewrite that stored string,
 * so it is the only state they share. setSelectedApp and removeAppSelection parse the stored value
 * and expect a successful fetch to have written it first.
 */
package com.obbetix.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.Demo;
import com.obbetix.motoport.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstanceHelper {

    private static final String TAG = AppInstanceHelper.class.getName();
    /**
     * JSON key of the instance array, both in the server response and in the stored copy.
     */
    protected static final String APP_ARRAY_TAG = "instances";
    /**
     * Preference key under which the full response JSON, including the selection flags, is stored.
     */
    private static final String CORP_OBJECT_TAG = "enterprise_json_object";

    private AppInstanceHelper() {}

    /*
   * Get the app instances for this app uid. On success gives back an array of AppInstanceModel.
   */
    public static void getAppInstances(final Context context, final Handler handler) {
        // Wraps the caller's handler so that, by the time it receives the message, a successful
        // response's obj has been turned from a JSONObject into an ArrayList of AppInstanceModel.
        Handler h = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // arg1 of 1 marks a successful response; only then is obj a JSONObject that can be
                // converted.
                if (message.arg1 == 1) {
                    JSONObject json = (JSONObject) message.obj;
                    ArrayList<AppInstanceModel> apps = makeAppsHelper(context, json);
                    message.obj = apps;
                }
                // When there is an error response this handler gets a message with arg1 = 0. This message has to be distinguished from the error of makeAppsHelper.
                // makeAppsHelper never returns null, but can return an empty ArrayList.
                if (message.arg1 == 0) {
                    // On failure the user gets an alert whose button handler restarts the app
                    // through restartApp, and the message is still forwarded below.
                    UAMessage.showAlert(context,
                            context.getResources().getString(R.string.general_alert_noload_title),
                            context.getResources().getString(R.string.general_alert_noload_text),
                            context.getResources().getString(R.string.general_alert_errorserver_button_retry),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    AppInstanceHelper.restartApp(context);
                                }
                            }
                    );
                }
                // When there is a response, send it along.
                if (handler != null) {
                    // The message is forwarded whatever arg1 is, so callers must check arg1 before
                    // casting obj.
                    handler.dispatchMessage(message);
                }
                return false;
            }
        });

        String baseUrl = context.getResources().getString(R.string.base_api_url);
        String appUrl = context.getResources().getString(R.string.app_get_url);
        String appUid = context.getResources().getString(R.string.app_uid);
        JSONObject obj = new JSONObject();
        // The request body is an empty JSON object; the URL is the base URL, then the app path,
        // then this app's uid from resources.
        ApiRequest.makeRequestForResponse(false, baseUrl + appUrl + appUid, context, obj, "basic", h);
    }

    /**
     * Builds the model list from a response and saves the response, keeping the selection made
     * before this fetch. Example: if uid "b" was stored as selected and the response lists "a",
     * "b" and "c", only "b" gets selected true. The list is never null but is empty or short if
     * parsing fails.
     */
    private static ArrayList<AppInstanceModel> makeAppsHelper(Context context, JSONObject json) {
        ArrayList<AppInstanceModel> apps = new ArrayList<>();
        // The previous selection must be read before the stored JSON is replaced below, or it
        // would be lost.
        AppInstanceModel selectedApp = AppInstanceHelper.getSelectedApp(context);
        // With nothing selected the uid stays empty, and every instance is marked unselected.
        String selectedUid = new String();

        if(selectedApp != null) {
            selectedUid = AppInstanceHelper.getSelectedApp(context).getAppUid();
        }

        try {
            JSONArray appArray = json.getJSONArray(APP_ARRAY_TAG);
            for (int i = 0; i < appArray.length(); i++) {
                JSONObject appObj = appArray.getJSONObject(i);
                // Writing the flag into appObj also changes the response object itself, because
                // appObj belongs to its array, so the string saved below carries the flags.
                if(appObj.get(AppInstanceModel.APP_UID_TAG).equals(selectedUid)) {
                    appObj.put(AppInstanceModel.APP_SELECTION_TAG, true);
                } else {
                    appObj.put(AppInstanceModel.APP_SELECTION_TAG, false);
                }
                apps.add(new AppInstanceModel(appObj));
            }
            // The response is only stored if the whole array parsed; a JSONException leaves the
            // previously stored copy in place.
            SharedPreferences prpref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prpref.edit();

            if (prpref.contains(CORP_OBJECT_TAG)) {
                    editor.remove(CORP_OBJECT_TAG);
                    editor.commit();
            }

            editor.putString(CORP_OBJECT_TAG, json.toString());
            editor.commit();
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        // A single instance is selected automatically in the stored copy. The returned model was
        // built earlier, so it keeps the flag set in the loop.
        if(apps.size() == 1) {
            AppInstanceHelper.setSelectedApp(context, 0);
        }

        return apps;
    }

    public static void restartApp (Context context) {
        Intent i = new Intent(context, Demo.class);
        // NEW_TASK allows starting the activity from a non-Activity context; CLEAR_TOP clears the
        // activities above an existing Demo instance.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Returns the stored instances in array order, or an empty list if nothing is stored or the
     * stored string fails to parse.
     */
    public static ArrayList<AppInstanceModel> getAppsFromPreferences(Context context) {
        ArrayList<AppInstanceModel> apps = new ArrayList<>();
        SharedPreferences prpref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String jsonString = prpref.getString(CORP_OBJECT_TAG, null);
            if(jsonString != null) {
                JSONObject appsJsonObj = new JSONObject(jsonString);
                JSONArray appArray = appsJsonObj.getJSONArray(APP_ARRAY_TAG);
                for (int i = 0; i < appArray.length(); i++) {
                    apps.add(new AppInstanceModel(appArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return apps;
    }

    /**
     * Returns the first stored instance flagged as selected, or null when none is selected,
     * nothing is stored or parsing fails.
     */
    public static AppInstanceModel getSelectedApp(Context context) {
        SharedPreferences prpref = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = prpref.getString(CORP_OBJECT_TAG, null);

        if(jsonString != null) {
            try {
                JSONObject appObj = new JSONObject(jsonString);
                JSONArray appArray = appObj.getJSONArray(APP_ARRAY_TAG);
                for (int i = 0; i < appArray.length(); i++) {
                    AppInstanceModel app = new AppInstanceModel(appArray.getJSONObject(i));
                    if (app.isSelected()) {
                        return app;
                    }
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        return null;
    }

    public static boolean containsApp(AppInstanceModel pcModel, Context context) {
        ArrayList<AppInstanceModel> apps = AppInstanceHelper.getAppsFromPreferences(context);
        for (AppInstanceModel app : apps) {
            // Instances are matched by uid alone; the other fields of pcModel are not compared.
            if(app.getAppUid().equals(pcModel.getAppUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds pcModel's position in the stored list by uid and selects that index. Returns false if
     * no stored uid matches.
     */
    public static boolean setSelected(AppInstanceModel pcModel, Context context) {
        ArrayList<AppInstanceModel> apps = AppInstanceHelper.getAppsFromPreferences(context);
        for (int i = 0; i < apps.size(); i++) {
            if(apps.get(i).getAppUid().equals(pcModel.getAppUid())) {
                 return AppInstanceHelper.setSelectedApp(context, i);
            }
        }
        return false;
    }

    /**
     * Rewrites the stored JSON so that only the instance at selectionIndex is flagged true. An
     * index outside the array leaves every instance false. Returns whether the final commit
     * succeeded, and false after a JSONException.
     */
    public static boolean setSelectedApp(Context context, int selectionIndex) {
        boolean setApp = false;
        try {
            SharedPreferences prpref = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prpref.getString(CORP_OBJECT_TAG, null);

            JSONObject appObj = new JSONObject(jsonString);
            JSONArray appArray = appObj.getJSONArray(APP_ARRAY_TAG);
            for (int i = 0; i < appArray.length(); i++) {
                if (i == selectionIndex) {
                    appArray.getJSONObject(i).remove(AppInstanceModel.APP_SELECTION_TAG);
                    appArray.getJSONObject(i).put(AppInstanceModel.APP_SELECTION_TAG, true);
                } else {
                    appArray.getJSONObject(i).remove(AppInstanceModel.APP_SELECTION_TAG);
                    appArray.getJSONObject(i).put(AppInstanceModel.APP_SELECTION_TAG, false);
                }
            }
            SharedPreferences.Editor editor = prpref.edit();
            editor.remove(CORP_OBJECT_TAG);
            editor.commit();
            editor.putString(CORP_OBJECT_TAG, appObj.toString());
            setApp = editor.commit();
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return setApp;
    }

    /**
     * Rewrites the stored JSON with every instance flagged false, so getSelectedApp returns null
     * afterwards.
     */
    public static void removeAppSelection(Context context) {
        try {
            SharedPreferences prpref = PreferenceManager.getDefaultSharedPreferences(context);
            String jsonString = prpref.getString(CORP_OBJECT_TAG, null);

            JSONObject appObj = new JSONObject(jsonString);
            JSONArray appArray = appObj.getJSONArray(APP_ARRAY_TAG);
            for (int i = 0; i < appArray.length(); i++) {
                appArray.getJSONObject(i).remove(AppInstanceModel.APP_SELECTION_TAG);
                appArray.getJSONObject(i).put(AppInstanceModel.APP_SELECTION_TAG, false);
            }
            SharedPreferences.Editor editor = prpref.edit();
            editor.remove(CORP_OBJECT_TAG);
            editor.commit();
            editor.putString(CORP_OBJECT_TAG, appObj.toString());
            editor.commit();
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Read-only view of one instance built from its JSON object. It does not change when the
     * stored preferences are rewritten later.
     */
    public static class AppInstanceModel {
        private static final String APP_NAME_TAG = "name";
        protected static final String APP_SELECTION_TAG = "selected";
        protected static final String APP_UID_TAG = "uid";
        private String appUid, appName;
        private boolean isSelected;
        private String jsonString;

        protected AppInstanceModel(JSONObject json) {
            // Keeps the full JSON text, including keys not parsed into fields.
            jsonString = json.toString();
            try {
                // A missing or null "selected" counts as false; a missing name or uid becomes
                // null.
                isSelected = (!json.isNull(APP_SELECTION_TAG)) ? json.getBoolean(APP_SELECTION_TAG) : false;
                appName = (!json.isNull(APP_NAME_TAG)) ? json.getString(APP_NAME_TAG) : null;
                appUid = (!json.isNull(APP_UID_TAG)) ? json.getString(APP_UID_TAG) : null;
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        public String getAppUid() {
            return appUid;
        }

        /**
         * Returns the instance's "name" value.
         */
        public String getCorporationName() {
            return appName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        protected String getJsonString() {
            return jsonString;
        }
    }
}
