/*
 * Reads capture settings from a unit's JSON: a portrait watermark, a landscape watermark and a
 * message, all taken from its "content" object. The content object and each value are fetched on
 * first use and cached in fields, so later calls skip the lookup. The getters return null when a
 * key is missing, while the has methods report false and fill the same caches the getters use.
 */
package com.obbetix.units.capture;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UAModelCapture extends UnitItem {
    private static final String TAG = UAModelCapture.class.getName();

    private JSONObject json;
    private String watermark;
    private String landscapeWatermark;
    private String message;
    private String WATERMARK_TAG = "watermark";
    private String LANDSCAPE_WATERMARK_TAG = "watermark_landscape";
    private String MESSAGE_TAG = "message";
    private JSONObject content;

    /**
     * The parent receives the same text, and this class parses it again to keep its own object for
     * the content lookups.
     */
    public UAModelCapture(Context context, String unitJSON) {
        super(context, unitJSON);
        try {
            json = new JSONObject(unitJSON);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    private JSONObject getContent() {
        if (content == null) {
            try {
		        content = json.getJSONObject("content");
	        } catch (JSONException e) {
		        UALogger.logException(TAG, e);
		        return null;
	        }
        }
        return content;
    }

    public String getWatermark() {
        if (watermark == null) {
            try {
		        // A missing key throws, so the method returns null and the field stays null, and
		        // the next call tries the lookup again.
		        watermark = getContent().getString(WATERMARK_TAG);
	        } catch (JSONException e) {
		        UALogger.logException(TAG, e);
		        return null;
	        }
        }
        // Logs on every call, including calls answered from the cache.
        UALogger.log(TAG,"Portrait watermark: " + watermark);
        return watermark;
    }

    public String getLandscapeWatermark() {
        if (landscapeWatermark == null) {
            try {
	            landscapeWatermark = getContent().getString(LANDSCAPE_WATERMARK_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }
        return landscapeWatermark;
    }

	public boolean hasLandscape() {
		boolean hasLandscape = false;
		try {
			// A value cached here, even a blank one, is what getLandscapeWatermark later returns.
			if (landscapeWatermark == null) {
				landscapeWatermark = getContent().getString(LANDSCAPE_WATERMARK_TAG);
			}
			// The watermark counts as present only if its text is not blank, is not the word null
			// after trimming, and the key is not a JSON null. For example, content
			// {"watermark_landscape": "  "} gives false.
			if (landscapeWatermark != null
					&& !landscapeWatermark.trim().equals("")
					&& !landscapeWatermark.trim().equals("null")
					&& !getContent().isNull(LANDSCAPE_WATERMARK_TAG)) {
				hasLandscape = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasLandscape;
	}

	public boolean hasPortrait() {
		boolean hasPortrait = false;
		try {
			if (watermark == null) {
				watermark = getContent().getString(WATERMARK_TAG);
			}
			if (watermark != null
					&& !watermark.trim().equals("")
					&& !watermark.trim().equals("null")
					&& !getContent().isNull(WATERMARK_TAG)) {

				hasPortrait = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasPortrait;
	}

    public String getMessage() {
        if (message == null) {
            try {
                message = getContent().getString(MESSAGE_TAG);
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }
        return message;
    }

    public boolean hasMessage() {
        boolean hasMsg = false;
        try {
            if (message == null) {
                message = getContent().getString(MESSAGE_TAG);
            }
            // Unlike the watermark checks, this one rejects only blank text.
            if (message != null && !message.trim().equals("")) {
                hasMsg = true;
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return hasMsg;
    }
}
