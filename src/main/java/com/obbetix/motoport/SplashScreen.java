/*
 * Shows a branded splash screen, waits one second, then loads the app's content and starts the
 * Template activity. onCreate marks a tapped notification as read, and setSplashScreenLayout picks
 * colours and logo images from the UAModel resources before initSplashScreen schedules the data
 * step. In demo mode the existing model's units are populated straight away. Otherwise
 * checkSelectedAppInstance fetches app instances and either shows a chooser fragment or calls
 * createAppData, which registers through UAModelHelper and moves on to the template when data
 * arrives. On a network or server failure the template still opens if the model already holds
 * data; if not, an alert is shown and its handler finishes the activity.
 */
package com.obbetix.motoport;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.AppInstanceHelper;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.ResourcesModel;
import com.obbetix.model.UAModel;
import com.obbetix.model.UAModelHelper;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UnitModelManager;
import com.obbetix.navigation.Navigation;
import com.obbetix.statistics.UAStatistics;
import com.obbetix.units.documents.UAModelDocuments;
import com.obbetix.units.generic.UAFragEstablishments;
import com.obbetix.units.images.UAModelImages;
import com.obbetix.units.list.UAModelList;
import com.obbetix.units.videos.UAModelVideos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    private static final String TAG = SplashScreen.class.getName();

    /**
     * Set by initUnitItems from the model's ordered units, and only on the createAppData success
     * path; the demo and offline paths do not assign it here.
     */
    public static ArrayList<UnitItem> unitItems;
    /**
     * Static view references bound in setSplashScreenLayout; the image-load handlers start the
     * fade animation on logo.
     */
    public static ImageView logo, splashLogo;

    /**
     * Starts true and becomes false once the saved selection is missing from a freshly fetched
     * instance list; from then on checkSelectedAppInstance does nothing for a non-null selection.
     */
    private boolean selectedAppInstanceExists = true;
    /**
     * JSON keys for the notification-read request body; Template reuses both constants for the
     * same request.
     */
    public static String NOTIFICATIONS_UIDS_TAG = "notification_uids";
    public static String DEVICE_TAG = "device_uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        Intent startIntent = getIntent();
        // The extra holds the tapped notification's UID; the read request is sent before any
        // layout or loading and does not depend on their outcome.
        if(startIntent.hasExtra("opened_with_notification")){
            setNotificationRead(startIntent.getStringExtra("opened_with_notification"));
        }

        initSplashScreen();
    }

    /**
     * Initializes the splash screen with the correct layout/app content
     */
    private void initSplashScreen() {
        // The layout is built before the delayed step is scheduled, so colours and logo are
        // visible during the one-second wait.
        setSplashScreenLayout();

        // Check tells whether it is the demo before running
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Handler dataHandler;
                // Demo mode skips instance selection and registration: it opens a statistics
                // session, populates units from the model already in memory and goes to the
                // template.
                if(Demo.getDemo()) {
                    dataHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            UAStatistics.getInstance(SplashScreen.this).setNewSession("UAStatistics:NS");
                            storeUnitData(UAModel.getInstance(getApplicationContext()));
                            goToTemplateActivity();
                            return false;
                        }
                    });
                } else {
                    dataHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            checkSelectedAppInstance();
                            return false;
                        }
                    });
                }
                final Handler finalHandler = dataHandler;

                Runnable dataThread = new Runnable() {
                    @Override
                    public void run() {
                        finalHandler.dispatchMessage(new Message());
                    }
                };
                // run() is called directly rather than on a new Thread, so the chosen callback
                // finishes before the navigation data below is cleared.
                dataThread.run();

                // Clear any data
                Navigation.clearSavedNavigationData(SplashScreen.this);

                // Returning false lets Handler fall through to its default handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // dispatchMessage invokes the callback immediately on the posting thread instead
                // of queueing the message.
                handler.dispatchMessage(new Message());
            }
        };
        // Spend one second on the splash screen.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Handles three cases. With no saved selection it fetches instances and then chooses between
     * the list, loading, or an error. With a saved selection that is still flagged as existing it
     * opens the template straight away when offline, and when online it refetches the list and
     * checks that the saved app is still there before loading it.
     */
    private void checkSelectedAppInstance(){
        final AppInstanceHelper.AppInstanceModel selectedAppInstance = AppInstanceHelper.getSelectedApp(this);
        if(selectedAppInstance == null){
            Handler appInstanceListHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Count and selection are re-read from preferences inside the callback, after
                    // getAppInstances has run. Example: 2 instances gives the chooser list; 1
                    // instance with a selection loads that UID; no selection gives the
                    // connection-error path.
                    int appInstances = AppInstanceHelper.getAppsFromPreferences(getApplicationContext()).size();
                    AppInstanceHelper.AppInstanceModel appInstanceModel = AppInstanceHelper.getSelectedApp(getApplicationContext());

                    if(appInstances > 1) {
                        showAppInstanceList();
                    } else if(appInstanceModel != null){
                        createAppData(appInstanceModel.getAppUid());
                    } else {
                        handleConnectionError();
                    }
                    return false;
                }
            });
            AppInstanceHelper.getAppInstances(this, appInstanceListHandler);
        } else if(selectedAppInstanceExists){
            // When offline, no registration is attempted, and the template opens with whatever the
            // model already holds, without checking hasData.
            if(!UANetwork.isAvailable(this)){
                UAStatistics.getInstance(this).setNewSession("UAStatistics:NS");
                goToTemplateActivity();
            } else {
                Handler showAppChoiceHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The saved instance must still be in the fetched list before it is marked
                        // selected again and its data loaded.
                        if (AppInstanceHelper.containsApp(selectedAppInstance, getApplicationContext())) {
                            AppInstanceHelper.setSelected(selectedAppInstance, getApplicationContext());
                            createAppData(selectedAppInstance.getAppUid());
                        } else {
                            // App no longer present, show list
                            selectedAppInstanceExists = false;
                            showAppInstanceList();

                        }
                        return false;
                    }
                });
                AppInstanceHelper.getAppInstances(this, showAppChoiceHandler);
            }
        }
    }
    /**
     * Registers the given app UID and routes the result. arg1 == 1 carries a UAModel in obj, which
     * goes to the template only if it has data and to a server error otherwise. Any other arg1 is
     * a connection error when the network is down and a server error when it is up.
     */
    private void createAppData(String appUid) {
        // Create the data
        Handler dataHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any arg1 other than 1, including 0 or -1, counts as a failure.
                if (msg.arg1 == 1) {
                    // UA model hopefully created by the time we create this
                    UAModel uaModel = (UAModel) msg.obj;

                    if(uaModel.hasData()) {
                        initUnitItems();
                        // Data created, start intent
                        goToTemplateActivity();
                    } else {
                        // Could not load data, or could not create UAModel Object
                        handleServerError();
                    }
                } else {
                    if (!UANetwork.isAvailable(SplashScreen.this)) {
                        // Set error message, and finish
                        handleConnectionError();
                    } else {
                        // Show server error
                        handleServerError();
                        String errorMessage = getResources().getString(R.string.general_alert_noload_text);
                    }
                }
                return false;
            }
        });
        UAModelHelper uaModelHelper = new UAModelHelper(this);
        // The result arrives asynchronously through dataHandler.
        uaModelHelper.initRegistration(dataHandler, appUid);
    }
    /**
     * Reads the singleton UAModel rather than the object delivered in the message, then fills the
     * static unitItems and populates each unit's content.
     */
    private void initUnitItems() {
        // Make sure we have the context of the application
        UAModel uaModel = UAModel.getInstance(this);

        UnitModelManager umManager = uaModel.getUnitModelManager();
        // Get the ordered array
        unitItems = umManager.getOrderedUnitsArray();

        storeUnitData(uaModel);
    }
    /**
     * Replaces the splash content with the establishments chooser. At most one back-stack entry is
     * popped first, and the home logo is hidden so it does not show through.
     * commitAllowingStateLoss lets the commit go ahead even if the activity state has already been
     * saved, since this runs from asynchronous callbacks.
     */
    private void showAppInstanceList(){
        // Create the establishments list fragment
        UAFragEstablishments fragment = new UAFragEstablishments();

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        findViewById(R.id.homeLogo).setVisibility(View.GONE);
        transaction.replace(R.id.splash_base_Layout, fragment);
        transaction.commitAllowingStateLoss();
    }
    /**
     * Assigns the content for splash screen based on what app we have
     */
    private void setSplashScreenLayout() {
        UAModel uaModel = UAModel.getInstance(this);
        ResourcesModel resources = uaModel.getResourcesModel();
        ColorSchemeModel colorSchemeModel = uaModel.getColorSchemeModel();

        int splashColour;
        if (colorSchemeModel != null) {
            splashColour = colorSchemeModel.getSplashBGColour();
        } else {
            splashColour = getResources().getColor(R.color.splash_color);
        }

        // Each RGB channel is inverted so the loader bar contrasts with the background. Example:
        // splash rgb(30, 120, 200) gives bar rgb(225, 135, 55). Color.rgb drops any alpha and
        // returns an opaque colour.
        int invertedRed = 255 - Color.red(splashColour);
        int invertedGreen = 255 - Color.green(splashColour);
        int invertedBlue = 255 - Color.blue(splashColour);
        int splashInverted = Color.rgb(invertedRed, invertedGreen, invertedBlue);

        ProgressWheel splashLoader = (ProgressWheel) findViewById(R.id.splash_loader);
        splashLoader.setBarColor(splashInverted);

        RelativeLayout splashScreenWrapper = (RelativeLayout) findViewById(R.id.splash_base_Layout);
        final Animation logoAnimation;

        logo = (ImageView) findViewById(R.id.homeLogo);
        splashLogo = (ImageView) findViewById(R.id.splashLogo);
        ImageView splashImage = (ImageView) findViewById(R.id.splash_img);

        // The background uses the same scheme-or-resource fallback as the loader colour above.
        if (colorSchemeModel != null) {
            splashScreenWrapper.setBackgroundColor(colorSchemeModel.getSplashBGColour());
        } else {
            splashScreenWrapper.setBackgroundColor(getResources().getColor(R.color.splash_color));
        }

        // A fade from transparent to opaque over splash_fade_speed milliseconds; it runs only when
        // a logo load reports success to a handler.
        logoAnimation = new AlphaAnimation(0f, 1f);
        logoAnimation.setDuration(getResources().getInteger(R.integer.splash_fade_speed));

        // Grab resource ids for splash resources
        final int RES_DIM = (int) getResources().getDimension(R.dimen.splash_logo),
                DEMO_RES_DIM = (int) getResources().getDimension(R.dimen.splash_logo_demo);


        // Create some resources
        if(resources != null){
            // Check if a splash image is available for display
            if(resources.getSplashUrl() != null && !resources.getSplashUrl().equals("null")){
                splashImage.setVisibility(View.VISIBLE);
                // The splash image has no handler, so it appears without the fade.
                displayImage(splashImage, resources.getSplashUrl(), RES_DIM, RES_DIM, null);
            }

            // Check if a splash logo is available for display
            if(resources.getSplashLogoUrl() != null && !resources.getSplashLogoUrl().equals("null")){
                // A dedicated splash logo takes the place of the home logo and is shown without
                // the fade.
                logo.setVisibility(View.GONE);
                splashLogo.setVisibility(View.VISIBLE);

                displayImage(splashLogo, resources.getSplashLogoUrl(), RES_DIM, RES_DIM, null);
            } else if(Demo.getDemo() && resources.getLogoUrl() != null && !resources.getLogoUrl().equals("null")){
                // In demo mode the remote logo uses the demo dimensions and fades in once it has
                // loaded.
                final Handler imageHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.arg1 == 1) {
                            logo.startAnimation(logoAnimation);
                        }
                    }
                };
                displayImage(logo, resources.getLogoUrl(), DEMO_RES_DIM, DEMO_RES_DIM, imageHandler);
            } else if(resources.getLogoUrl() != null && !resources.getLogoUrl().equals("null")){
                // Check if we have internet connection as well
                if(UANetwork.isAvailable(this)) {
                    final Handler imageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.arg1 == 1) {
                                logo.startAnimation(logoAnimation);
                            }
                        }
                    };
                    displayImage(logo, resources.getLogoUrl(), RES_DIM, RES_DIM, imageHandler);
                } else {
                    final Handler imageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.arg1 == 1) {
                                logo.startAnimation(logoAnimation);
                            }
                        }
                    };
                    displayImage(logo, R.drawable.logo, RES_DIM, RES_DIM, imageHandler);
                }
            } else {
                // With resources but no logo URL, the bundled logo is shown with the fade.
                final Handler imageHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.arg1 == 1) {
                            logo.startAnimation(logoAnimation);
                        }
                    }
                };
                displayImage(logo, R.drawable.logo, RES_DIM, RES_DIM, imageHandler);
            }

        } else {
            // With no resources at all, the bundled logo is shown with no handler, so it is not
            // animated.
            displayImage(logo, R.drawable.logo, RES_DIM, RES_DIM, null);
        }
    }

    /**
     * Display an image and alert process on complete if a Handler is passed through
     *
     * @param view The ImageView to set
     * @param imageURL The URL of the image to load in
     */
    private void displayImage(ImageView view, String imageURL, int dX, int dY, final Handler handler){
        Picasso.with(this)
                .load(imageURL)
                .resize(dX, dY)
                .noFade()
                .centerInside()
                .into(view, new Callback() {
                    @Override
                    public void onError() {
                        // Only operate if we have a handler
                        if(handler != null) {
                            Message m = new Message();
                            m.arg1 = -1;
                            handler.dispatchMessage(m);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Only operate if we have a handler
                        if(handler != null) {
                            Message m = new Message();
                            m.arg1 = 1;
                            handler.dispatchMessage(m);
                        }
                    }
                });
    }
    // Overloaded method
    private void displayImage(ImageView view, int drawable, int dX, int dY, final Handler handler){
        Picasso.with(this)
                .load(drawable)
                .resize(dX, dY)
                .noFade()
                .centerInside()
                .into(view, new Callback() {
                    @Override
                    public void onError() {
                        // Only operate if we have a handler
                        if(handler != null) {
                            Message m = new Message();
                            m.arg1 = -1;
                            handler.dispatchMessage(m);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Only operate if we have a handler
                        if(handler != null) {
                            Message m = new Message();
                            m.arg1 = 1;
                            handler.dispatchMessage(m);
                        }
                    }
                });
    }

    /**
     * Handles connection errors if they occur.
     */
    private void handleConnectionError() {
        if(UAModel.getInstance(getApplicationContext()).hasData()){
            goToTemplateActivity();
        } else {
            try {
                UAMessage.showAlert(
                        this,
                        getResources().getString(R.string.general_alert_noconnection_title),
                        getResources().getString(R.string.general_alert_noconnection_text),
                        getResources().getString(R.string.general_alert_noconnection_button_ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                SplashScreen.this.finish();
                            }
                        }
                );
            } catch (Exception e) {
                UALogger.logException(TAG, e);
            } catch (Error e) {
                UALogger.log(TAG, "Error message: " + e.getMessage(), UALogger.ERROR);
            }
        }
    }

    /**
     * Handles server errors if they occur.
     */
    private void handleServerError() {
        if(UAModel.getInstance(getApplicationContext()).hasData()){
            goToTemplateActivity();
        } else {
            UAMessage.showAlert(
                    this,
                    getResources().getString(R.string.general_alert_noload_title),
                    getResources().getString(R.string.general_alert_noload_text),
                    getResources().getString(R.string.general_alert_noconnection_button_ok),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            SplashScreen.this.finish();
                        }
                    }
            );
        }
    }

    /**
     * Executes the intent (goes to the Template)
     */
    private void goToTemplateActivity() {
        // Override pending transitions to give a smooth fade from splash screen
        overridePendingTransition(R.anim.hold, R.anim.quick_fade);

        // Template is started with a plain intent and no extras.
        Intent newActivity = new Intent(SplashScreen.this, Template.class);
        startActivity(newActivity);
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
            json.put(NOTIFICATIONS_UIDS_TAG, UIDArray);
            json.put(DEVICE_TAG, UAModel.getInstance(this).getDeviceUid());

            ApiRequest.makeRequestForResponse(false, notificationUrl.toString(), getApplicationContext(), json, "basic", new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            }));

        } catch (JSONException e) {
            // JSONException can only come from building the body; it is logged and no request is
            // sent.
            UALogger.logException(TAG, e);
        }
    }

    /**
     * For each unit, the type string selects the model subclass to downcast to and the population
     * method to call. A null or empty list does nothing, and units of any other type are skipped.
     * A unit whose type is "images", "videos", "documents" or "list" must be an instance of the
     * matching class, or the cast throws ClassCastException.
     */
    private void storeUnitData(UAModel uaModel){
        ArrayList<UnitItem> units = uaModel.getUnitModelManager().getOrderedUnitsArray();
        if(units != null && units.size() > 0){
            for(UnitItem unit : units){
                if(unit.getType().equals("images")){
                    UAModelImages imageModel = (UAModelImages) unit;
                    if(imageModel != null){
                        imageModel.setImages();
                    }
                }
                if(unit.getType().equals("videos")){
                    UAModelVideos videoModel = (UAModelVideos) unit;
                    if(videoModel != null){
                        videoModel.setVideos();
                    }
                }
                if(unit.getType().equals("documents")){
                    UAModelDocuments documentModel = (UAModelDocuments) unit;
                    if(documentModel != null){
                        documentModel.setDocuments();
                    }
                }
                if(unit.getType().equals("list")){
                    UAModelList listModel = (UAModelList) unit;
                    if(listModel != null){
                        listModel.setList();
                    }
                }
            }
        }
    }
}
