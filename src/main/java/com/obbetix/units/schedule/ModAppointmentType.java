/*
 * Wraps one appointment-type JSON object and reads its fields on demand, logging and returning
 * null or an empty list when a key is missing instead of throwing. Entries of the "options" array
 * are wrapped as AppointmentOptions, an inner class that uses the outer class's key constants and
 * log tag.
 */
package com.obbetix.units.schedule;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModAppointmentType {
    private static final String TAG = ModAppointmentType.class.getName();
    private static final String TYPE_TAG = "types", OPTIONS_TAG = "options", UID_TAG = "name", NAME_TAG = "name";
    private JSONObject appointmentObj;

    protected ModAppointmentType(JSONObject appointmentObj){
        this.appointmentObj = appointmentObj;
    }

    /**
     * Wraps the nested object under "types" as another type; returns null if that key is absent or
     * is not an object.
     */
    public ModAppointmentType getNextType(){
        ModAppointmentType type = null;
        try {
            type = new ModAppointmentType(appointmentObj.getJSONObject(TYPE_TAG));
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        } return type;
    }

    /**
     * Builds a new list on each call; if the array is missing, or an element is not an object, the
     * exception ends the loop and the options parsed so far are returned.
     */
    public ArrayList<AppointmentOptions> getAppointmentOptions(){
        ArrayList<AppointmentOptions> result = new ArrayList<>();

        try {
            JSONArray optionsArray = appointmentObj.getJSONArray(OPTIONS_TAG);
            for (int i = 0; i < optionsArray.length(); i++){
                result.add(new AppointmentOptions(optionsArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        } return result;
    }

    public String getName(){
        String name = null;
        try {
            name = appointmentObj.getString(NAME_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        } return name;
    }

    public String getUid(){
        String uid = null;
        try {
            uid = appointmentObj.getString(UID_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return uid;
    }

    /**
     * Non-static inner class, so it can only be created through a ModAppointmentType instance, as
     * getAppointmentOptions does.
     */
    public class AppointmentOptions{
        JSONObject optionsObject;
        public AppointmentOptions(JSONObject optionsObject){
            this.optionsObject = optionsObject;
        }

        public String getUid(){
            String uid = null;
            try {
                uid = optionsObject.getString(UID_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
            return uid;
        }

        public String getName(){
            String nameString = null;
            try {
                nameString = optionsObject.getString(NAME_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
            }
            return nameString;
        }
    }
}
