/*
 * Sends one error, warning or debug report to the logging API as a JSON POST. The constructor runs
 * on the caller's thread. It reads the basic-auth credentials and URL parts from string resources,
 * copies the caller's parameters into a JSON body and appends the log type to the URL. Any failure
 * there, or a type other than the three ServerLog constants, sets cancelLog. doInBackground then
 * skips the request, and onPostExecute logs the submit as unsuccessful through UALogger.
 */
package com.obbetix.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogging extends AsyncTask<Void, Void, Boolean> {

	public static final String SLUG_TAG         = "slug";
    public static final String OS_VER_TAG       = "os_version";
    public static final String TEMPLATE_VER_TAG = "template_version";
    public static final String UNIT_TYPE_TAG    = "unit_type";
    public static final String DESCRIPTION_TAG  = "description";
    public static final String PLATFORM_TAG     = "platform";
    public static final String APP_UID          = "app_uid";
    public static final String CLASS_TAG        = "class";
    public static final String METHOD_TAG       = "method";
    
    /**
     * These fields and json are set once by the constructor and only read by doInBackground on the
     * worker thread; url stays null whenever cancelLog is set.
     */
    private String username;
    private String password;
    private StringBuilder url;
    /**
     * When true, no HTTP request is made and the task result is false.
     */
    private boolean cancelLog = false;
    
    private JSONObject json;
	
    public ErrorLogging(Context c, HashMap<String, String> apiParams, String type) {
		
		username = c.getResources().getString(R.string.user_svr_auth);
		password = c.getResources().getString(R.string.pass_svr_auth);
		
		try {
			json = new JSONObject();
			
			json.put(SLUG_TAG, apiParams.get(SLUG_TAG));
			json.put(OS_VER_TAG, Build.VERSION.SDK_INT);
			json.put(TEMPLATE_VER_TAG, apiParams.get(TEMPLATE_VER_TAG));
			
			// A missing unit type is sent as an empty string rather than left out; ServerLog.send
			// never puts one in the map, so its reports carry an empty unit_type.
			if ( apiParams.containsKey(UNIT_TYPE_TAG) ) {
				json.put(UNIT_TYPE_TAG, apiParams.get(UNIT_TYPE_TAG));
			} else {
				json.put(UNIT_TYPE_TAG, "");
			}
			
			json.put(DESCRIPTION_TAG, apiParams.get(DESCRIPTION_TAG));
			
			json.put(PLATFORM_TAG, "android");
			json.put(APP_UID, apiParams.get(APP_UID));
			json.put(CLASS_TAG, apiParams.get(CLASS_TAG));
			json.put(METHOD_TAG, apiParams.get(METHOD_TAG));
			
			// A null type throws here and lands in the generic catch, which cancels the log just
			// like an unknown type. For type "error" the URL becomes base_api_url + log_url +
			// "error".
			if ( type.equals(ServerLog.ERROR) || type.equals(ServerLog.DEBUG) || type.equals(ServerLog.WARNING) ) {
				url = new StringBuilder();
				url.append(c.getResources().getString(R.string.base_api_url));
				url.append(c.getResources().getString(R.string.log_url));
				url.append(type);
			} else {
				cancelLog = true;
			}
		
		} catch (JSONException e) {
			cancelLog = true;
			UALogger.logException(ErrorLogging.class.getName(), e);
		} catch (Exception e) {
			cancelLog = true;
			UALogger.logException(ErrorLogging.class.getName(), e);
		}
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		Boolean requestStatus = false;
        
		if ( !cancelLog ) {
	        HttpClient httpClient = new DefaultHttpClient();
	        // Only the connect phase is limited, to 10000 ms (10 seconds); no read timeout is set
	        // here.
	        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit
	        
	        try {
	            HttpPost httpPost = new HttpPost(url.toString());
	            // The value is "Basic " followed by Base64 of "username:password"; NO_WRAP keeps
	            // line breaks out of the encoded text, which would otherwise split the header.
	            httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
	            httpPost.setEntity(new StringEntity(json.toString()));
	            httpPost.setHeader("Accept", "application/json");
	            httpPost.setHeader("Content-type", "application/json");
	
	            //execute the http request and store this response.
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            
	            // Only status 200 counts as success; any other code, including other 2xx codes,
	            // leaves the result false.
	            if ( httpResponse.getStatusLine().getStatusCode() == 200 ) {
	            	requestStatus = true;
	            }
	        } catch (Exception e) {
	            UALogger.logException(ErrorLogging.class.getName(), e);
	        }
		}
        
		return requestStatus;
	}
	
	@Override
    protected void onPostExecute(Boolean requestStatus) {
		if ( requestStatus ) {
			UALogger.log(ErrorLogging.class.getName(), "Submit to server-log successful");
		} else {
			UALogger.log(ErrorLogging.class.getName(), "Submit to server-log unsuccessful", UALogger.ERROR);
		}
	}
	
	
}
