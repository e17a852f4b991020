/*
 * Keeps statistics sessions on the device and passes them to a network request. One shared
 * instance uses three SecurePreferences stores: the active session uid, a JSON array of sessions,
 * and a numeric interval. Each session in the array holds a uid, an end time (-1 while open) and a
 * list of unit logs with uid, start and end. addUnitLog appends to the current session,
 * closeLastSession stamps its end, and submitStatistics drains the array through getAllSessionData
 * into UAStatisticsUnitRequest; restoreFailedSessionSubmission merges unsent sessions back.
 * setNewSession chains a location lookup, a submission and the storing of the new session through
 * handlers dispatched synchronously.
 */
package com.obbetix.statistics;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.obbetix.custom.SecurePreferences;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance obtained through getInstance. The context given on first creation is
 * kept for the preference stores and system services, and later contexts are ignored.
 */
public class UAStatistics {
    public static final String UNIT_LOGS = "unit_logs";
    /**
     * Holds -1 while a session is open. closeLastSession replaces it with the unit_end of the
     * session's last unit log.
     */
    public static final String SESSION_END = "session_end";
    public static final String SESSION_UID = "session_uid";
    public static final String UNIT_LOG_UID = "unit_uid";
    public static final String UNIT_LOG_START = "unit_start";
    public static final String UNIT_LOG_END = "unit_end";
    /**
     * Sentinel written in place of a uid to mark that no session is active; getCurrentSessionUid
     * maps it to null.
     */
    public static final String NO_SESSION = "UAStatistics:NS";
    public static final long STATISTICS_INTERVAL_TIME = 60000;
    /**
     * Bundle keys used by getLocationCoordinates to pass a fix to its handler; setNewSession reads
     * them back.
     */
    public static final String LATITUDE_TAG = "statistics_latitude";
    public static final String LONGITUDE_TAG = "statistics_longitude";

    /**
     * State of the latest getLocationCoordinates call. Each call overwrites these fields, so only
     * one lookup is tracked at a time, and stopGettingLocation acts on the latest listener.
     */
    private LocationManager locationManager;
    private LocationListener listener;
    private Runnable locationRunnable;
    private Runnable timeOutRunnable;
    private Handler timeOutHandler;
    private Location currentLocation;
    /**
     * Last coordinates given to submitStatistics, or built from a location reply in setNewSession.
     */
    private LatLng coordinates;
    private Handler submitHandler;

    private static UAStatistics instance = null;
    private Context mContext;
    private static final String UA_SESSION_PREF = "UAStatistics:SP";
    private static final String UA_SESSION_LOG_PREF = "UAStatistics:SLP";
    private static final String UA_SESSION_UID = "UAStatistics:SUID";
    /**
     * Key in the session log store under which the whole session array is kept as one JSON string.
     */
    private static final String UA_SESSION_CYCLE = "UAStatistics:SCYC";
    private static final String UA_SESSION_INT_PREF = "UAStatistics:SINT";

    /**
     * Created lazily by the init methods on each getInstance call. Every other method assumes
     * getInstance has run, so these are non-null.
     */
    private SecurePreferences sessionPref;
    private SecurePreferences sessionLogPref;
    private SecurePreferences sessionIntervalPref;

    /**
     * Passed to the unit request as whether the current session is being ended.
     */
    private boolean endSession;

    private static final String TAG = UAStatistics.class.getName();

    private UAStatistics(Context context) {
        setContext(context);
    }

    /**
     * Returns the shared instance, creating it if needed, and initialises its preferences.
     *
     * @param context Handle to the app's context for production, the test's context for unit tests.
     */
    public static UAStatistics getInstance(Context context) {
        // Only the first context is ever used. The init calls below run every time but create each
        // store at most once.
        if (instance == null) {
            instance = new UAStatistics(context);
        }

        instance.initSessionPref();
        instance.initSessionLogPref();
        instance.initSessionIntervalPref();
        return instance;
    }

