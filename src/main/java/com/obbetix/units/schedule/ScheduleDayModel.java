/*
 * Holds one calendar cell: its day-of-month number and, for days present in the response, that
 * day's JSON and availability code. Padding cells built from the number alone get NULL
 * availability and no JSON.
 */
package com.obbetix.units.schedule;

import com.obbetix.logging.UALogger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDayModel {
    private static final String TAG = ScheduleDayModel.class.getName();
    public static final String DATE_TAG = "availability",
            AVAILABILITY_TAG = "availability",
            TIME_SLOTS_TAG = "timeslots";

    /**
     * Availability codes as read from the day JSON; NULL marks cells built without JSON.
     */
    public static final int AVAILABLE = 2,
            MAYBE_AVAILABLE = 1,
            UNAVAILABLE = 0,
            NULL = -1;

    private JSONObject dayObject;
    private int dayValue;
    private String date;
    private int availability;

    protected ScheduleDayModel(int dayValue){
        this.dayValue = dayValue;
        this.availability = NULL;
    }

    protected ScheduleDayModel(JSONObject dayObject, int dayValue){

        this.dayObject = dayObject;
        this.dayValue = dayValue;
        try {
            // If this read fails, availability keeps the int default 0, which equals UNAVAILABLE.
            this.availability = dayObject.getInt(AVAILABILITY_TAG);
            this.date = dayObject.getString(DATE_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    public int getAvailavility(){
        return this.availability;
    }

    /**
     * Maps each key of the "timeslots" object to its boolean; a missing object or a non-boolean
     * value is logged and the entries collected so far are returned.
     */
    public HashMap<String, Boolean> getAvailableTimes(){
        HashMap<String, Boolean> times = new HashMap<>();
        JSONObject timeslots;
        try {
            timeslots = dayObject.getJSONObject(TIME_SLOTS_TAG);
            Iterator keys = timeslots.keys();
            while (keys.hasNext()){
                String key = (String) keys.next();
                boolean value = timeslots.getBoolean(key);
                times.put(key, value);
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        return times;
    }

    public int getDayValue(){
        return dayValue;
    }
}
