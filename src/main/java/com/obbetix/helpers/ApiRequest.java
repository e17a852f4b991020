/*
 * Sends a JSON body by HTTP POST on a background thread, optionally with a Basic authorization
 * header built from string resources, and hands the outcome to the caller's Handler. Each static
 * makeRequestForResponse call builds and starts one task. onPreExecute may show a progress dialog,
 * and doInBackground returns the parsed body only for status 200. onPostExecute dismisses the
 * dialog and sets Message.arg1 to 1 for success, 0 for a server-reported failure with an ApiError
 * in obj, or -1 when no usable response came back. noSuccessRequestPopup and serverErrorPopup turn
 * those failures into localized alerts.
 */
package com.obbetix.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.obbetix.custom.UAProgressDialog;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends AsyncTask<JSONObject, Void, JSONObject> {

    private static final String TAG = "ApiRequest.class";
    public static final String SUCCESS = "success";
    public static final String SECURITY_BASIC = "basic";
    public static final String SECURITY_NONE = "";
    public static final String CONTACT_TYPE_PUSH_NOTIFICATIONS = "type_pushNotif";
    public static final String CONTACT_TYPE_TOGGLE_NOTIFICATIONS = "type_toggleNotif";
    public static final String CONTACT_TYPE_NEWSLETTER = "newsletter request";

    /**
     * Receives the result message; onPostExecute invokes it directly on the UI thread instead of
     * queuing it.
     */
    private Handler handler;
    private ProgressDialog pDialog = null;
    /**
     * Created on every run in onPreExecute, but shown and stored in pDialog only when showProgress
     * is true.
     */
    private UAProgressDialog progDialog = null;
    /**
     * Compared against SECURITY_BASIC; any other value, SECURITY_NONE included, sends no
     * Authorization header.
     */
    private String security;
    private Context context;
    private String url;
    private boolean showProgress;

    private ApiRequest(String url, Context context, String security, Handler handler) {
        this.handler = handler;
        this.security = security;
        this.context = context;
        this.url = url;
    }

    /**
     * Variant without a progress dialog. An AsyncTask instance can execute only once, so each
     * request gets a new task.
     */
    public static void makeRequestForResponse(String targetUrl, Context mContext, JSONObject msg,
                                               String security, Handler handler) {
        ApiRequest asyncRequest = new ApiRequest(targetUrl, mContext, security, handler);
        asyncRequest.showProgress = false;
        asyncRequest.execute(msg);
    }

    public static void makeRequestForResponse(boolean showProgress,String targetUrl, Context mContext, JSONObject msg,
                                              String security, Handler handler) {
        ApiRequest asyncRequest = new ApiRequest(targetUrl, mContext, security, handler);
        asyncRequest.showProgress = showProgress;
        asyncRequest.execute(msg);
    }

    @Override
    protected void onPreExecute() {
        progDialog = UAProgressDialog.init(context, null);
        if(showProgress){
            pDialog = progDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject data = null;
        // A null body is accepted: the request then goes out as an empty POST with no Content-type
        // header.
        if (params[0] != null) {
            data = params[0];
        }

        HttpClient httpclient = new DefaultHttpClient();
        // Only the connection timeout is bounded, at 10 seconds; no limit is set here for reading
        // the response.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
        try {

            HttpPost httppost = new HttpPost(url);

            // A null security string throws here; the catch below logs it and the task returns
            // null, which the handler sees as arg1 -1.
            if (security.equals(SECURITY_BASIC)) {
                String auth = context.getResources().getString(R.string.user_svr_auth) + ":" + context.getResources().getString(R.string.pass_svr_auth);
                // NO_WRAP keeps the encoded credentials on one line, because a header value must
                // not contain line breaks.
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                httppost.setHeader("Authorization", "Basic " + base64EncodedCredentials);
            }

            if (params[0] != null) {
                StringEntity se = new StringEntity(data.toString());
                httppost.setEntity(se);
                //add some header information
                httppost.setHeader("Content-type", "application/json");
                UALogger.log(TAG, "json content: " + params[0].toString());
            }
            UALogger.log(TAG, "server url: " + url);
            //Handles what is returned from the page
            HttpResponse response = httpclient.execute(httppost);
            // Any status other than 200 falls through to return null, so a server error code and a
            // network failure both reach the handler as arg1 -1.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject json = JSONParser.fetchDataFromResponse(response);
                UALogger.log(TAG, "server response: " + json.toString(), UALogger.DEBUG);
                return json;
            } else {
                UALogger.log(TAG, "app-get response status: " + response.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // A new Message has arg1 0 and obj null. If the body has no boolean "success", the
        // JSONException is only logged, and the handler receives arg1 0 with a null obj.
        Message msg = new Message();
        try {
            if (json != null) {
                try {
                    if (json.getBoolean(SUCCESS)) {
                        msg.arg1 = 1;
                        msg.obj = json;
                    } else {
                        msg.arg1 = 0;
                        // Gets the whole response; ApiError keeps only its "error" sub-object.
                        msg.obj = new ApiError(json);
                    }
                } catch (JSONException e) {
                    UALogger.logException(TAG, e);
                }
            } else {
                msg.arg1 = -1;
            }
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            msg.arg1 = -1;
        }
        // dispatchMessage runs the handler synchronously, so it finishes on this thread before
        // super.onPostExecute runs.
        handler.dispatchMessage(msg);
        super.onPostExecute(json);
    }

    /**
     * object must be the ApiError placed in Message.obj for arg1 0, or the cast fails. A missing
     * key, or the text "null" that org.json returns for a JSON null, falls back to the generic
     * server-error text. Any other key is itself looked up as a language string.
     */
    public static void noSuccessRequestPopup(Context context, Object object) {
        ApiError apiError = (ApiError) object;
        UALanguage lang = UALanguage.getInstance(context);
        String title = lang.getString(UALanguage.UALang.general_alert_errorserver_title);
        String message;
        if (apiError.getKey() == null || apiError.getKey().equals("null")) {
            message = lang.getString(UALanguage.UALang.general_alert_errorserver_text);
        } else {
            message = lang.getString(apiError.getKey());
        }
        UAMessage.showAlert(context, title, message, lang.getString(UALanguage.UALang.general_alert_errorserver_button_ok), null);

    }

    /**
     * Shows the same title, generic text and button as the fallback branch of
     * noSuccessRequestPopup, without needing a response.
     */
    public static void serverErrorPopup(Context context) {
        UALanguage lang = UALanguage.getInstance(context);
        String title = lang.getString(UALanguage.UALang.general_alert_errorserver_title);
        String message = lang.getString(UALanguage.UALang.general_alert_errorserver_text);
        UAMessage.showAlert(context, title, message, lang.getString(UALanguage.UALang.general_alert_errorserver_button_ok), null);

    }

    /**
     * An inner, non-static class, so it can only be created through an ApiRequest instance, as
     * onPostExecute does. It reads fields from the "error" object of a failed response; if that
     * object is missing, json stays null.
     */
    public class ApiError {
        private static final String TAG = "ApiRequest" + ".ApiError";
        private static final String ERROR_TAG = "error";
        private static final String KEY_TAG = "key";
        private static final String MESSAGE_TAG = "message";
        private static final String DATA_TAG = "data";
        private JSONObject json;

        private ApiError(JSONObject json) {
            try {
                this.json = json.getJSONObject(ERROR_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

        /**
         * Each getter logs the error and returns null when its field is missing or has the wrong
         * type.
         */
        public String getErrorMessage() {
            try {
                return json.getString(MESSAGE_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }

        public String getKey() {
            try {
                return json.getString(KEY_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }

        public JSONObject getDataObj() {
            JSONObject dataObj;
            try {
                dataObj = json.getJSONObject(DATA_TAG);
                return dataObj;
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }

        /**
         * "data" may be an object or an array; getDataObj and getDataArray each succeed only for
         * their own shape.
         */
        public JSONArray getDataArray() {
            JSONArray dataArr;
            try {
                dataArr = json.getJSONArray(DATA_TAG);
                return dataArr;
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }
    }
}
