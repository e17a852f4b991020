/*
 * Holds one branch location parsed from JSON and builds the month grid of ScheduleDayModel cells
 * for the calendar. getDailyAvailavbilityByMonth takes the month from the shared sessionCalendar,
 * fetches that month's availability through DaysOfMonthGetter, and fills a 42-cell Monday-first
 * grid that reaches the caller's handler as msg.obj. lastMonthRequested and scheduleDays cache the
 * last grid, so asking again for the same month skips the fetch.
 */
package com.obbetix.units.schedule;

import android.os.Handler;
import android.os.Message;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModBranchLocation {
    private static final String TAG = ModBranchLocation.class.getName();
    private static final String PHONE_TAG = "phone", EMAIL_TAG = "email", TYPES_TAG = "types", UID_TAG = "uid";
    private int lastMonthRequested;
    private String uid, phone, email;
    private ArrayList<ScheduleDayModel> dayObjects, scheduleDays;
    private Calendar sessionCalendar;
    private JSONArray typesArray;
    /**
     * Base URL for availability requests; uid, year and one-based month are appended as path
     * segments. Being static, it has to be assigned before any request.
     */
    static String DAY_AVAILABILITY_URL;


    /**
     * The reads stop at the first missing key, leaving that field and every later one null.
     */
    protected ModBranchLocation(JSONObject locationObject){
        try {
            this.email = locationObject.getString(EMAIL_TAG);
            this.phone = locationObject.getString(PHONE_TAG);
            this.typesArray = locationObject.getJSONArray(TYPES_TAG);
            this.uid = locationObject.getString(UID_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        // -1 never equals a Calendar month (0 to 11), so the first request always fetches.
        lastMonthRequested = -1;

        dayObjects = new ArrayList<>();
        scheduleDays = new ArrayList<>();
    }

    public String getUid(){
        return uid;
    }

    public String getEmail(){
        return email;
    }

    public ScheduleDayModel getDayObjects(int dayValue){
        return this.dayObjects.get(dayValue);
    }

    /**
     * Linear search over freshly parsed types; returns null when no uid matches.
     */
    public ModAppointmentType getType(String uid){
        ArrayList<ModAppointmentType> types = this.getTypesObjects();
        for (ModAppointmentType type : types){
            if (type.getUid().equals(uid))return type;
        } return null;
    }

    public ArrayList<ModAppointmentType> getTypesObjects(){
        ArrayList<ModAppointmentType> types = new ArrayList<>();
        for (int i = 0; i < typesArray.length(); i++){
            try {
                types.add(new ModAppointmentType(typesArray.getJSONObject(i)));
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
        }
        return types;
    }

    public Calendar getSessionCalendar(){
        if (sessionCalendar == null)this.sessionCalendar = Calendar.getInstance();
        return sessionCalendar;
    }

    /**
     * sessionCalendar has to exist already, so getSessionCalendar must be called first; the grid
     * walk moves a clone, leaving the shared calendar untouched.
     */
    public void getDailyAvailavbilityByMonth(final Handler calendarHandler){

        final Calendar displayCalendar = (Calendar) sessionCalendar.clone();
        final int year = displayCalendar.get(Calendar.YEAR);
        final int month = displayCalendar.get(Calendar.MONTH);

        if (month == lastMonthRequested && scheduleDays != null) {
            Message msg = new Message();
            msg.obj = scheduleDays;
            calendarHandler.dispatchMessage(msg);
        } else {
            lastMonthRequested = sessionCalendar.get(Calendar.MONTH);
            scheduleDays = new ArrayList<>();
            // Steps back from the 1st to the Monday on or before it; a month starting on a
            // Wednesday gains two leading cells, the previous month's Monday and Tuesday.
            displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
            while(displayCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)displayCalendar.add(Calendar.DAY_OF_MONTH, -1);

            String url = DAY_AVAILABILITY_URL + "/" + uid + "/" + year + "/" + ( month + 1 );


            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    JSONObject JSONdaysOfMonth = (JSONObject) msg.obj;
                    // A failed fetch resets the cache marker so the next call retries, and the
                    // caller's handler is not notified.
                    if (JSONdaysOfMonth == null) {
                        lastMonthRequested = -1;
                        return false;
                    }

                    // Leading cells from the previous month use the day-only constructor, which
                    // gives them NULL availability.
                    while(displayCalendar.get(Calendar.MONTH) != month) {
                        scheduleDays.add(new ScheduleDayModel(displayCalendar.get(Calendar.DAY_OF_MONTH)));
                        displayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    while(displayCalendar.get(Calendar.MONTH) == month){
                        int dayOfMonth = displayCalendar.get(Calendar.DAY_OF_MONTH);
                        String dayKey = String.valueOf(dayOfMonth);
                        // Zero-pads both parts, so month index 2 and day 5 give the key
                        // "<year>-03-05".
                        if (dayOfMonth < 10)dayKey = 0 + dayKey;
                        String monthKey = String.valueOf(month + 1);
                        if((month + 1) < 10) monthKey = 0 + monthKey;
                        String dayObjectKey = year + "-" + monthKey + "-" + dayKey;
                        try {
                            // A day missing from the response is logged and skipped, adding no
                            // cell, so the padding loop adds one more cell at the end.
                            JSONObject jsonDay = JSONdaysOfMonth.getJSONObject(dayObjectKey);
                            ScheduleDayModel day = new ScheduleDayModel(jsonDay, dayOfMonth);
                            scheduleDays.add(day);
                            dayObjects.add(day);
                        } catch (JSONException e) {
                            UALogger.logException(TAG, e);
                        }
                        displayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    // pad to a full six-week grid
                    while(scheduleDays.size() < 42){
                        // Example: two leading cells plus a 30-day month make 32, so ten cells
                        // from the next month are appended.
                        scheduleDays.add(new ScheduleDayModel(displayCalendar.get(Calendar.DAY_OF_MONTH)));
                        displayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    } msg.obj = scheduleDays;
                  // The incoming message is reused to carry the grid and is dispatched
                  // synchronously on the current thread.
                  calendarHandler.dispatchMessage(msg);
                    return false;
                }
            });
            new DaysOfMonthGetter(handler).execute(url);
        }
    }


}
