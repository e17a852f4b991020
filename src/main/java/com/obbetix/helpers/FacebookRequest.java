/*
 * Fetches a JSON object from one URL on a background thread and hands it to a Handler.
 * doInBackground calls JSONParser.fetchDataFromUrl and turns IO and JSON failures into a null
 * result. onPostExecute then dispatches a Message with arg1 1 and the object in obj, or arg1 -1
 * when the result is null. The nested ApiError wraps the "error" object of an API reply and reads
 * values from it, logging and returning null when a lookup fails.
 */
package com.obbetix.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obbetix.logging.UALogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is used to make any call that user doesnt requires Auth token
 *
 */
public class FacebookRequest extends AsyncTask<JSONObject,Void,JSONObject>{
	private Handler handler;
	private Context context;
	private String url;
	private String security;
	private ProgressDialog progDailog;
	public static final String SUCCESS = "success";
	public static final String CONTACT_TYPE_PUSH_NOTIFICATIONS = "type_pushNotif";
	public static final String CONTACT_TYPE_TOGGLE_NOTIFICATIONS = "type_toggleNotif";
	public static final String CONTACT_TYPE_NEWSLETTER = "newsletter request";
	private static final String TAG = "ApiRequest.class";
	private boolean showProgress;
	public static final String SECURITY_NONE = "";
	public static final String SECURITY_BASIC = "basic";
	
	/* ############ Constructors ############ */
	/**
	 * @param url Full url to fetch the data from
	 * @param h Handler to return response to parent class
	 */
	public FacebookRequest(String url,Handler h) {
		// Only url and handler are set; the handler must be non-null because onPostExecute
		// dispatches to it without a check.
		handler = h;
		this.url = url;
	}
	
	/* ############ Static ############ */
	/**
	 * @param url Full url to fetch the data from
	 * @param h Handler to return response to parent class
	 */
	public static void MakeRequestForResponse(String url,Handler h) {
		FacebookRequest request = new FacebookRequest(url, h);
		// A new task is built per call because an AsyncTask can execute only once; execute must be
		// called from the main thread.
		request.execute(new JSONObject[] {});
	}
	
			
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject response = null;
		try {
			response = JSONParser.fetchDataFromUrl(this.url);
		} catch (IOException e) {
			UALogger.logException(TAG, e);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return response;
	}
	
	
	
	protected void onPostExecute(JSONObject result)
	{
		if(progDailog!= null)
			progDailog.dismiss();
		// dispatchMessage runs the handler's callback at once on the main thread, so this Message
		// is never queued.
		Message message = new Message();
		if(result!=null)
		{
			message.arg1 = 1;
			message.obj = result;
		}
		else
			message.arg1 = -1;
		handler.dispatchMessage(message);
		super.onPostExecute(result);
	}
	
///////////////////////////////////////////////////////////////////////////////////////
///////////ERROR Class//////////////////////
///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Api Error class to parse error object from api
	 */
	public class ApiError {
		private final static String TAG = "ApiRequest.ApiError";
		private final static String ERROR_TAG = "error";
		private final static String MESSAGE_TAG = "message";
		private final static String DATA_TAG = "message";
		private final static String KEY_TAG = "message";
		private JSONObject json;
		
		/**
		 * Private, so only FacebookRequest code can build one; if the reply has no "error" object,
		 * the failure is logged and json is left null.
		 */
		private ApiError(JSONObject j) {
			try {
				json = j.getJSONObject(ERROR_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		
		public String getErrorMessage() {
			String errorMessage = null;
			try {
				errorMessage = json.getString(MESSAGE_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			return errorMessage;
		}
		
		public String getKey() {
			String key = null;
			try {
				key = json.getString(KEY_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			return key;
		}
		
		public JSONObject getDataObj() {
			JSONObject data = null;;
			try {
				data = json.getJSONObject(DATA_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			return data;
		}
		
	}
}
