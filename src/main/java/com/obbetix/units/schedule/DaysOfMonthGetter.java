/*
 * Downloads a JSON object from the URL passed as the first execute argument on a background thread
 * and hands it to the handler given at construction. Fetch and parse errors are logged and become
 * a null result, so the handler receives null on failure.
 */
package com.obbetix.units.schedule;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obbetix.helpers.JSONParser;
import com.obbetix.logging.UALogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class DaysOfMonthGetter extends AsyncTask<String, Void, JSONObject> {
    private static final String TAG = DaysOfMonthGetter.class.getName();
    Handler handler;
    protected DaysOfMonthGetter(Handler handler){
        this.handler = handler;
    }


    /**
     * Runs on the UI thread after doInBackground; dispatchMessage calls the handler's callback
     * synchronously instead of queueing it, with msg.obj holding the result or null.
     */
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        Message msg = new Message();
        msg.obj = result;
        handler.dispatchMessage(msg);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String url = params[0];
        JSONObject daysOfMonth = null;

        try {
            daysOfMonth = JSONParser.fetchDataFromUrl(url);
        } catch (IOException e) {
            UALogger.logException(TAG, e);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        return daysOfMonth;
    }
}
