/*
 * A webshop catalog category, read from its own slice of the catalog JSON. getNextRow turns the
 * entries of that slice's elements array into child categories or webshop items, so callers can
 * walk the catalog level by level. The Parcel constructor and CREATOR rebuild a category from the
 * JSON string that UAModelElement writes.
 */
package com.obbetix.units.webshop;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the webshop catalog, holding categories or items.
 */
public class UAModelCategory extends UAModelElement {

	protected static final String TYPE = "category";
	private static final String NAME_TAG = "name";
	private static final String THUMB_TAG = "thumb";
	private static final String TAG = UAModelCategory.class.getName();

	protected UAModelCategory(JSONObject json) {
		super(json);
	}

	private UAModelCategory(Parcel in) {
		super(in);
	}

	@Override
	protected boolean isType(String elementType) {
		return elementType.equals(TYPE);
	}

	@Override
	protected String getType() {
		return TYPE;
	}

	/**
	 * A missing name is logged and yields null.
	 */
	@Override
	public String getName() {
		String s = null;
		try {
			s = toJsonObject().getString(NAME_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	public String getThumb() {
		// Yields null when the thumb key is absent.
		return toJsonObject().optString(THUMB_TAG, null);
	}

	@Override
	protected ArrayList<UAModelElement> getNextRow() {
		ArrayList<UAModelElement> elements = new ArrayList<UAModelElement>();
		try {
			JSONArray children = toJsonObject().getJSONArray(CatalogDataHandler.ELEMENTS_TAG);
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.getJSONObject(i);
				// Children whose type is neither category nor the webshop item type are skipped. A
				// JSONException stops the loop, and the children built so far are returned.
				if (child.getString(CatalogDataHandler.TYPE_TAG).equals(TYPE)) {
					elements.add(new UAModelCategory(child));
				} else if (child.getString(CatalogDataHandler.TYPE_TAG).equals(UAModelWebshopItem.TYPE)) {
					elements.add(new UAModelWebshopItem(child));
				}
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return elements;
	}

	public static final Parcelable.Creator<UAModelCategory> CREATOR = new Parcelable.Creator<UAModelCategory>() {
		public UAModelCategory createFromParcel(Parcel in) {
			return new UAModelCategory(in);
		}

		public UAModelCategory[] newArray(int size) {
			return new UAModelCategory[size];
		}
	};
}
