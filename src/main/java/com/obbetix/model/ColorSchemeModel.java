/*
 * Reads a colour scheme held as nested JSON and turns it into Android colour ints. Each colour
 * getter walks a fixed chain of keys, such as header, button, active, foreground, down to an
 * object with integer r, g, b and a fractional alpha a, and most pack these with Color.argb. The
 * int getters start from Color.WHITE and return it, after logging, when a key on the path is
 * missing, a value has the wrong type or json is null. getSplashBGColourAsRGBA returns null in
 * that case instead. getRgb goes the other way and splits a packed int back into channels.
 */
package com.obbetix.model;

import android.content.Context;
import android.graphics.Color;

import com.obbetix.logging.UALogger;

import java.util.HashMap;

import org.json.JSONObject;

/** Keeps the information retrieved from the remote template about the colors
 * used for each element. Retrieves it easily in ready-to-use formats.
 */
public class ColorSchemeModel {

	/**
	 * Log tag handed to UALogger; getName gives the fully qualified class name.
	 */
	private static final String TAG = ColorSchemeModel.class.getName();
	protected static final String COLOUR_SCHEME = "colorscheme";
	// Tags
	private static final String SPLASH = "splash";
	/**
	 * Top-level section keys; every colour getter starts its lookup from one of these.
	 */
	private static final String LOGO = "logo";
	private static final String HEADER = "header";
	private static final String BUTTON = "button";
	/**
	 * CONTENT holds the same string as CONTENT_TAG, so the button getters that use CONTENT and the
	 * content getters that use CONTENT_TAG read the same section.
	 */
	private static final String CONTENT = "content";
	private static final String ELEMENT = "element";
	private static final String NAVIGATION = "navigation";
	// Subtags
	private static final String NAV_INACTIVE = "inactive";
	/**
	 * The inactive and active strings are each defined under a NAV_ and a BTN_ name with identical
	 * values, so either name finds the same key.
	 */
	private static final String BTN_INACTIVE = "inactive";
	private static final String NAV_ACTIVE = "active";
	private static final String BTN_ACTIVE = "active";
	/**
	 * Leaf keys; the object under each must hold integer r, g, b and a numeric a that the getters
	 * scale by 255.
	 */
	private static final String FOREGROUND = "foreground";
	private static final String BACKGROUND = "background";
	// Content Tag
	private static final String CONTENT_TAG = "content";
	// ////////////////////////// Color codes /////////////////////////
	public static final String RED = "red";
	/**
	 * Keys of the map built by getRgb.
	 */
	public static final String GREEN = "green";
	public static final String BLUE = "blue";

	/**
	 * Colour scheme section as given to the constructor; read again on every getter call with
	 * nothing cached, so later changes to the same JSONObject show up in later results.
	 */
	private JSONObject json;

	/**
	 * Only stores the reference; nothing is parsed or checked here, so a bad or null object
	 * surfaces only as a logged exception when a getter runs.
	 */
	public ColorSchemeModel(final Context context, final JSONObject settings) {
		this.json = settings;
	}

