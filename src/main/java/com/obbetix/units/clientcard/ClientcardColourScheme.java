/*
 * Turns a colour scheme JSON into packed ARGB ints for the separator and for the card's background
 * and foreground. Each colour is an object with an alpha fraction a and integer r, g and b values.
 * Any missing key or parse error is logged, and the getter falls back to white.
 */
package com.obbetix.units.clientcard;

import android.graphics.Color;

import com.obbetix.logging.UALogger;

import org.json.JSONObject;

public class ClientcardColourScheme {
	private static final String TAG = ClientcardColourScheme.class.getName();
	private static final String CC_CS_SEPARATOR = "separator";
	private static final String CC_CS_CARD = "card";
	private static final String CC_CS_BACKGROUND = "background";
	private static final String CC_CS_FOREGROUND = "foreground";
	private static final String CC_CS_A = "a";
	private static final String CC_CS_R = "r";
	private static final String CC_CS_G = "g";
	private static final String CC_CS_B = "b";
	private JSONObject ccsJson;
	private JSONObject cc_card;

	public ClientcardColourScheme(String jsonString) {
		try {
			this.ccsJson = new JSONObject(jsonString);
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
	}

	public int getSeparatorColour(){
		int colour = Color.WHITE;
		try {
			colour = parseColour(ccsJson.getJSONObject(CC_CS_SEPARATOR));
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getCardBGColour() {
        int colour = Color.WHITE;
		try {
			// getCardJsonObj is called twice here, but after its first success it returns the
			// cached card object.
			if (getCardJsonObj() != null) {
				colour = parseColour(getCardJsonObj().getJSONObject(CC_CS_BACKGROUND));
			}
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getCardFGColour() {
        int colour = Color.WHITE;
		try {
			if (getCardJsonObj() != null) {
				colour = parseColour(getCardJsonObj().getJSONObject(CC_CS_FOREGROUND));
			}
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	/**
	 * Caches the card object on its first success and returns null after logging when it is
	 * missing, which the callers treat as white.
	 */
	private JSONObject getCardJsonObj() {
		JSONObject card = null;
		try {
			if (cc_card == null) {
				cc_card = ccsJson.getJSONObject(CC_CS_CARD);
			}
			card = cc_card;
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		return card;
	}

	private int parseColour(JSONObject e) {
		int colour = Color.WHITE;
		try {
			colour = getColour(
					e.getDouble(CC_CS_A),
					new int[]{
							e.getInt(CC_CS_R),
							e.getInt(CC_CS_G),
							e.getInt(CC_CS_B)
					});
		} catch (Exception ex) {
			UALogger.logException(TAG, ex);
		}
		return colour;
	}

	/**
	 * Alpha is a fraction scaled to 0-255 and truncated: a = 0.5 gives (int) 127.5 = 127, so
	 * {a:0.5,r:255,g:0,b:0} becomes argb(127, 255, 0, 0).
	 */
	private int getColour(double a, int rgb[]) {
		return Color.argb((int) (255.0 * a), rgb[0], rgb[1], rgb[2]);
	}
}
