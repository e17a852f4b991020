/*
 * Sends an HTTP POST with no body on a background thread, optionally with Basic authorization
 * built from string resources, and passes the parsed JSON reply to the caller's Handler. Each
 * factory method starts one task. onPreExecute shows a progress dialog only when loading is set,
 * and doInBackground parses whatever response arrives. onPostExecute dismisses the dialog and sets
 * Message.arg1 to 1 with the JSON in obj, or to -1 when nothing was parsed. Unlike ApiRequest, it
 * checks neither the HTTP status nor a "success" flag, so an error body that parses still arrives
 * as arg1 1.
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
import com.obbetix.motoport.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiWithoutPostRequest extends AsyncTask<JSONObject,Void, JSONObject>{

    private static final String TAG = ApiWithoutPostRequest.class.getName();
    public static final String SUCCESS = "success";
    public static final String SECURITY_BASIC = "basic";
    public static final String SECURITY_NONE = "";

    public static final String CONTACT_TYPE_PUSH_NOTIFICATIONS = "type_pushNotif";
    public static final String CONTACT_TYPE_TOGGLE_NOTIFICATIONS = "type_toggleNotif";
    public static final String CONTACT_TYPE_NEWSLETTER = "newsletter request";

    private Handler handler;
    private ProgressDialog pDialog = null;
    private UAProgressDialog progDialog = null;
    private String security;
    private Context context;
    private String url;
    /**
     * Decides whether onPreExecute shows the progress dialog; the factory without isLoading passes
     * false.
     */
    private boolean loading;

    private ApiWithoutPostRequest(boolean isLoading,String url, Context context, String security, Handler handler){
        this.handler = handler;
        this.security = security;
        this.context = context;
        this.url = url;
        this.loading = isLoading;
    }

    public static void makeRequestForResponse(String targetUrl, Context mContext, String security, Handler handler){
        ApiWithoutPostRequest asyncRequest = new ApiWithoutPostRequest(false,targetUrl, mContext, security, handler);
        // execute gets no arguments, so params in doInBackground is empty and is never read.
        asyncRequest.execute();
    }

    public static void makeRequestForResponse(boolean isLoading,String targetUrl, Context mContext, String security, Handler handler){
        ApiWithoutPostRequest asyncRequest = new ApiWithoutPostRequest(isLoading,targetUrl, mContext, security, handler);
        asyncRequest.execute();
    }

    @Override
    protected void onPreExecute() {
        progDialog = UAProgressDialog.init(context, null);
        if(loading){
            pDialog = progDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {

        HttpPost httppost = new HttpPost(url);
        // No timeout is set on this client, unlike ApiRequest.
        HttpClient httpclient = new DefaultHttpClient();

        try
        {
            if(security.equals(SECURITY_BASIC)){
                String auth = context.getResources().getString(R.string.user_svr_auth) + ":" + context.getResources().getString(R.string.pass_svr_auth);
                String base64EncodedCredentials = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                httppost.setHeader("Authorization", "Basic " + base64EncodedCredentials);
            }
            //Handles what is returned from the page
            HttpResponse response = httpclient.execute(httppost);
            // The status code is not checked, so the body of any response is parsed as JSON.
            JSONObject json = JSONParser.fetchDataFromResponse(response);
            return json;
        } catch (IOException | JSONException e)
        {
            // Only I/O and JSON errors are caught here and turned into a null result; other
            // runtime exceptions, such as a null security string failing at equals, are not caught
            // here.
            UALogger.logException(TAG,e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        Message msg = new Message();
        // There is no 0 outcome here; any parsed body counts as success.
        if (json != null) {
            msg.arg1 = 1;
            msg.obj = json;
        } else {
            msg.arg1 = -1;
        }
        handler.dispatchMessage(msg);
        super.onPostExecute(json);
    }

    /**
     * Has the same shape as ApiRequest.ApiError, but the key and data getters both read the
     * "message" field. getKey therefore returns the same text as getErrorMessage, and getDataObj
     * succeeds only if "message" holds an object. json stays null if the response has no "error"
     * object.
     */
    public class ApiError {
        private static final String TAG = "ApiRequest" + ".ApiError";
        private static final String ERROR_TAG = "error";
        private static final String KEY_TAG = "message";
        private static final String MESSAGE_TAG = "message";
        private static final String DATA_TAG = MESSAGE_TAG;
        private JSONObject json;

        private ApiError(JSONObject json) {
            try {
                this.json = json.getJSONObject(ERROR_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }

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

    }
}
