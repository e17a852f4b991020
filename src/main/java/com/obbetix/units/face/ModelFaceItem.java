/*
 * Wraps one person's JSON object and reads each field from it on each call instead of copying
 * values out. Text fields go through get, so a missing field reads as "null". Birthdate and
 * coordinates default to -1. Parcelling writes the whole JSON as a single string, and CREATOR
 * parses it back; when parsing fails it uses an empty object, so every getter then returns its
 * default.
 */
package com.obbetix.units.face;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person (employee) of a face unit group. Texts the JSON lacks or holds as null read as "null".
 */
public class ModelFaceItem implements Parcelable {

    private static final String TAG = ModelFaceItem.class.getName();

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private JSONObject json;

    public ModelFaceItem(JSONObject json) {
        this.json = json;
    }

    /**
     * optString returns the fallback "null" for a missing key, and a JSON null also stringifies to
     * "null". Callers must therefore test for the text "null" rather than for a null reference.
     */
    private String get(String key) { return json.optString(key, "null"); }

    public String getFirstname() { return get("firstname"); }
    public String getPreposition() { return get("preposition"); }
    public String getLastname() { return get("lastname"); }
    public String getImage() { return get("image"); }
    public String getGender() { return get("gender"); }
    public String getBuilding() { return get("building"); }
    public String getDepartment() { return get("department"); }
    public String getFunction() { return get("function"); }
    public String getEmail() { return get("email"); }
    public String getPhone() { return get("phone"); }
    public String getExtension() { return get("extension"); }
    public String getMobile() { return get("mobile"); }
    public String getAddress() { return get("address"); }
    public String getPostalcode() { return get("postalcode"); }
    public String getCity() { return get("city"); }
    public String getCountry() { return get("country"); }
    public String getBiography() { return get("biography"); }

    /** Birth date in unix seconds, -1 when unknown */
    public int getBirthdate() { return json.optInt("birthdate", -1); }

    /**
     * optDouble gives -1 when the key is missing or the value is not numeric.
     */
    public double getLatitude() { return json.optDouble(LATITUDE, -1); }
    public double getLongitude() { return json.optDouble(LONGITUDE, -1); }

    /** A person with a location gets a map */
    public boolean requireMap() { return !json.isNull(LATITUDE) && !json.isNull(LONGITUDE); }

    @Override
    public int describeContents() { return 0; }

    /**
     * The JSON is sent as one string, so any field, known or not, is kept across the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(json.toString()); }

    public static final Creator<ModelFaceItem> CREATOR = new Creator<ModelFaceItem>() {
        @Override
        public ModelFaceItem createFromParcel(Parcel in) {
            try {
                // Reads back the string written by writeToParcel.
                return new ModelFaceItem(new JSONObject(in.readString()));
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                // A malformed string yields an empty item, which has only default values, instead
                // of throwing.
                return new ModelFaceItem(new JSONObject());
            }
        }

        @Override
        public ModelFaceItem[] newArray(int size) { return new ModelFaceItem[size]; }
    };
}
