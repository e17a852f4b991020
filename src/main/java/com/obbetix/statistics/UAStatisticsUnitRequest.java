/*
 * Uploads each stored session's pending unit logs as one batch of "activities" and then chains
 * into UAStatisticsSessionRequest. Every session with a non-empty unit_logs array is turned into a
 * POST of {unit_uid, start, end} entries in seconds. When the server accepts a batch, the
 * session's unit_logs are cleared and session_end may be filled in. The input array is changed in
 * place and returned. That ordering matters: the session request only closes sessions whose
 * unit_logs are empty, so logs must be flushed first.
 */
package com.obbetix.statistics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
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

public class UAStatisticsUnitRequest extends AsyncTask<JSONArray, Void, JSONArray> {

    private static final String TAG = UAStatisticsUnitRequest.class.getName();
    /**
     * Key of the boolean flag in the server reply that marks the upload as accepted.
     */
    public static final String SUCCESS = "success";
    private static final String API_SESSION_UID = "session_uid";
    private static final String API_ACTIVITIES = "activities";
    private static final String API_LOG_START = "start";
    private static final String API_LOG_END = "end";
    private static final String API_LOG_UNIT_UID = "unit_uid";
    private Handler mHandler;
    private Context mContext;
    /**
     * Not used for the upload; it is only passed on to the session request.
     */
    private LatLng mLocation;
    private String mCurrentSessionUid;
    private boolean mEndCurrentSession;

    public UAStatisticsUnitRequest(Context context, String currentSessionUid, boolean endCurrentSession, LatLng location, Handler handler) {
        mHandler = handler;
        mContext = context;
        // A null uid becomes an empty string so the equals comparisons below cannot throw.
        mCurrentSessionUid = currentSessionUid == null ? "" : currentSessionUid;
        mLocation = location;
        mEndCurrentSession = endCurrentSession;
    }

    @Override
    protected JSONArray doInBackground(JSONArray... params) {
        // One try spans the whole loop, so a JSONException in any session stops processing the
        // rest. The array is returned as changed up to that point.
        try {
            int sessionCount = params[0].length();
            UALogger.log(TAG, "session count: " + String.valueOf(sessionCount));
            for(int i = 0; i < sessionCount; i++) {
                JSONObject session = params[0].getJSONObject(i);
                if(session != null && session.has("unit_logs") && session.getJSONArray("unit_logs").length() > 0) {
                    JSONArray unitLogs = session.getJSONArray("unit_logs");
                    // Stays -1 until the last log sets it; it holds milliseconds.
                    long endTime = -1;
                    JSONObject jsonData = new JSONObject();
                    JSONArray activities = new JSONArray();
                    int logCount = unitLogs.length();
                    UALogger.log(TAG, "log count: " + String.valueOf(logCount));
                    if(logCount > 0) {
                        for(int j = 0; j < logCount; j++) {
                            JSONObject currentlog = unitLogs.getJSONObject(j);
                            JSONObject log = new JSONObject();
                            log.put(API_LOG_UNIT_UID, currentlog.getString("unit_uid"));
                            // Millis become seconds by integer division, e.g. 1500000000999 ->
                            // 1500000000.
                            log.put(API_LOG_START, currentlog.getLong("unit_start") / 1000);
                            log.put(API_LOG_END, currentlog.getLong("unit_end") / 1000);
                            // The last entry in array order supplies the candidate session end,
                            // kept in milliseconds because the session request divides it later.
                            if(j == logCount - 1) {
                                endTime = currentlog.getLong("unit_end");
                            }
                            activities.put(j, log);
                        }

                        jsonData.put(API_ACTIVITIES, activities);
                        // Endpoint is base URL + periodic-log path + session uid.
                        String apiURL = mContext.getString(R.string.base_api_url) + mContext.getString(R.string.periodic_log) + session.getString(API_SESSION_UID);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpParams httpParams = httpClient.getParams();
                        // Only the connect timeout (10 s) is set here.
                        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                        try{
                            HttpPost httpPost = new HttpPost(apiURL);
                            httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString(
                                    (mContext.getResources().getString(R.string.user_svr_auth) + ":" + mContext.getResources().getString(R.string.pass_svr_auth)).getBytes(), Base64.NO_WRAP));
                            if(jsonData != null) {
                                StringEntity se = new StringEntity(jsonData.toString());
                                httpPost.setEntity(se);
                                httpPost.setHeader("Content-type", "application/json");
                            }
                            HttpResponse httpResponse = httpClient.execute(httpPost);

                            UALogger.log(TAG, "unit logs: " + jsonData.toString());
                            UALogger.log(TAG, "unit logs: " + session.getJSONArray("unit_logs").toString());

                            if(httpResponse.getStatusLine().getStatusCode() == 200){
                                JSONObject response = JSONParser.fetchDataFromResponse(httpResponse);
                                // A non-200 status, a null reply or a false flag leaves the
                                // session untouched, so its logs are sent again next time.
                                if(response!= null && response.getBoolean(SUCCESS)) {
                                    // A finished, non-current session without an end time gets the
                                    // last unit's end, e.g. a final unit_end of 1500000600000 ms.
                                    if(!session.getString("session_uid").equals(mCurrentSessionUid) && session.getLong("session_end") == -1) {
                                        session.put("session_end", endTime);
                                    } else if(session.getString("session_uid").equals(mCurrentSessionUid) && mEndCurrentSession == true) {
                                        // The current session, when flagged to end, is stamped
                                        // with the present time in millis.
                                        session.put("session_end",  System.currentTimeMillis());
                                    }
                                    // Clearing the logs is what lets UAStatisticsSessionRequest
                                    // close this session.
                                    session.put("unit_logs", new JSONArray());
                                }
                            }
                        } catch(Exception e) {
                            // Network or parse failures are only logged; the session keeps its
                            // logs for a retry.
                            UALogger.logException(TAG, e);
                        }
                    } else if(mCurrentSessionUid != null && session.getString("session_uid").equals(mCurrentSessionUid)){
                        session.put("session_end",  System.currentTimeMillis());
                    }
                    // Writes the same, possibly changed, object back at its index.
                    params[0].put(i, session);
                }
            }
        } catch(JSONException e) {
            UALogger.logException(TAG, e);
        }
        // Returns the caller's own array, not a copy.
        return params[0];
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);
        UALogger.log(TAG, "completed unit log");

        // Passes the same uid, end flag, location and handler on, so the close step applies the
        // same rules.
        UAStatisticsSessionRequest request = new UAStatisticsSessionRequest(mContext, mCurrentSessionUid, mEndCurrentSession, mLocation, mHandler);
        JSONArray[] data = { result };
        // The mutated session array becomes the session request's only parameter.
        request.execute(data);
    }
}
