package com.obbetix.units.face;

import android.content.Context;
import android.os.Parcel;

import com.obbetix.helpers.ServerLog;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face unit model. The "content" object maps each group header to an array of employee objects.
 */
public class UAModelFace extends UnitItem {

    /** Convenience Constants **/
    private static final String CONTENT_TAG = "content";

    /** Sorted map containing the faceItems **/
    SortedMap<String, List<ModelFaceItem>> faceMap;

    private static final String TAG = "FaceModel.class";

    /** Content JSON Container **/
    private JSONObject json;

    /**
     * A JSON parse failure is only logged; faceMap then stays null.
     */
    public UAModelFace(Context context, String jsonString) {
        super(context, jsonString);

        try {
            // Create json container
            this.json = new JSONObject(jsonString);

            // Fill faceItemMap
            getFaceMap(json);
        }
        catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * A Parcel must be read in the order it was written: the JSON string comes after whatever
     * super(in) consumes.
     */
    public UAModelFace(Parcel in) {
        super(in);

        try {
            this.json = new JSONObject(in.readString());
            getFaceMap(json);
        }
        catch(JSONException e){
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Creates a sorted map from the JSONObject, if it hasn't been created yet.
     * @param json The model's JSON object
     * @return The created map, or null if it already existed or there is no content.
     */
    public SortedMap<String, List<ModelFaceItem>> getFaceMap(JSONObject json) {
        JSONObject content = null;
        try {
            content = json.getJSONObject(CONTENT_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        // The map is built only once. Later calls, or a missing "content", return null rather than
        // the existing map.
        if (content != null && faceMap == null) {
            // Initialize the map
            faceMap = new TreeMap<String, List<ModelFaceItem>>();

            // Loop thru all items and place them in the map
            Iterator<String> iter = content.keys();
            while (iter.hasNext()) {
                // Obtain key
                String key = iter.next();

                try {
                    // Get the array from the faceItem
                    JSONArray contentItemArray = getJsonData().getJSONObject(CONTENT_TAG).getJSONArray(key);

                    // Read the face items, add them to the list
                    List<ModelFaceItem> fItemList = new ArrayList<>();
                    for (int i = 0; i < contentItemArray.length(); i++) {
                        JSONObject employee = contentItemArray.getJSONObject(i);
                        fItemList.add(new ModelFaceItem(employee));
                    }

                    // Add the list to the map
                    faceMap.put(key, fItemList);
                } catch (Exception e) {
                    UALogger.logException(TAG, e);
                    ServerLog.send(getContext(), TAG, "getFaceList()", "An exception occurs when trying to loop through the face list JSON object. Exception message: " + e.getMessage(), "error");
                }
            }

            return faceMap;
        }

        return null;
    }

    /**
     * Retrieves the face list of employees from this models json object.
     * @return This models employee list, or null.
     */
    public List<ModelFaceItem> getFaceAsList(){
        // Rebuilt from the JSON on every call. The order follows content.keys(), not the sorted
        // order of faceMap, so positions here can differ from group order.
        JSONObject content = null;
        try {
            content = getJsonData().getJSONObject(CONTENT_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        if(content != null){
            List<ModelFaceItem> list = new ArrayList<>();

            // Loop thru all items and place them in the list
            Iterator<String> iter = content.keys();
            while (iter.hasNext()) {
                // Obtain key
                String key = iter.next();

                try {
                    // Get the array from the faceItem
                    JSONArray contentItemArray = getJsonData().getJSONObject(CONTENT_TAG).getJSONArray(key);

                    // Read the face items, add them to the list
                    List<ModelFaceItem> fItemList = new ArrayList<>();
                    for (int i = 0; i < contentItemArray.length(); i++) {
                        JSONObject employee = contentItemArray.getJSONObject(i);
                        fItemList.add(new ModelFaceItem(employee));
                    }

                    // Add this group to the full list.
                    list.addAll(fItemList);
                } catch (Exception e) {
                    UALogger.logException(TAG, e);
                    ServerLog.send(getContext(), TAG, "getFaceAsList()", "An exception occurs when trying to loop through the face list JSON object. Exception message: " + e.getMessage(), "error");
                }
            }

            return list;
        }

        return null;
    }

    /**
     * Gets an faceItem on a particular position in the face list.
     * assumes the list hasn't been sorted alphabetically
     * @param pos Position in the face list
     * @return The face item, or null if there are no face items
     */
    public ModelFaceItem getFaceItemFromPosition(int pos){
        List<ModelFaceItem> faceItems = getFaceAsList();

        // pos must lie in [0, size); outside that range get throws IndexOutOfBoundsException.
        if(faceItems != null && faceItems.size() != 0)
            return faceItems.get(pos);

        return null;
    }

    /**
     * Gets the employee whose first and last name match the given value.
     * @param value First and last name separated by a space
     * @return The matching employee, or null
     */
    public ModelFaceItem getFaceItemFromValue(String value){
        ModelFaceItem item;

        if(faceMap == null)
            return null;

        Iterator<String> entries = faceMap.keySet().iterator();
        while(entries.hasNext()){
            String key = entries.next();

            // Get the array of employees for this group
            List<ModelFaceItem> listArray = faceMap.get(key);

            // If the listarray is not null and not empty
            if(listArray != null && listArray.size() > 0){
                for(ModelFaceItem employee : listArray){
                    // Check if the first and last name concattenated is the same as the given value
                    String valueToCheck = employee.getFirstname() + " " + employee.getLastname();

                    // Matches exactly and case-sensitively on "first last", without the
                    // preposition. With duplicate names, the first in sorted group order wins.
                    // value must not be null.
                    if(value.equals(valueToCheck))
                        // Return this item if true
                        return employee;
                }
            }
        }

        return null;
    }

    /**
     * Gets the employey group at the given location in the face list.
     * @param pos Position of the group you want.
     * @return a String array containing the employees for a head.
     */
    public String[] getGroupArrayFromPosition(int pos){
        // Requires faceMap to be built. It returns null when pos is past the last group or the
        // group is empty.
        int index = 0;

        Iterator<String> entries = faceMap.keySet().iterator();
        while(entries.hasNext()){
            String key = entries.next();

            if(index != pos){
                // Increment index
                index++;

                continue;
            }
            else{
                // Get the array of employees for this group
                List<ModelFaceItem> listArray = faceMap.get(key);
                String[] groupArray = null;

                // If the listarray is not null and not empty
                if(listArray != null && listArray.size() > 0){
                    // Create a new string array to store all the employee names
                    groupArray = new String[listArray.size()];

                    // Loop through all the items in the list
                    for(int i = 0; i < listArray.size(); i++){
                        groupArray[i] = listArray.get(i).getFirstname() + " " + listArray.get(i).getLastname();
                    }
                }

                // return the group
                return groupArray;
            }
        }

        // Group not found
        return null;
    }

    /**
     * @return True if this model has face items
     */
    public boolean hasFaceItems(){
        // Parses the whole content again on each call.
        List<ModelFaceItem> faceItems = getFaceAsList();

        return faceItems != null && faceItems.size() > 0;
    }

    /**
     * @return The amount of heads
     */
    public int getFaceGroupCount(){
        // Requires faceMap to have been built.
        return faceMap.size();
    }

    /**
     * Return the headers of the face content
     * @return String array with all the headers
     */
    public String[] getFaceTitles() {
        // String containing alls the headers
        String[] list = null;

        // With no groups this returns null, not an empty array.
        if(faceMap != null && faceMap.size() > 0) {
            // Initialize list
            list = new String[faceMap.size()];

            // Add the head for each section
            // key = The head
            // value = A list with items from this section
            int i = 0;
            Iterator<String> entries = faceMap.keySet().iterator();
            while(entries.hasNext()){
                String key = entries.next();
                list[i++] = key;
            }
        }

        // Return all the headers
        return list;
    }
}
