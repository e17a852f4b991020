/*
 * Wraps one deal's JSON object and reads each field on demand. Every getter catches a missing or
 * mistyped key, logs it and returns a fallback: -1 for numbers, null for strings, false for
 * booleans. The object passes between Android components as a Parcel holding only the JSON text,
 * which the Parcel constructor re-parses through CREATOR. purchase() writes a purchased flag into
 * the same JSON before notifying the listener, so hasBeenPurchased() and any parcelled copy both
 * see it.
 */
package com.obbetix.units.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UAModelDealItem implements Parcelable {

	public static final String DEAL_BUNDLE_CONSTANT = "dealItem";

	private static final String DEAL_TYPE_DEAL = "deal";
	private static final String DEAL_TYPE_EVENT = "event";

	private static final String DEAL_ID_TAG = "id";
	private static final String DEAL_UID_TAG = "uid";
	private static final String DEAL_EXPIRATION_TAG = "expiration";
	private static final String DEAL_IMAGE_TAG = "image";
	private static final String DEAL_IMAGE_PORT_TAG = "portrait";
	private static final String DEAL_IMAGE_LAND_TAG = "landscape";
	private static final String DEAL_NAME_TAG = "name";
	private static final String DEAL_DESCRIPTION_TAG = "description";
	private static final String DEAL_INSTRUCTIONS_TAG = "instructions";
	private static final String DEAL_DISCLAIMER_TAG = "disclaimer";
	private static final String DEAL_TYPE_TAG = "type";
	private static final String DEAL_START_TAG = "start";
	private static final String DEAL_END_TAG = "end";
	private static final String DEAL_PRICE_TAG = "price";
	private static final String DEAL_CREDITS_TAG = "credits";

	private static final String PURCHASE_TAG = "purchased";

	private static final String TAG = UAModelDealItem.class.getName();

	private JSONObject json;
	private DealPurchaseListener listener;

	private String type = null;

	/**
	 * Reads back the single string that writeToParcel wrote; the two must stay in the same order
	 * and count. A parse failure is only logged, and json is left unset.
	 */
	private UAModelDealItem(final Parcel in) {
		final String jsonString = in.readString();
		try {
			json = new JSONObject(jsonString);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * Keeps the caller's JSONObject by reference, so the purchased flag set by purchase() also
	 * appears in that object.
	 */
	protected UAModelDealItem(final JSONObject deal) throws JSONException {
		json = deal;
	}

	public void setOnDealPurchaseListener(final DealPurchaseListener dealPurchaseListener) {
		listener = dealPurchaseListener;
	}

	/**
	 * -1 stands for an id that is absent or not readable as an int.
	 */
	public int getId() {
		int id = -1;
		try {
			id = json.getInt(DEAL_ID_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return id;
	}

	public String getUid() {
		String uid = null;
		try {
			uid = json.getString(DEAL_UID_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return uid;
	}

	/**
	 * The start, end and expiration getters share one pattern: -1 when the key is absent or not
	 * numeric, with each failure logged on every call.
	 */
	public long getStart() {
		long start = -1;
		try {
			start = json.getLong(DEAL_START_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return start;
	}

	public long getEnd() {
		long end = -1;
		try {
			end = json.getLong(DEAL_END_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return end;
	}

	public long getExpiration() {
		long expiration = -1;
		try {
			expiration = json.getLong(DEAL_EXPIRATION_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return expiration;
	}

	/**
	 * The image URLs sit in a nested "image" object; if that object or the inner key is missing,
	 * the result is null.
	 */
	public String getImagePort() {
		String imagePortrait = null;
		try {
			imagePortrait = json.getJSONObject(DEAL_IMAGE_TAG).getString(DEAL_IMAGE_PORT_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return imagePortrait;
	}

	public String getImageLand() {
		String imageLand = null;
		try {
			imageLand = json.getJSONObject(DEAL_IMAGE_TAG).getString(DEAL_IMAGE_LAND_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return imageLand;
	}

	public String getName() {
		String name = null;
		try {
			name = json.getString(DEAL_NAME_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return name;
	}

	public String getDescription() {
		String description = null;
		try {
			description = json.getString(DEAL_DESCRIPTION_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return description;
	}

	public String getInstructions() {
		String instructions = null;
		try {
			instructions = json.getString(DEAL_INSTRUCTIONS_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return instructions;
	}

	public String getDisclaimer() {
		String disclaimer = null;
		try {
			disclaimer = json.getString(DEAL_DISCLAIMER_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return disclaimer;
	}

	/**
	 * -1 marks a missing price, so a caller cannot tell it apart from a stored price of -1.
	 */
	public double getPrice() {
		double price = -1;
		try {
			price = json.getDouble(DEAL_PRICE_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return price;
	}

	/**
	 * Reads "type" once and caches it. If the key is missing, "deal" is cached, so this call and
	 * every later call return false without logging again. For example, {"type":"event"} gives
	 * true, and {"type":"deal"} or no type gives false.
	 */
	public boolean isEvent() {
		if (type == null) {
			try {
				type = json.getString(DEAL_TYPE_TAG);
			} catch (final JSONException e) {
				type = DEAL_TYPE_DEAL;
				UALogger.logException(TAG, e);
				return false;
			}
		}
		return type.equals(DEAL_TYPE_EVENT);
	}

	public int getCredits() {
		int credits = -1;
		try {
			credits = json.getInt(DEAL_CREDITS_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return credits;
	}

	public void purchase() {
		try {
			// The flag is set before the listener runs, so the listener already sees
			// hasBeenPurchased() return true.
			json.put(PURCHASE_TAG, true);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		if (listener != null) {
			listener.purchased(this);
		}
	}

	/**
	 * A deal never passed through purchase() has no flag, so this logs and returns false on each
	 * call.
	 */
	public boolean hasBeenPurchased() {
		boolean purchased = false;
		try {
			purchased = json.getBoolean(PURCHASE_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return purchased;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Only the JSON travels, including the purchased flag; the listener and the cached type
		// are not written, so a rebuilt copy starts with neither.
		dest.writeString(json.toString());
	}

	public static final Creator<UAModelDealItem> CREATOR = new Creator<UAModelDealItem>() {
		@Override
		public UAModelDealItem createFromParcel(final Parcel in) {
			return new UAModelDealItem(in);
		}

		@Override
		public UAModelDealItem[] newArray(final int size) {
			return new UAModelDealItem[size];
		}
	};
}
