/*
 * Makes sure the device has a GCM registration id and reports the device to the app's registration
 * API. checkRegistration first verifies Google Play services. It then compares the stored id and
 * app version from the default shared preferences and either runs GoogleRegistrationTask for a new
 * id or feeds the stored id straight to that task's onPostExecute. onPostExecute saves the id and
 * posts device details through ApiRequest, passing appUidHandler on. When Play services are
 * unavailable or no id is obtained, the handler gets an empty Message instead. The task reads
 * googleAppId, preferences and preferenceEditor, which only checkRegistration sets, so that method
 * must run first.
 */
package com.obbetix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistrationHelper {
    
    /* ############ JSON Tags ############ */
    private static final String DEVICE_REGISTRATION_VERSION  = "version";
    private static final String DEVICE_REGISTRATION_MANU     = "manufacturer";
    private static final String DEVICE_REGISTRATION_APP_UID  = "app_uid";
    private static final String DEVICE_REGISTRATION_MODEL    = "model";
    private static final String DEVICE_REGISTRATION_PLATFORM = "platform";
    private static final String DEVICE_REGISTRATION_TOKEN    = "token";
    private static final String APP_VERSION                  = "app_version";
    
    /* ############ Preferences ############ */
    private static final String GCM_REGISTERED                = "gcm_registered";
    private static final String REGISTERED_VERSION            = "registered_version";
    private static final String GOOGLE_REGISTRATION_ID        = "registration_id";
    private static final String GOOGLE_REGISTRATERED_APP_ID   = "registration_id";
    
    /**
     * Request code for the Play services error dialog; the activity gets it back in
     * onActivityResult when the dialog's resolution finishes.
     */
    public static final int     PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /* ############ Members ############ */
    private String              uaAppUid;
    private Context             context;
    private Handler             appUidHandler;
    private static final String TAG       = GCMRegistrationHelper.class.getName();
    private String googleAppId;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferenceEditor;
    

    /* ############ Constructor ############ */
    public GCMRegistrationHelper(Context c, Handler h, String uid){
        context = c;
        appUidHandler = h;
        // Sent as app_uid in the device registration body.
        uaAppUid = uid;
    }
    
    /**
     * Registers with GCM when no registration id is stored or the app version has changed
     */
    public void checkRegistration(){
        
        googleAppId = context.getResources().getString(R.string.google_gcm_id);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceEditor = preferences.edit();

        //check that google support is valid
        if(checkPlayServices()){

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String currentVersion = info.versionName;
                String registeredVersion = preferences.getString(REGISTERED_VERSION, "");
                String registered = preferences.getString(GOOGLE_REGISTRATION_ID, "");

                //register if no registration id is stored or the app version changed
                if(registered.isEmpty() || (!registeredVersion.equals(currentVersion))){
                    // Reached when the stored id is empty or the versions differ. For example,
                    // stored "1.2" against current "1.3" requests a fresh id even though one is
                    // stored.
                    new GoogleRegistrationTask().execute();
                } else {
                    // Calls onPostExecute directly on the current thread without running the task,
                    // so the stored id is saved again and the device details are posted without
                    // contacting GCM.
                    new GoogleRegistrationTask().onPostExecute(registered);
                }

                //save app version to preferences
                if(registeredVersion.length() == 0){
                    preferenceEditor.putString(REGISTERED_VERSION, currentVersion);
                    preferenceEditor.apply();
                }
                
            } catch (PackageManager.NameNotFoundException e) {
                UALogger.logException(TAG, e);
            }
            
        } else {
            // An empty Message (arg1 0) lets the caller go on without push registration; any
            // recoverable error dialog from checkPlayServices is already showing.
            appUidHandler.dispatchMessage(new Message());
        }//1st if
    }


    /**
     * Check to see that we can service these notifications on device
     * @return
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean returnValue = true;
        
        // Any result other than SUCCESS returns false. A dialog is shown only for user-recoverable
        // codes, and that path casts context to Activity, so the helper must then have been built
        // with an Activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            returnValue = false;
        }
        return returnValue;
    }
    
    /**
    * Registers the application using Google GCM services.
    */
    private class GoogleRegistrationTask extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            
            String messageResponse = null;

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                // register blocks on network I/O, which is why it runs here off the main thread;
                // any exception leaves messageResponse null.
                messageResponse = gcm.register(googleAppId);
            } catch (Exception e) {
                UALogger.logException(TAG, e);
            }
            
            if(messageResponse == null || messageResponse.length() == 0){
                
                //no registration id is stored, so checkRegistration registers again on its next call
                UALogger.logException(TAG, new Exception("GCM registration failed"));
            }
            return messageResponse;
        }
            
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, or directly from checkRegistration
            // with the stored id; a null or empty result means no id was obtained.
            if(result != null && result.length() > 0){
                
                preferenceEditor.putString(GOOGLE_REGISTRATION_ID, result);
                preferenceEditor.apply();
                
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(context.getResources().getString(R.string.base_api_url));
                urlBuilder.append(context.getResources().getString(R.string.ua_device_reg_url));
                
                try {
                    JSONObject postJson = new JSONObject();
                    
                    postJson.put(DEVICE_REGISTRATION_APP_UID, uaAppUid);
                    postJson.put(DEVICE_REGISTRATION_MANU, android.os.Build.MANUFACTURER);
                    postJson.put(DEVICE_REGISTRATION_MODEL, android.os.Build.MODEL);
                    postJson.put(DEVICE_REGISTRATION_PLATFORM, "android");
                    postJson.put(DEVICE_REGISTRATION_VERSION, android.os.Build.VERSION.SDK_INT);
                    postJson.put(DEVICE_REGISTRATION_TOKEN, result);
                    
                    // Nested so that a package lookup failure only drops app_version instead of
                    // skipping the whole POST.
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String version = pInfo.versionName;
                        postJson.put(APP_VERSION, version);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    
                    // appUidHandler is passed on to ApiRequest here rather than being signalled by
                    // this class.
                    ApiRequest.makeRequestForResponse(false, urlBuilder.toString(), context, postJson, "basic", appUidHandler);
                } catch (JSONException e) {
                    UALogger.logException(TAG, e);
                }
            } else {
                //registration failed: go on loading the app without a device registration
                appUidHandler.dispatchMessage(new Message());
            }
        }
    } 
}
