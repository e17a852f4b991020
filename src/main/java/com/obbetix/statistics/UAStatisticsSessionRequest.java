/*
 * Closes stored statistics sessions on the server in the background and returns the sessions that
 * must stay stored. doInBackground walks the input array of sessions. A session is sent for
 * closing only when it is not the current session, or the current session is flagged to end, and
 * it has no pending unit logs. Each close is a POST carrying the end time in seconds and an
 * optional location. Sessions that are skipped or fail to close are collected into a new array.
 * onPostExecute hands that array back to the UAStatistics singleton and then to the optional
 * handler; UAStatisticsUnitRequest starts this task once unit logs have been flushed.
 */
package com.obbetix.statistics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.obbetix.helpers.JSONParser;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAStatisticsSessionRequest extends AsyncTask<JSONArray, Void, JSONArray> {

    private static final String TAG = UAStatisticsSessionRequest.class.getName();
    /**
     * Key of the boolean flag in the server's JSON reply that marks a close as accepted.
     */
    public static final String SUCCESS = "success";
    private static final String API_SESSION_UID = "session_uid";
    private static final String API_SESSION_END = "end";
    private static final String API_LOCATION = "location";
    private static final String API_LATITUDE = "latitude";
    private static final String API_LONGITUDE = "longitude";
    private Handler mHandler;
    private Context mContext;
    private LatLng mLocation;
    /**
     * Uid of the session that is currently running; it is compared against each stored session's
     * uid.
     */
    private String mCurrentSessionUid;
    /**
     * When true, the current session is closed too; otherwise it is always kept.
     */
    private boolean mEndCurrentSession;


    public UAStatisticsSessionRequest(Context context, String currentSessionUid, boolean endCurrentSession, LatLng location, Handler handler) {
        mHandler = handler;
        mContext = context;
        // A null uid becomes an empty string so the equals checks below cannot throw; it then
        // matches only a stored session whose uid is also empty.
        mCurrentSessionUid = currentSessionUid == null ? "" : currentSessionUid;
        mLocation = location;
        mEndCurrentSession = endCurrentSession;
    }

    @Override
    protected JSONArray doInBackground(JSONArray... params) {
        // Only the first array argument is read; the caller must pass exactly one non-null array.
        int sessionCount = params[0].length();
        final JSONArray tempSessions = new JSONArray();
        UALogger.log(TAG, "open session count: " + String.valueOf(sessionCount));
        for(int i = 0; i < sessionCount; i++) {
            try {
                JSONObject currentSession = params[0].getJSONObject(i);
                UALogger.log(TAG, "current session: " + currentSession.getString(API_SESSION_UID));
                // Reduces to: uid differs from the current one, or the end flag is set. For
                // example, with current "A" and the flag false, session "B" is closed and "A" is
                // kept.
                if(!currentSession.getString(API_SESSION_UID).equals(mCurrentSessionUid) || (currentSession.getString(API_SESSION_UID).equals(mCurrentSessionUid) && mEndCurrentSession)) {
                    UALogger.log(TAG, "current session uid: " + mCurrentSessionUid);
                    UALogger.log(TAG, "index session uid: " + currentSession.getString(API_SESSION_UID));
                    // Only sessions with an absent or empty unit_logs array are closed, so the
                    // server never gets a close before its unit activities.
                    if(!currentSession.has("unit_logs") || (currentSession.has("unit_logs") && currentSession.getJSONArray("unit_logs").length() == 0)) {
                        // A missing session_end or session_uid throws JSONException, caught at the
                        // outer catch. Such a session is left out of the returned array and so is
                        // dropped.
                        long sessionEnd = currentSession.getLong("session_end");
                        // Stored millis become seconds, e.g. 1500000000123 -> 1500000000; zero or
                        // the -1 "not ended" marker is sent unchanged.
                        if(sessionEnd > 0) sessionEnd /= 1000;
                        JSONObject jsonData = new JSONObject();
                        jsonData.put(API_SESSION_UID, currentSession.getString(API_SESSION_UID));
                        jsonData.put(API_SESSION_END, sessionEnd);
                        // The location object is always sent and stays empty when no location was
                        // given.
                        JSONObject location = new JSONObject();
                        if(mLocation != null) {
                            location.put(API_LATITUDE, mLocation.latitude);
                            location.put(API_LONGITUDE, mLocation.longitude);
                        }
                        jsonData.put(API_LOCATION, location);
                        UALogger.log(TAG, "server request data: " + jsonData);
                        // Endpoint is base URL + close-session path + session uid, all but the uid
                        // taken from string resources.
                        String apiURL = mContext.getString(R.string.base_api_url) + mContext.getString(R.string.session_end) + currentSession.getString(API_SESSION_UID);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpParams params1 = httpClient.getParams();
                        // Only the connect timeout (10 s) is set; the read timeout keeps the
                        // client default.
                        HttpConnectionParams.setConnectionTimeout(params1, 10000);
                        try{
                            HttpPost httpPost = new HttpPost(apiURL);
                            // Basic auth from two string resources joined by a colon; NO_WRAP
                            // keeps line breaks out of the header value.
                            httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString(
                                    (mContext.getResources().getString(R.string.user_svr_auth) + ":" + mContext.getResources().getString(R.string.pass_svr_auth)).getBytes(), Base64.NO_WRAP));
                            if(jsonData != null) {
                                StringEntity se = new StringEntity(jsonData.toString());
                                httpPost.setEntity(se);
                                httpPost.setHeader("Content-type", "application/json");
                            }
                            // Any failure from here on, including a JSONException while reading
                            // the reply, is caught below and keeps the session for a later retry.
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            if(httpResponse.getStatusLine().getStatusCode() == 200){
                                JSONObject response = JSONParser.fetchDataFromResponse(httpResponse);
                                // Counts as closed only when the reply parses to non-null JSON
                                // whose success flag is true; a missing flag throws and is handled
                                // by the catch.
                                if(response != null && (response == null || response.getBoolean(SUCCESS))) {
                                    UALogger.log(TAG, "closing session successful: " + currentSession.toString());
                                    UALogger.log(TAG, "closing session successful: " + jsonData.toString());
                                } else {
                                    tempSessions.put(currentSession);
                                    if(response == null) {
                                        UALogger.log(TAG, "close session not successful: json response is null");
                                    } else {
                                        UALogger.log(TAG, "close session not successful: " + response.toString());
                                    }
                                }
                            } else {
                                UALogger.log(TAG, "Could not submit statistics cycle log: http " + httpResponse.getStatusLine().getStatusCode(), UALogger.ERROR);
                                // Any status other than 200 keeps the session so it is retried
                                // later.
                                tempSessions.put(currentSession);
                            }
                        } catch(Exception e) {
                            UALogger.logException(TAG, e);
                            tempSessions.put(currentSession);
                        }
                    } else {
                        //unit logs still pending, keep the session open for a later attempt
                        UALogger.log(TAG, "there are still unit logs, so session will not be closed");
                        tempSessions.put(currentSession);
                    }
                } else {
                    //the current session should stay open, keep it
                    UALogger.log(TAG, "not current session or is current session, but should not be closed");
                    tempSessions.put(currentSession);
                }
            } catch(JSONException e) {
                UALogger.logException(TAG, e, "lost session");
            }
        }
        UALogger.log(TAG, "tempSessions: " + tempSessions.toString());
        // Holds only the sessions still open, in input order; successfully closed ones are absent.
        return tempSessions;
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        UALogger.log(TAG, "completed session log");
        UALogger.log(TAG, "session data: " + result.toString());
        // The remaining sessions are handed back to UAStatistics.
        UAStatistics.getInstance(mContext).restoreFailedSessionSubmission(result);
        if(mHandler != null) {
            Message temp = new Message();
            temp.obj = result;
            // dispatchMessage runs the handler's callback synchronously on this thread rather than
            // queuing it; obj carries the remaining sessions.
            mHandler.dispatchMessage(temp);
        }

    }
}
