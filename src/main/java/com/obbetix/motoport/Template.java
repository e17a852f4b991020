/*
 * Hosts the app's main content behind drawer navigation once the splash screen hands over.
 * onCreate sets the font, starts statistics logging through the application object, installs a
 * DrawerNavigation and forwards every back-stack change to it. onPause records when the activity
 * went to the background, and when finishing it resets the unit model, ends logging, requests the
 * location and submits statistics with it. onResume hands that pause time to the navigation and
 * marks a notification as read if the current intent came from one. The back key, menu key and
 * touches are routed to a registered listener, the drawer toggle and keyboard hiding.
 */
package com.obbetix.motoport;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAModel;
import com.obbetix.navigation.DrawerNavigation;
import com.obbetix.navigation.Navigation;
import com.obbetix.navigation.NavigationDrawerCallbacks;
import com.obbetix.statistics.UAStatistics;
import com.obbetix.units.OnBackPressedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template extends ActionBarActivity implements NavigationDrawerCallbacks {
    private static final String TAG = Template.class.getName();

    protected NavigationDrawerCallbacks mNavigationDrawerCallbacks;

    private Navigation uaNavigation;

    protected OnBackPressedListener onBackPressedListener;

    /**
     * -1 means there has been no pause since the last resume; any other value is the
     * System.currentTimeMillis() of the latest onPause.
     */
    private long backgroundTimer = -1;

    /**
     * These three are assigned only in onPause when the activity is finishing.
     */
    private Handler submitHandler;
    private UAStatistics statistics;
    private LatLng coordinates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_template);
        setObbeTixFont();
        ((ObbeTix) getApplicationContext()).startStatisticsLogging();
        setUaNavigation(new DrawerNavigation(this));
        // Every fragment push or pop on the back stack notifies the navigation so it can update
        // its state.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                getUaNavigation().fragmentStateChanged();
            }
        });
    }
    private void setObbeTixFont(){
        UAFont.saveFont(this, null);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        super.onKeyDown(keyCode, event);
        // The menu key toggles the drawer; the value returned is still the superclass's result.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            getUaNavigation().toggle();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both drawer selection callbacks do nothing in this activity.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public void onNavigationDrawerItemSelected(int position, Bundle args) {

    }

    /**
     * Set the title of the current unit
     * @param newTitle The name of the new unit to change this to
     */
    public void setUnitTitle(String newTitle) {
        // Without a navigation nothing happens; a null title falls back to the app_name string.
        if (getUaNavigation() != null) {
            if(newTitle != null){
                getUaNavigation().setTitle(newTitle);
            } else {
                getUaNavigation().setTitle(getString(R.string.app_name));
            }
        }
    }
    @Override
    public void onBackPressed() {
        // A registered listener fully replaces the default back handling, which runs only when
        // none is set.
        if(onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }
    public void hideMenuBar(){
        getUaNavigation().hideMenuBar();
    }
    public void showMenuBar(){
        getUaNavigation().showMenuBar();
    }
    public boolean isDemo(){return getResources().getString(R.string.app_uid).isEmpty();}

    public Navigation getUaNavigation() {
        return uaNavigation;
    }

    public void setUaNavigation(Navigation uaNavigation) {
        this.uaNavigation = uaNavigation;
    }

    @Override
    public boolean onTouchEvent (MotionEvent event){
        // Hide the keyboard
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null; the resulting exception is caught and logged. The
            // method always returns true, so every touch reaching the activity counts as consumed.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e){
            UALogger.logException(TAG, e);
        }
        return true;
    }

    /**
     * Passing null restores the default back behaviour.
     */
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UALogger.log(TAG, "Template paused");
        ObbeTix.activityPaused();

        // Global variable set to work out when we were on background, during an existing session
        backgroundTimer = System.currentTimeMillis();

        // Finishing, as opposed to merely going to the background, resets the unit model and ends
        // logging at once, while the statistics are submitted later, once the location lookup
        // calls back.
        if(this.isFinishing()){
            UALogger.log(TAG, "Template is finishing");
            UAModel.getInstance(this).resetUnitModelManager();
            // End the statistics logging
            ((ObbeTix)getApplicationContext()).endStatisticsLogging();
            statistics = UAStatistics.getInstance(this);
            this.submitHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // If the lookup does not report success (arg1 != 1), the coordinates (-1, -1)
                    // are submitted. Note that LatLng takes latitude first.
                    double lng = -1;
                    double lat = -1;
                    if(msg.arg1 == 1){
                        Bundle coordinateBundle = msg.getData();
                        lng = coordinateBundle.getDouble("statistics_longitude");
                        lat = coordinateBundle.getDouble("statistics_latitude");
                    }

                    coordinates = new LatLng(lat, lng);

                    statistics.submitStatistics(true, null, coordinates);
                    return false;
                }
            });
            statistics.getLocationCoordinates(this.submitHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UALogger.log(TAG, "Template resuming");
        ObbeTix.activityResumed();
        // Check if the template is resuming from a pause
        if(backgroundTimer != -1){

            UALogger.log(TAG, "backgroundTimer != -1");
            // Update the navigation, pass in the time we went to background
            getUaNavigation().activityPausedResume(backgroundTimer);

            // Reset this as act has resumed
            backgroundTimer = -1;

            // Checked only on a resume after a pause; getIntent returns the intent stored by
            // onNewIntent.
            Intent startIntent = getIntent();
            if(startIntent.hasExtra("opened_with_notification")){
                setNotificationRead(startIntent.getStringExtra("opened_with_notification"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Storing the new intent lets onResume see a notification extra delivered while this
        // activity was already running.
        setIntent(intent);
    }

    /**
     * Set the corresponding notification as read from the API
     * @param notificationUid UID of the notification that was swiped/tapped
     */
    private void setNotificationRead(String notificationUid){
        StringBuilder notificationUrl = new StringBuilder();
        notificationUrl.append(getResources().getString(R.string.base_api_url));
        notificationUrl.append(getResources().getString(R.string.set_notification_read_url));

        try {
            JSONObject json = new JSONObject();
            JSONArray UIDArray = new JSONArray();
            UIDArray.put(notificationUid);
            json.put(SplashScreen.NOTIFICATIONS_UIDS_TAG, UIDArray);
            json.put(SplashScreen.DEVICE_TAG, UAModel.getInstance(this).getDeviceUid());

            ApiRequest.makeRequestForResponse(false, notificationUrl.toString(), getApplicationContext(), json, "basic", new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            }));

        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }
}