    /**
     * Sends stored sessions when the network is up. The handler is dispatched directly, on the
     * calling thread, only when there is nothing to send; otherwise it goes to the request.
     * Without network nothing is drained or sent: the current session is closed instead and the
     * handler is not called.
     */
    public void submitStatistics(boolean endExistingSession, Handler handler, LatLng coordinates) {
        this.coordinates = coordinates;
        this.endSession = endExistingSession;

        UALogger.log(TAG, "submitStatistics()");

        if (UANetwork.isAvailable(mContext)) {
            // Side effect: the store is emptied, or trimmed to the current session with no unit
            // logs, so the returned array is the only copy of what is sent.
            JSONArray sessions = getAllSessionData();

            UALogger.log(TAG, "session count: " + (sessions == null ? 0 : sessions.length()));
            UALogger.log(TAG, "session data: " + (sessions == null ? "" : sessions.toString()));

            if ((sessions != null ? sessions.length() : 0) > 0) {
                if (this.coordinates == null) {
                    // -1, -1 marks missing coordinates, the same default setNewSession uses when
                    // no fix arrives.
                    this.coordinates = new LatLng(-1, -1);
                }
                UAStatisticsUnitRequest request = new UAStatisticsUnitRequest(mContext, getCurrentSessionUid(), endSession, this.coordinates, handler);
                request.execute(sessions);
            } else if (handler != null) {
                // An empty message still signals completion. dispatchMessage runs handleMessage
                // immediately instead of queueing it.
                Message msg = new Message();
                handler.dispatchMessage(msg);
            }
        } else {
            UALogger.log(TAG, "submitStatistics called, but internet was not enabled or logging disabled. Nothing submitted!", UALogger.INFO);
            closeLastSession();
        }
    }

    /**
     * Returns every stored session and removes what it returns from the store. The exception is
     * the current session, which stays behind with its unit logs emptied so new logs can
     * accumulate. Synchronized on the instance so two callers cannot both take the same data.
     * Returns null when the store is empty or a JSON read fails.
     */
    @Nullable
    private synchronized JSONArray getAllSessionData() {
        JSONArray result = null;
        UALogger.log(TAG, "getAllSessionData()");
        UALogger.log(TAG, "get all session data: " + sessionLogPref.getString(UA_SESSION_CYCLE));
        try {
            // No active session: hand over everything and leave an empty array. Example: the store
            // holds [A, B] and no uid is set, so the result is [A, B] and the store becomes [].
            if (getCurrentSessionUid() == null) {
                try {
                    UALogger.log(TAG, "session data: " + sessionLogPref.getString(UA_SESSION_CYCLE));
                    // A missing or empty store is normalised to [] and the result stays null.
                    if (sessionLogPref.getString(UA_SESSION_CYCLE) == null || sessionLogPref.getString(UA_SESSION_CYCLE).isEmpty()) {
                        sessionLogPref.put(UA_SESSION_CYCLE, (new JSONArray()).toString());
                    } else {
                        JSONArray temp = new JSONArray(sessionLogPref.getString(UA_SESSION_CYCLE));
                        sessionLogPref.put(UA_SESSION_CYCLE, (new JSONArray()).toString());
                        result = temp == null ? null : temp;
                    }
                } catch (Exception e) {
                    UALogger.logException(TAG, e, "getAllSessionData");
                    result = null;
                }
            } else {
                if (sessionLogPref.getString(UA_SESSION_CYCLE) == null || sessionLogPref.getString(UA_SESSION_CYCLE).isEmpty()) {
                    result = null;
                } else {
                    JSONArray sessions = new JSONArray(sessionLogPref.getString(UA_SESSION_CYCLE));

                    // Captured before the loop because the matching object is changed in place
                    // below. The result is parsed from this string, so it still holds the unit
                    // logs that are being cleared.
                    String result_content = sessions.toString();

                    UALogger.log(TAG, "session count: " + sessions.length());
                    UALogger.log(TAG, "session content: " + sessions.toString());

                    JSONArray temp = new JSONArray();
                    int sessionCount = sessions.length();
                    for (int i = 0; i < sessionCount; i++) {
                        JSONObject itemObject = sessions.getJSONObject(i);

                        // getString throws for an entry without session_uid. That falls to the
                        // outer catch and returns null before the store is rewritten.
                        if (itemObject.getString(SESSION_UID).equals(getCurrentSessionUid())) {
                            JSONObject sessionObject = itemObject;
                            if (sessionObject != null && sessionObject.has(UNIT_LOGS) && sessionObject.getJSONArray(UNIT_LOGS).length() > 0) {
                                sessionObject.put(UNIT_LOGS, new JSONArray());
                            }
                            // Only the current session survives in the store, at index 0;
                            // closeLastSession and restoreFailedSessionSubmission both read index
                            // 0.
                            temp.put(0, sessionObject);
                            break;
                        }
                    }

                    // Example: a store of [A, B with logs [x]] with current uid B leaves [B with
                    // logs []] and returns [A, B with logs [x]]. If no entry matches, the store
                    // becomes [].
                    sessionLogPref.put(UA_SESSION_CYCLE, (temp == null || temp.length() <= 0 ? new JSONArray() : temp).toString());

                    result = new JSONArray(result_content);
                }
            }
        } catch (Exception e) {
            UALogger.logException(TAG, e, "getAllSessionData");
            result = null;
        }

        return result;
    }

