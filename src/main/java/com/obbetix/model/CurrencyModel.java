/*
 * Wraps the currency settings JSON and reads its symbol and code strings on each call, logging and
 * returning null when a key is missing.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a {@link CurrencyModel} with the store's curreny. Presents it in a easy way.
 */

public class CurrencyModel {
	private static final String TAG = CurrencyModel.class.getName();
	private static final String CURRENCY_CODE = "code";
	private static final String CURRENCY_SYMBOL = "symbol";
	public static final String CURRENCY = "currency";
	private JSONObject json;

	public CurrencyModel(final Context context, final JSONObject settings) {
		json = settings;
	}

	public String getCurrencySymbol() {
		// Null, not an empty string, is the failure value; only JSONException is caught, so a null
		// json would throw NullPointerException to the caller.
		String value = null;
		try {
			value = json.getString(CURRENCY_SYMBOL);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}

		return value;
	}

	public String getCurrencyCode() {
		String value = null;
		try {
			value = json.getString(CURRENCY_CODE);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return value;
	}

}
