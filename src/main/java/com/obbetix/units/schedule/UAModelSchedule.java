/*
 * Parses the schedule unit's JSON and indexes its branch locations by name. The constructor builds
 * a ModBranchLocation for each entry of content.locations and keeps them in a static map. Both the
 * static getBranchLocation and the instance getBranchLocationNames read that map. Every
 * construction replaces the map, so lookups answer from the most recently built model.
 */
package com.obbetix.units.schedule;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;
import com.obbetix.motoport.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelSchedule extends UnitItem{
    public static final String PLANIT_TAG = "schedule";
    private static final String TAG = UAModelSchedule.class.getName();

    private static UAModelSchedule appointment;
    private static HashMap<String, ModBranchLocation> locationMap;
    private HashMap<String, ArrayList<String>> categories;
    private JSONObject json;
    private Context context;
    private String selectedCategory, selectedOption;
    private ArrayList<String> options;


    /**
     * this model is a representation of the scheduling unit.
     * @param context the context.
     * @param json the json object that holds the object's data.
     */
    public UAModelSchedule(Context context, String json) throws JSONException {
        this(context, new JSONObject(json));
    }

    private UAModelSchedule(Context context, JSONObject json){
        super(context, json.toString());
        // Each construction also resets ModBranchLocation's shared availability URL from the app
        // resources.
        ModBranchLocation.DAY_AVAILABILITY_URL = context.getString(R.string.schedule_availability_url);
        this.context = context;
        this.json = json;
        this.categories = new HashMap<>();
        locationMap = new HashMap<>();

        try {
            JSONArray locations = json.getJSONObject("content").getJSONArray("locations");
            for (int i = 0; i < locations.length(); i++){
                JSONObject locationObject = locations.getJSONObject(i);
                ModBranchLocation location = new ModBranchLocation(locationObject);
                // A repeated name overwrites the earlier entry, so only the last location with
                // that name stays.
                locationMap.put(locationObject.getString("name"), location);
            }
        } catch (JSONException e) {
            // A missing content or locations key, or a bad entry, is logged and ends the loop;
            // locations added before it stay in the map.
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Names come out in HashMap key order, not in the order of the JSON array.
     */
    public ArrayList<String> getBranchLocationNames(){
        ArrayList<String> names = new ArrayList<>();
        Set<String> locs = locationMap.keySet();
        names.addAll(locs);
        return names;
    }

    /**
     * gets the branch's location
     * @param locationName the name of the location
     * @return a ModBranchLocation object that represents a single location.
     */
    public static ModBranchLocation getBranchLocation(String locationName){
        // Returns null for a name that is not in the map.
        return locationMap.get(locationName);
    }

    public Set<String> getCategories(){
        Set<String> keyset = categories.keySet();
        return keyset;
    }

    public ArrayList<String> getOptions(){
        return options;
    }

}
