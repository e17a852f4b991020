/*
 * Represents one screen unit read from a JSON object with position, uid, type, name and icon keys.
 * The raw JSON string is kept so content can be re-read on demand, and it is the only thing
 * written to a Parcel. The JSON and Parcel constructors both parse it; the icon/name constructor
 * builds an entry with no JSON at all. Protected helpers let subclasses check optional properties
 * through the shared static context.
 */
package com.obbetix.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UnitItem class. This class is used when the app receives
 * config data from the server, to set the elements to display on the screen.
 *
 */
public class UnitItem implements Parcelable {

    public static final String MODEL_BUNDLE_TAG     = "unit_model";
    protected static final String UID_TAG           = "uid";
    protected static final String UNIT_TYPE_TAG     = "type";
    protected static final String UNIT_NAME_TAG     = "name";
    protected static final String ICON_TAG          = "icon";
    protected static final String CONTENT_TAG       = "content";
    protected static final String POSITION_TAG      = "position";

    private static final String TAG = UnitItem.class.getName();

    private String name, icon, type, uid;
    private int position = 0;
    private String jsonString;
    /**
     * Static, so each JSON or icon/name construction overwrites it and all items share the context
     * set last; the Parcel constructor leaves it unchanged.
     */
    protected static Context context;

    public UnitItem(Context context, String jSonData) {
        UnitItem.context = context;
        parseJsonString(jSonData);
    }

    /**
     * Uses -1 and empty strings; because jsonString is empty, getJsonData and getJsonContentObject
     * return null for such items.
     */
    public UnitItem(Context context, String icon, String name) {
        UnitItem.context = context;
        this.name = name;
        this.icon = icon;
        this.type = "";
        this.position = -1;
        this.uid = "";
        this.jsonString = "";
    }

    /**
     * Only the JSON string is restored, so a position changed through setPosition reverts to the
     * JSON value after unparcelling.
     */
    public UnitItem(Parcel in) {
        jsonString = in.readString();
        parseJsonString(jsonString);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    /**
     * Fields are read in order and the first JSONException stops parsing. Example: with "type"
     * missing, position and uid are set while type, name and icon stay null. A missing position
     * leaves position at its earlier value.
     */
    private void parseJsonString(String jSonData) {
        this.jsonString = jSonData;
        try {
            JSONObject json = new JSONObject(jSonData);
            this.position = json.getInt(POSITION_TAG);
            this.uid = json.getString(UID_TAG);
            this.type = json.getString(UNIT_TYPE_TAG);
            this.name = json.getString(UNIT_NAME_TAG);
            this.icon = json.getString(ICON_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Parses jsonString again on each call and returns a new object, or null when the string is
     * not valid JSON.
     */
    public JSONObject getJsonData() {
        JSONObject jData = null;
        try {
            jData = new JSONObject(jsonString);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return jData;
    }
    /**
     * Null when the content key is missing or its value is not an object.
     */
    public JSONObject getJsonContentObject() {
        JSONObject jData = null;
        try {
            jData = new JSONObject(jsonString).getJSONObject(CONTENT_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return jData;
    }

    protected Context getContext() {
        return context;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUid() {
        return uid;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UnitItem> CREATOR =
            new Parcelable.Creator<UnitItem>() {
        public UnitItem createFromParcel(Parcel in) {
            return new UnitItem(in);
        }

        public UnitItem[] newArray(int size) {
            return new UnitItem[size];
        }
    };

    /**
     * True only when the key exists, its value is neither JSON null nor the string "null", and it
     * is a non-empty array (array true) or can be read as an object (array false). A value of the
     * wrong type is logged and gives false.
     */
    protected boolean jsonObjectHasData (JSONObject jSonObject,
            String tagName, boolean array) {

        boolean hasProperty = false;
        if (jSonObject != null) {
            if (jSonObject.has(tagName)) {
                // Check for property to not be null and have a non-empty
                // json object / array
                try {
                    if (!jSonObject.isNull(tagName) &&
                            !jSonObject.get(tagName).equals("null")) {

                        if (array) {
                            hasProperty = jSonObject.getJSONArray(tagName).length() != 0;
                        } else {
                            hasProperty = jSonObject.getJSONObject(tagName) != JSONObject.NULL;
                        }
                    }
                } catch (JSONException e) {
                    UALogger.logException(TAG + " --> jsonObjectHasData", e);
                }
            }
        } else {
            hasProperty = false;
        }

        return hasProperty;
    }

    /**
     * True when the key exists and its value is neither JSON null nor the string "null"; any other
     * value counts as valid, including empty strings and zero.
     */
    protected boolean jsonPropertyIsValid(JSONObject jData, String sTag) {
        boolean hasValidProperty = false;

        if (jData != null) {
            if (jData.has(sTag)) {
                // check whether value is not null
                try {
                    if (jData.get(sTag).equals("null")) { 
                        return hasValidProperty; 
                    }
                    if (jData.get(sTag) == null) { 
                        return hasValidProperty;
                    }
                    if (jData.isNull(sTag)) { 
                        return hasValidProperty; 
                    }
                } catch (JSONException e) {
                    UALogger.logException(TAG, e);
                }
                hasValidProperty = true;
            }
        }
        return hasValidProperty;
    }
}
