/*
 * Wraps one filter's JSON, which holds a label, a key and an array of option values, and exposes
 * the options as FilterValue objects. getFilterValues rebuilds the option list on every call,
 * moving selected options to the front. selectedValueIndex indexes into that reordered list, and
 * getSelectedValue builds the list on first use before reading from it. Only the JSON is parceled,
 * so the chosen index goes back to 0 after unparceling.
 */
package com.obbetix.units.hexon;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelHexonFilter implements Parcelable {
	private static final String FILTER_LABEL_TAG = "label";
	public static final String FILTER_KEY_TAG = "key";
	private static final String KEY_ARRAY_TAG = "values";
	private int selectedValueIndex;

	private static final String TAG = UAModelHexonFilter.class.getName();
	private JSONObject json;
	private ArrayList<FilterValue> filterValues;
	
	/**
	 * Absent or null fields become null, and selected becomes false; a parse error is logged and
	 * leaves the later fields at their defaults.
	 */
	public class FilterValue{
		private static final String KEY_NAME_TAG = "key";
		private static final String KEY_LABEL_TAG = "label";
		private static final String KEY_SELECTED_TAG ="selected";
		private String keyLabel;
		private String keyName;
		private boolean selected;
		protected FilterValue(JSONObject json){
			try { 
				this.keyName = json.isNull(KEY_NAME_TAG) ? null : json.getString(KEY_NAME_TAG);
				this.keyLabel = json.isNull(KEY_LABEL_TAG) ? null : json.getString(KEY_LABEL_TAG);
				this.selected = json.isNull(KEY_SELECTED_TAG) ? false : json.getBoolean(KEY_SELECTED_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		protected String getValueKey(){
			return this.keyName;
		}
		protected String getValueLabel(){
			return this.keyLabel;
		}
		protected boolean isSelected(){
			return this.selected;
		}
	}
	public UAModelHexonFilter(JSONObject json){
		this.json = json; 
		this.selectedValueIndex = 0;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
		
	}
	protected String getFilterLabel(){
		String output = null;
		try {
			output =  this.json.getString(FILTER_LABEL_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return output;
	}
	protected String getFilterKey(){
		String output = null;
		try {
			output =  this.json.getString(FILTER_KEY_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return output;
	}
	
	/**
	 * Each selected value is put at index 0, so for A, B(selected), C, D(selected) the list grows
	 * as [A], [B,A], [B,A,C], [D,B,A,C]. This means the last selected value comes first.
	 */
	protected ArrayList<FilterValue> getFilterValues(){
		JSONArray keyArray;
		ArrayList<FilterValue> output = null;
		try {
			keyArray = this.json.getJSONArray(KEY_ARRAY_TAG);
			filterValues = new ArrayList<FilterValue>();
			for(int i = 0; i < keyArray.length();i++){
				FilterValue fv = new FilterValue(keyArray.getJSONObject(i));
				if(fv.isSelected()){
					filterValues.add(0,fv);
				}else{
					filterValues.add(fv);
				}
			}
			output = filterValues;
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return output;
	}
	protected void setSelectedValue(int i) {
		// The index is not checked here; it is used against the reordered list in
		// getSelectedValue.
		this.selectedValueIndex = i;	
	}
	protected FilterValue getSelectedValue() {
		// On first use this builds the list, so index 0 points to a selected value if there is
		// one.
		if(this.filterValues == null) this.getFilterValues();
		return filterValues.get(selectedValueIndex);
	}
	public static final Parcelable.Creator<UAModelHexonFilter> CREATOR = new Parcelable.Creator<UAModelHexonFilter>() {
        public UAModelHexonFilter createFromParcel(Parcel in) {
            return new UAModelHexonFilter(in);
        }

        public UAModelHexonFilter[] newArray(int size) {
            return new UAModelHexonFilter[size];
        }
    };
    // private constructor used by CREATOR
    private UAModelHexonFilter(Parcel in) {
    	String jsonString = in.readString();
		try {
			// If parsing fails, the error is logged, json stays null and selectedValueIndex keeps
			// its default of 0.
			this.json = new JSONObject(jsonString);
			this.selectedValueIndex = 0;
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}	
    }
    
	
}
