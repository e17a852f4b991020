/*
 * Holds the keys JSON section and returns the Google and Facebook key strings from it, logging and
 * falling back to an empty string when a key is missing.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps track of the used keys in the remote template.
 * Parses this json for easy manipulation. */
public class KeysModel {

	private Context context;
	private JSONObject json;
	private static final String GOOGLE_TAG = "google";
	private static final String FACEBOOK_TAG = "facebook";
	public static final String KEYS_TAG = "keys";

	public KeysModel(final Context context, final JSONObject shareObject) {

		this.context = context;
		this.json = shareObject;
	}

	public String getGoogleKey() {
		// Empty string is the failure value, unlike CurrencyModel's null, so callers should test
		// for emptiness rather than null.
		String key = "";
		try {
			key = json.getString(GOOGLE_TAG);
		} catch (final JSONException e) {
			UALogger.logException("KeysModel.class", e);
		}
		return key;
	}

	public String getFacebookKey() {
		String key = "";
		try {
			key = json.getString(FACEBOOK_TAG);
		} catch (final JSONException e) {
			UALogger.logException("KeysModel.class", e);
		}
		return key;
	}
}
