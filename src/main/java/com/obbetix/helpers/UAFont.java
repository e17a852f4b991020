/*
 * Remembers a font file chosen from the app's assets/fonts folder and returns its asset path
 * later. saveFont stores the name in SecurePreferences only after the asset opens successfully.
 * getFontName reads the name back with the same preferences key and prefixes "fonts/", giving the
 * path that UAMessage passes to Typeface.createFromAsset.
 */
package com.obbetix.helpers;

import android.content.Context;
import android.content.res.AssetManager;

import com.obbetix.custom.SecurePreferences;
import com.obbetix.logging.UALogger;

import java.io.IOException;

public abstract class UAFont {
	
	/* ############ Tags ############ */
	public static final String UA_FONT_KEY = "UAFont:key";
	public static final String UA_FONT_TAG = "UAFont:tag";
	
	/* ############ TAG ############ */
	private static final String TAG = UAFont.class.getName();
	
	public static boolean saveFont(Context context, String fontFileName) {
		
		/* Assume unsuccessful */
		boolean success = false;
		
		// Null or empty names return false without touching the assets or preferences.
		if ( fontFileName != null && !fontFileName.isEmpty() ) {
			
			/* Setup asset manager */
			AssetManager assetManager = context.getResources().getAssets();
			
			try {
				// Opening the file is the existence check: a missing file throws IOException, so
				// nothing is saved and false is returned.
				assetManager.open("fonts/" + fontFileName);
				success = true;
				SecurePreferences settings = new SecurePreferences(context, UA_FONT_KEY, "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
				settings.put(UA_FONT_TAG, fontFileName);
			} catch (IOException e) {
				UALogger.logException(TAG, e, "No font asset found for '" + fontFileName + "'");
			}
		}
		
		return success;
	}
	
	public static String getFontName(Context context) {
		
		String fontName = null;
		
		SecurePreferences settings = new SecurePreferences(context, UA_FONT_KEY, "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
		// Returns null when no name was saved or the stored name is empty.
		if ( settings.getString(UA_FONT_TAG) != null && !settings.getString(UA_FONT_TAG).isEmpty() ) {
			try {
				fontName = "fonts/" + settings.getString(UA_FONT_TAG);
			} catch (Exception e) {
				UALogger.logException(TAG, e);
			}
		}
		
		return fontName;
	}

}