    /**
     * Puts sessions that could not be sent back into the store, merging in unit logs recorded for
     * the current session meanwhile. A null or empty array clears the store to []. With no current
     * session, the array replaces the store as it is.
     */
    public void restoreFailedSessionSubmission(JSONArray unSubmittedSessions) {
        UALogger.log(TAG, "restoreFailedSessionSubmission()");
        // Passes only for a non-null, non-empty array.
        if (unSubmittedSessions != null && (unSubmittedSessions == null || unSubmittedSessions.length() != 0)) {
            UALogger.log(TAG, "At least 1 item");
            if (getCurrentSessionUid() == null) {
                UALogger.log(TAG, "session uid is null");
                sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());
            } else {
                UALogger.log(TAG, "session uid NOT null");
                try {
                    String prefContents = sessionLogPref.getString(UA_SESSION_CYCLE);
                    if (prefContents != null && !prefContents.isEmpty()) {
                        UALogger.log(TAG, "pref has content");
                        JSONArray prefSessions = new JSONArray(prefContents);
                        if (prefSessions != null && prefSessions.length() > 0) {
                            // Index 0 is where getAllSessionData leaves the current session.
                            JSONObject currentPrefSession = prefSessions.getJSONObject(0);
                            // If that session has no new logs, the unsent array simply replaces
                            // the store further down.
                            if (currentPrefSession.has(UNIT_LOGS) && currentPrefSession.getJSONArray(UNIT_LOGS).length() > 0) {
                                boolean sessionMatch = false;
                                int unSubmittedSessionsCount = unSubmittedSessions.length();
                                for (int i = 0; i < unSubmittedSessionsCount; i++) {
                                    JSONObject unSubmittedSession = unSubmittedSessions.getJSONObject(i);
                                    // Entries without session_uid, and matches without a unit_logs
                                    // key, are passed over.
                                    if (unSubmittedSession.has(SESSION_UID) && unSubmittedSession.getString(SESSION_UID).equals(currentPrefSession.getString(SESSION_UID))) {
                                        UALogger.log(TAG, "current session found \"" + unSubmittedSession.getString(SESSION_UID) + "\"");

                                        JSONArray currentSessionUnitLogs = currentPrefSession.getJSONArray(UNIT_LOGS);
                                        if (unSubmittedSession.has(UNIT_LOGS)) {
                                            JSONArray unSubmittedSessionUnitLogs = unSubmittedSession.getJSONArray(UNIT_LOGS);
                                            if (unSubmittedSessionUnitLogs != null && unSubmittedSessionUnitLogs.length() > 0) {
                                                int currentSessionUnitLogsCount = currentSessionUnitLogs.length();
                                                UALogger.log(TAG, "has unit logs (" + currentSessionUnitLogsCount + ")");
                                                UALogger.log(TAG, "unsubmitted unit log count (before): " + unSubmittedSessionUnitLogs.length());

                                                // Older unsent logs come first and newer ones after.
                                                // Example: unsent S with logs [a, b] and stored S
                                                // with [c] gives S with [a, b, c].
                                                for (int j = 0; j < currentSessionUnitLogsCount; j++) {
                                                    unSubmittedSessionUnitLogs.put(currentSessionUnitLogs.getJSONObject(j));
                                                }
                                                UALogger.log(TAG, "unsubmitted unit log count (after): " + unSubmittedSessionUnitLogs.length());

                                                unSubmittedSession.put(UNIT_LOGS, unSubmittedSessionUnitLogs);
                                                unSubmittedSessions.put(i, unSubmittedSession);
                                                sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());

                                                UALogger.log(TAG, "sessions final: " + unSubmittedSessions.toString());

                                                sessionMatch = true;
                                                break;
                                            } else {
                                                UALogger.log(TAG, "no unsubmitted logs");

                                                // The unsent copy had an empty log list, so the
                                                // stored logs are used as they are.
                                                unSubmittedSession.put(UNIT_LOGS, currentSessionUnitLogs);
                                                unSubmittedSessions.put(i, unSubmittedSession);
                                                sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());

                                                UALogger.log(TAG, "sessions final: " + unSubmittedSessions.toString());

                                                sessionMatch = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (!sessionMatch) {
                                    UALogger.log(TAG, "current session from unSubmitted could not be found when trying to merge. Something went wrong!", UALogger.ERROR);
                                    // The stored session is appended at the end so its logs are
                                    // kept.
                                    unSubmittedSessions.put(currentPrefSession);
                                    sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());
                                    return;
                                }

                                UALogger.log(TAG, "session content: " + sessionLogPref.getString(UA_SESSION_CYCLE));
                                return;
                            }

                            // The stored current session has no unit logs, so the unsent array
                            // replaces it.
                            sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());
                        } else {
                            sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());
                        }
                    } else {
                        UALogger.log(TAG, "pref null or empty");
                        sessionLogPref.put(UA_SESSION_CYCLE, unSubmittedSessions.toString());
                    }
                } catch (JSONException e) {
                    // On a JSON read error the store is left as it was before this call.
                    UALogger.logException(TAG, e, "restoreFailedSessionSubmission");
                }
            }
        } else {
            UALogger.log(TAG, "nothing in unSubmittedSessions array");
            sessionLogPref.put(UA_SESSION_CYCLE, (new JSONArray()).toString());
        }
    }


    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Starts a session under the given uid in three steps. It requests a location, then submits
     * the stored sessions with that location and the end flag set. Finally, in
     * submitUnclosedSessionHandler, it records the uid and appends an open session entry. Passing
     * NO_SESSION runs the same steps but only records the sentinel.
     */
    public void setNewSession(final String sessionUid) {
        UALogger.log(TAG, "setNewSession()");

        // Clears the active uid first, so when the network is up, getAllSessionData in the
        // submission below hands over every stored session and empties the store.
        invalidateExistingSession();

        // Runs after submission. The uid is written before the store is read, so getAllSessionData
        // treats the new uid as current.
        final Handler submitUnclosedSessionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sessionPref.put(UA_SESSION_UID, sessionUid);
                if (!sessionUid.equals(NO_SESSION)) {
                    JSONArray storedSessions = getAllSessionData();
                    // A null result means the store was empty or unreadable, so a fresh array
                    // holding only the new entry is written.
                    if (storedSessions == null) {
                        try {
                            JSONArray sessions = new JSONArray();

                            JSONObject item = new JSONObject();
                            item.put(SESSION_UID, sessionUid);
                            item.put(SESSION_END, -1);

                            JSONArray logs = new JSONArray();
                            item.put(UNIT_LOGS, logs);

                            sessions.put(0, item);

                            storeSessionChanges(sessions);
                        } catch (JSONException e) {
                            UALogger.logException(TAG, e, "setting item at 0");
                        }
                    } else {
                        try {
                            // Stored sessions that do not match the new uid were removed from the
                            // store by getAllSessionData. They are written back here with the new
                            // open entry appended.
                            JSONArray sessions = storedSessions;

                            JSONObject item = new JSONObject();
                            item.put(SESSION_UID, sessionUid);
                            item.put(SESSION_END, -1);

                            JSONArray logs = new JSONArray();
                            item.put(UNIT_LOGS, logs);

                            if (sessions == null) {
                                sessions = new JSONArray();
                            }
                            sessions.put(item);

                            storeSessionChanges(sessions);
                        } catch (JSONException e) {
                            UALogger.logException(TAG, e, "appending item at end");
                        }
                    }
                } else {
                    UALogger.log(TAG, "session UID received is NO_SESSION");
                }
            }
        };

        closeLastSession();

        // Turns the location reply into coordinates. arg1 of 1 carries a fix in the data bundle;
        // anything else (-1 for a timeout or a disabled provider) yields -1, -1.
        submitHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                double longitude = -1;
                double latitude = -1;
                if (msg.arg1 == 1) {
                    Bundle data = msg.getData();
                    longitude = data.getDouble(LONGITUDE_TAG);
                    latitude = data.getDouble(LATITUDE_TAG);
                }

                coordinates = new LatLng(latitude, longitude);

                submitStatistics(true, submitUnclosedSessionHandler, coordinates);
                // Returning false lets Handler also call its own handleMessage after this
                // callback.
                return false;
            }
        });

        //get the coordinates first before submitting
        getInstance(mContext).getLocationCoordinates(submitHandler);
    }

    /**
     * Stored as a decimal string; getInterval parses it back.
     */
    public void setInterval(long timer) {
        UALogger.log(TAG, "setInterval()");
        sessionIntervalPref.put(UA_SESSION_INT_PREF, "" + timer);
    }

    /**
     * Returns -1 when no interval was stored or the stored text is not a valid long.
     */
    public long getInterval() {
        UALogger.log(TAG, "getInterval()");
        if (sessionIntervalPref.containsKey(UA_SESSION_INT_PREF)) {
            try {
                return Long.parseLong(sessionIntervalPref.getString(UA_SESSION_INT_PREF));
            } catch (NumberFormatException e) {
                UALogger.logException(TAG, e, "getInterval");
            }
        }

        return -1;
    }

    /**
     * Each store is built once per instance under its own preference name; later getInstance calls
     * leave it as it is.
     */
    private void initSessionPref() {
        if (sessionPref == null) {
            sessionPref = new SecurePreferences(mContext, UA_SESSION_PREF, "PREFERENCES_SECRET_KEY_PLACEHOLDER", true);
        }
    }

    private void initSessionLogPref() {
        if (sessionLogPref == null) {
            sessionLogPref = new SecurePreferences(mContext, UA_SESSION_LOG_PREF, "PREFERENCES_SECRET_KEY_PLACEHOLDER", true);
        }
    }

    private void initSessionIntervalPref() {
        if (sessionIntervalPref == null) {
            sessionIntervalPref = new SecurePreferences(mContext, UA_SESSION_INT_PREF, "PREFERENCES_SECRET_KEY_PLACEHOLDER", true);
        }
    }

    /**
     * Writes NO_SESSION instead of removing the key, so getCurrentSessionUid returns null
     * afterwards.
     */
    private void invalidateExistingSession() {
        UALogger.log(TAG, "invalidateExistingSession() @ " + getCurrentSessionUid());

        sessionPref.put(UA_SESSION_UID, NO_SESSION);
    }

    /**
     * Null when no uid was ever stored or when the sentinel is stored.
     */
    @Nullable
    public String getCurrentSessionUid() {
        return (sessionPref.containsKey(UA_SESSION_UID) && !sessionPref.getString(UA_SESSION_UID).equals(NO_SESSION) ? sessionPref.getString(UA_SESSION_UID) : null);
    }

    /**
     * Appends a unit log with the given uid and times to the current session, and does nothing
     * without an active session. It reads the full array with getAllSessionData, which trims the
     * store, then writes the full array back with the new log, so the read and write must stay
     * paired. If no stored session matches the current uid, the array is written back without the
     * log.
     */
    public void addUnitLog(String uid, long startTime, long endTime) {
        UALogger.log(TAG, "addUnitLog()");
        if (getCurrentSessionUid() != null) {
            try {
                JSONArray sessions = getAllSessionData();

                int sessionCount = sessions != null ? sessions.length() : 0;
                UALogger.log(TAG, "session count: " + sessionCount);
                for (int i = 0; i < sessionCount; i++) {
                    JSONObject itemObject = sessions.getJSONObject(i);
                    if (itemObject.get(SESSION_UID).equals(getCurrentSessionUid())) {
                        UALogger.log(TAG, "session data before add" + itemObject.toString());

                        JSONArray logsObject = itemObject.getJSONArray(UNIT_LOGS);

                        JSONObject logData = new JSONObject();
                        logData.put(UNIT_LOG_UID, uid);
                        logData.put(UNIT_LOG_START, startTime);
                        logData.put(UNIT_LOG_END, endTime);
                        logsObject.put(logData);

                        itemObject.put(UNIT_LOGS, logsObject);

                        UALogger.log(TAG, "session data after add" + itemObject.toString());

                        sessions.put(i, itemObject);
                        break;
                    }
                }

                storeSessionChanges(sessions);
            } catch (JSONException e) {
                UALogger.logException(TAG, e, "Critical exception");
            }
        } else {
            UALogger.log(TAG, "session is null - no logging");
        }
    }

    /**
     * Replaces the whole stored array; there is no partial update.
     */
    private void storeSessionChanges(JSONArray sessions) {
        UALogger.log(TAG, "storeSessionChanges()");
        UALogger.log(TAG, "content: " + sessions.toString());
        sessionLogPref.put(UA_SESSION_CYCLE, sessions.toString());
    }

    /**
     * Marks the current session ended and clears the active uid. Returns true when there is no
     * active session, when the session was closed, or after a JSON error. Returns false when the
     * first stored entry is not the current open session; the array is then written back
     * unchanged.
     */
    private boolean closeLastSession() {
        UALogger.log(TAG, "closeLastSession()");
        String sessionUid = getCurrentSessionUid();
        try {
            if (sessionUid != null) {
                JSONArray sessions = getAllSessionData();
                boolean success = false;

                int sessionCount = sessions != null ? sessions.length() : 0;
                // only the first stored session is checked
                int i = 0;
                if (i < sessionCount) {
                    JSONObject itemObject = sessions.getJSONObject(i);
                    if (itemObject.get(SESSION_UID).equals(getCurrentSessionUid())) {
                        // Only a still-open session is stamped; one already ended leaves success
                        // false.
                        if (itemObject.getLong(SESSION_END) == -1) {
                            JSONArray logs = itemObject.getJSONArray(UNIT_LOGS);

                            int logCount = logs.length();
                            if (logCount > 0) {
                                // The end time is the unit_end of the last log by position, not
                                // the largest. Example: logs ending at 1500 then 2700 give
                                // session_end 2700.
                                itemObject.put(SESSION_END, logs.getJSONObject(logCount - 1).getLong(UNIT_LOG_END));
                                sessions.put(i, itemObject);
                                success = true;
                            } else {
                                // With no logs the end stays -1, but the session still counts as
                                // closed.
                                itemObject.put(SESSION_END, -1);
                                sessions.put(i, itemObject);
                                success = true;
                            }
                        }
                    }
                }

                if (success) {
                    storeSessionChanges(sessions);
                    invalidateExistingSession();
                    return true;
                } else {
                    if (sessions != null) {
                        // Writes back what getAllSessionData took, undoing its trimming.
                        storeSessionChanges(sessions);
                    }
                    return false;
                }
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e, "closeLastSession");
        }

        return true;
    }

    /** Requests a single network location fix and reports it, or a timeout, to the given handler. */
    public void getLocationCoordinates(Handler handler) {
        // One Message object is filled by whichever outcome happens: a fix with arg1 1, or a
        // timeout or disabled provider with arg1 -1. It is passed with dispatchMessage, so the
        // handler runs on the thread that produced the outcome.
        final Message msg = new Message();

        // The timeout and the result go to the same handler; this field lets the runnables reach
        // it.
        timeOutHandler = handler;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);

        locationRunnable = null;
        timeOutRunnable = null;

        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops the pending request so a late fix cannot report after the timeout.
                locationManager.removeUpdates(listener);
                msg.arg1 = -1;
                timeOutHandler.dispatchMessage(msg);

                handler.removeCallbacks(locationRunnable);
            }
        };

        locationRunnable = new Runnable() {
            @Override
            public void run() {
                msg.arg1 = 1;
                Bundle location = new Bundle();
                location.putDouble(LATITUDE_TAG, currentLocation.getLatitude());
                location.putDouble(LONGITUDE_TAG, currentLocation.getLongitude());
                msg.setData(location);
                handler.dispatchMessage(msg);

                // Cancels the pending 10-second timeout once a fix is reported.
                timeOutHandler.removeCallbacks(timeOutRunnable);
            }
        };

        listener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                //this is your location
                currentLocation = location;

                // Runs the runnable directly rather than posting it, so the handler is called from
                // inside the listener callback.
                locationRunnable.run();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        }; // this is the callback for the location request

        if (isNetworkEnabled) {
            // A null looper makes the listener callback run on the calling thread's looper, so
            // this must be called on a thread that has one.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
        } else {
            // Network provider off: report failure at once and post no timeout.
            msg.arg1 = -1;
            handler.dispatchMessage(msg);
            return;
        }

        // Timeout after 10000 ms. The given handler must be bound to a looper for this post to
        // run.
        timeOutHandler.postDelayed(timeOutRunnable, 10000);
    }

    /**
     * Requires a prior getLocationCoordinates call, which sets locationManager and listener.
     */
    public void stopGettingLocation() {
        locationManager.removeUpdates(listener);
    }
}