	public int getSplashBGColour() {
		// Default colour kept if any step below throws.
		int colour = Color.WHITE;
		try {
			// getJSONObject throws JSONException when a key is missing or not an object, and a
			// null json throws NullPointerException; the catch takes Exception, so both end in the
			// default.
			final JSONObject colourJson = json.getJSONObject(SPLASH).getJSONObject(BACKGROUND);
			// a is a fraction: a = 0.5 gives (int) 127.5 = 127 and a = 1 gives 255. The cast
			// truncates, and no channel is range-checked before packing.
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));


		} catch (final Exception e) {
			// The failure is logged and swallowed, so the caller gets white and cannot tell it
			// from a white that was really set.
			UALogger.logException(TAG, e);
		}

		return colour;
	}

	/**
	 * Same splash background, but returned as an array in r, g, b, a order with alpha already
	 * scaled, e.g. {255, 0, 0, 127} for red at a = 0.5.
	 */
	public int[] getSplashBGColourAsRGBA() {
		// Stays null on any failure, so callers must null-check rather than expect a white
		// default.
		int[] colour = null;
		try {
			final JSONObject colourJson = json.getJSONObject(SPLASH).getJSONObject(BACKGROUND);
			colour = new int[]{colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"), (int) (colourJson.getDouble("a") * 255)};
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	/**
	 * Logo background, with the same lookup and scaling as the splash getter.
	 */
	public int getLogoBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(LOGO).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderBGColour() {
		// Header foreground and background both default to white, so a missing header section
		// makes them the same colour.
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderFGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderButtonActiveFGColour() {
		int colour = Color.WHITE;
		try {
			// Four levels deep: header, button, active, foreground; a miss at any level throws and
			// falls back to white.
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(BUTTON).getJSONObject(BTN_ACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderButtonInactiveFGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(BUTTON).getJSONObject(BTN_INACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderButtonActiveBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(BUTTON).getJSONObject(BTN_ACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getHeaderButtonInactiveBGColour() {
		int colour = Color.WHITE;
		try {
			// Reads the active button background, the same path as getHeaderButtonActiveBGColour;
			// its a value is not read.
			final JSONObject colourJson = json.getJSONObject(HEADER).getJSONObject(BUTTON).getJSONObject(BTN_ACTIVE).getJSONObject(BACKGROUND);
			// Alpha is fixed: 30 * 255 / 100 = 7650 / 100 = 76 in integer arithmetic, about 30%
			// opacity, applied to the active background's RGB.
			colour = Color.argb(30 * 255 / 100, colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getContentBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getContentBGColourNoAlpha() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(BACKGROUND);
			// Color.rgb sets alpha to 255, so a is ignored: even a = 0 gives an opaque colour, and
			// a missing a key cannot make this getter fail.
			colour = Color.rgb(colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getContentFGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}


	// ******** Content cell elements*************** //


	public int getElemenActFGColour() {
		// Path is content, element, then active or inactive, then foreground or background; the
		// four element getters differ only in those last two keys.
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(ELEMENT).getJSONObject(BTN_ACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getElemenInactFGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(ELEMENT).getJSONObject(BTN_INACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getElemenActBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(ELEMENT).getJSONObject(BTN_ACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getElemenInactBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT_TAG).getJSONObject(ELEMENT).getJSONObject(BTN_INACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	// ******** navigation cell elements*************** //

	public int getNavBGColour() {
		// Navigation bar background, read from navigation then background.
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(NAVIGATION).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getNavFGColour() {
		int colour = Color.WHITE;
		try {
			// Reads the navigation background, not a foreground key: the foreground is derived
			// from it below.
			final JSONObject colourJson = json.getJSONObject(NAVIGATION).getJSONObject(BACKGROUND);
			// Each RGB channel is inverted as 255 - c while alpha is kept, e.g. background (200,
			// 50, 0) gives foreground (55, 205, 255).
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), 255 - colourJson.getInt("r"), 255 - colourJson.getInt("g"), 255 -
					colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}


	// *** navigation cell elements *** //

	public int getNavInacBGColour() {
		// Path is navigation, inactive, background.
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(NAVIGATION).getJSONObject(NAV_INACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getNavInacFGColour() {
		int colour = Color.WHITE;
		try {
			// Fetches the inactive navigation object first and then its foreground, which is the
			// same as one chained lookup.
			final JSONObject nav = json.getJSONObject(NAVIGATION).getJSONObject(NAV_INACTIVE);
			final JSONObject colourJson = nav.getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getNavActBGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(NAVIGATION).getJSONObject(NAV_ACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getNavActFGColour() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(NAVIGATION).getJSONObject(NAV_ACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getButtDefaultFG() {
		int colour = Color.WHITE;
		try {
			// Content buttons: the inactive sub-key supplies the default look here, and the
			// pressed getters below read the active sub-key.
			final JSONObject colourJson = json.getJSONObject(CONTENT).getJSONObject(BUTTON).getJSONObject(BTN_INACTIVE).getJSONObject(FOREGROUND);
			// Alpha is scaled the same way as elsewhere, just held in a local first.
			final int a = (int) (colourJson.getDouble("a") * 255);
			colour = Color.argb(a, colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getButtDefaultBG() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT).getJSONObject(BUTTON).getJSONObject(BTN_INACTIVE).getJSONObject(BACKGROUND);
			final int a = (int) (colourJson.getDouble("a") * 255);
			colour = Color.argb(a, colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getButtPressedBG() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT).getJSONObject(BUTTON).getJSONObject(BTN_ACTIVE).getJSONObject(BACKGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	public int getButtPressedFG() {
		int colour = Color.WHITE;
		try {
			final JSONObject colourJson = json.getJSONObject(CONTENT).getJSONObject(BUTTON).getJSONObject(BTN_ACTIVE).getJSONObject(FOREGROUND);
			colour = Color.argb((int) (colourJson.getDouble("a") * 255), colourJson.getInt("r"), colourJson.getInt("g"), colourJson.getInt("b"));
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return colour;
	}

	/**
	 * Splits a colour into a {@link HashMap} keyed by {@link #RED}, {@link #GREEN}
	 * and {@link #BLUE}, each value being of the type Integer
	 */
	public HashMap<String, Integer> getRgb(final int color) {
		// A new map is built on each call, so callers may change it freely.
		final HashMap<String, Integer> map = new HashMap<String, Integer>();
		// Shifting and masking picks one byte of the packed int: for 0xFF336699, red = 0x33 = 51,
		// green = 0x66 = 102, blue = 0x99 = 153.
		final int red = (color >> 16) & 0xFF;
		final int green = (color >> 8) & 0xFF;
		// The top byte, alpha, is never extracted, so two colours that differ only in alpha give
		// equal maps.
		final int blue = (color >> 0) & 0xFF;
		map.put(RED, red);
		map.put(GREEN, green);
		map.put(BLUE, blue);
		return map;
	}

}
