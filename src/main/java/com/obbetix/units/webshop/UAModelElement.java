package com.obbetix.units.webshop;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element of the webshop catalog: a category or an item. It keeps its own
 * part of the catalog json, which the subclasses read (and the item managers write).
 */
public abstract class UAModelElement implements Parcelable {

	private static final String TAG = UAModelElement.class.getName();
	private static final String UID_TAG = "uid";

	/** The catalog json of this element */
	private JSONObject json;

	protected UAModelElement(JSONObject json) {
		this.json = json;
	}

	protected UAModelElement(Parcel in) {
		try {
			json = new JSONObject(in.readString());
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	protected JSONObject toJsonObject() {
		return json;
	}

	public String getUid() {
		String s = null;
		try {
			s = json.getString(UID_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	protected abstract boolean isType(String elementType);

	protected abstract String getType();

	public abstract String getName();

	/** @return the child elements, or null for an element without children */
	protected abstract ArrayList<UAModelElement> getNextRow();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}
}
