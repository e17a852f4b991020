/*
 * Holds the resources JSON section, with image URLs under five keys, and can fetch those images,
 * recording the results in the default SharedPreferences. downloadResourceImages gathers whichever
 * URLs are present into a map and hands it to ApplicationImageDownloader. When the reply has arg1
 * == 1, it writes each returned key and value to preferences, then passes the message on to the
 * caller's handler. The URL getters read the same keys directly and return an empty string on
 * failure.
 */
package com.obbetix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obbetix.downloaders.ApplicationImageDownloader;
import com.obbetix.logging.UALogger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the URL information about the images used in the remote template.
 */
public class ResourcesModel {

    private static final String TAG = ResourcesModel.class.getName();
    private JSONObject json;
    private static final String SPLASH_LOGO = "splash_logo";
    private static final String SPLASH = "splash";
    private static final String ICON = "icon";
    private static final String LOGO = "logo";
    private static final String BACKGROUND = "background";
    public static final String RESOURCES_TAG = "resources";
    private SharedPreferences preferences;
    /**
     * The editor is created once in the constructor and reused for every download reply handled by
     * this instance.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * The default shared preferences are opened at construction, so the context must already be
     * usable here.
     */
    protected ResourcesModel(final Context context, final JSONObject resources) {
        this.json = resources;
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    protected void downloadResourceImages(final Handler handler) {
        // With a null json nothing is started, so the caller's handler then gets no message at
        // all.
        if (json != null) {
            final HashMap<String, String> urlsToDownload = new HashMap<String, String>();

            // Each URL is read in its own try, so one missing key drops only that image and the
            // rest are still requested.
            try {
                urlsToDownload.put(SPLASH, json.getString(SPLASH));
            } catch (final JSONException e) {
                UALogger.logException(TAG, e);
            }

            try {
                urlsToDownload.put(ICON, json.getString(ICON));
            } catch (final JSONException e) {
                UALogger.logException(TAG, e);
            }

            try {
                urlsToDownload.put(LOGO, json.getString(LOGO));
            } catch (final JSONException e) {
                UALogger.logException(TAG, e);
            }

            try {
                urlsToDownload.put(BACKGROUND, json.getString(BACKGROUND));
            } catch (final JSONException e) {
                UALogger.logException(TAG, e);
            }

            try {
                urlsToDownload.put(SPLASH_LOGO, json.getString(SPLASH_LOGO));
            } catch (final JSONException e) {
                UALogger.logException(TAG, e);
            }

            // Handler(Callback) binds to the calling thread's looper, so this method must run on a
            // thread that has one, and replies are handled on that thread.
            final Handler imageHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(final Message msg) {

                    // arg1 == 1 is taken as success; any other value skips the preference write
                    // but the message is still forwarded.
                    if (msg.arg1 == 1) {
                        final HashMap<String, String> info = (HashMap<String, String>) msg.obj;
                        final Iterator<String> keys = info.keySet().iterator();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            // Each entry of the reply map is stored as a string preference under
                            // its own key.
                            editor.putString(key, info.get(key));
                        }
                        // commit writes synchronously on this handler's thread, and its boolean
                        // result is not checked.
                        editor.commit();
                    }
                    // obj is cleared before forwarding, so the caller's handler sees what, arg1
                    // and the other fields but never the map.
                    msg.obj = null;
                    // dispatchMessage calls the caller's handler directly on this thread instead
                    // of queuing the message.
                    handler.dispatchMessage(msg);
                    // Returning false lets imageHandler's own handleMessage run too, and Handler's
                    // default version does nothing.
                    return false;
                }
            });
            // Starts the download with the URL map; its result returns through imageHandler above.
            new ApplicationImageDownloader(context, imageHandler).execute(urlsToDownload);
        }
    }

    public String getSplashUrl() {
        // The catch takes Exception, so a missing key and a null json both give the empty string.
        String url = "";
        try {
            url = json.getString(SPLASH);

        } catch (final Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }

    public String getSplashLogoUrl() {
        String url = "";
        try {
            url = json.getString(SPLASH_LOGO);

        } catch (final Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }

    public String getIconUrl() {
        String url = "";
        try {
            url = json.getString(ICON);
        } catch (final Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }

    public String getLogoUrl() {
        String url = "";
        try {
            url = json.getString(LOGO);
        } catch (final Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }

    public String getBGUrl() {
        String url = "";
        try {
            url = json.getString(BACKGROUND);
        } catch (final Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }
}
