/*
 * Application class that holds process-wide state. It keeps a static visibility flag toggled by
 * activityResumed and activityPaused. It also runs a repeating statistics submission on a Handler
 * created in onCreate: startStatisticsLogging restarts that cycle, endStatisticsLogging stops it,
 * and each run schedules the next one. isFirstLoad reads and then clears a one-time flag in the
 * default preferences.
 */
package com.obbetix.motoport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.obbetix.statistics.UAStatistics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class ObbeTix extends Application {

    private static final String FIRST_LOAD_TAG = "first_load";

    private static boolean activityVisible;

    private Handler statisticsHandler;

    // Submits the statistics of the running session every session interval
    private final Runnable statisticsRunnable = new Runnable() {
        @Override
        public void run() {
            UAStatistics statistics = UAStatistics.getInstance(ObbeTix.this);
            statistics.submitStatistics(false, null, new LatLng(-1, -1));
            long interval = statistics.getInterval();
            // Uses the interval reported by UAStatistics when it is positive, and the default
            // constant otherwise, so a zero or negative interval never makes the runnable repost
            // itself with no delay.
            statisticsHandler.postDelayed(this, interval > 0 ? interval : UAStatistics.STATISTICS_INTERVAL_TIME);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        statisticsHandler = new Handler();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * @return true only the first time it is asked after the app was installed
     */
    public static boolean isFirstLoad(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstLoad = preferences.getBoolean(FIRST_LOAD_TAG, true);
        // Writes false on every call, so only the very first call ever returns true; apply writes
        // to disk asynchronously, but the in-memory preferences already hold false for the next
        // call.
        preferences.edit().putBoolean(FIRST_LOAD_TAG, false).apply();
        return firstLoad;
    }

    public void startStatisticsLogging() {
        // Removing first leaves a single pending run, so calling start twice does not double the
        // submissions.
        statisticsHandler.removeCallbacks(statisticsRunnable);
        statisticsHandler.postDelayed(statisticsRunnable, UAStatistics.STATISTICS_INTERVAL_TIME);
    }

    public void endStatisticsLogging() {
        statisticsHandler.removeCallbacks(statisticsRunnable);
    }

    public void clearPicassoCache() {
        PicassoTools.clearCache(Picasso.with(this));
    }
}
