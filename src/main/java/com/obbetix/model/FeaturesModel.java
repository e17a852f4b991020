/*
 * Reads feature switches from a features JSON object. getShareOptions wraps the share sub-object
 * in an inner ShareOptions whose methods turn integer flags into booleans, with only the value 1
 * meaning enabled. A failed lookup is logged and yields a default: null for getShareOptions and
 * false for each flag.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.logging.UALogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses the features information so it's easily readable. */
public class FeaturesModel {

	protected static final String FEATURES_TAG = "features";
	private static String TAG = "FeaturesModel";
	private Context context;
	private JSONObject json;

	/**
	 * Protected constructor: only this package or subclasses can create the model.
	 */
	protected FeaturesModel(final Context context, final JSONObject featuresJsonObject) {
		this.json = featuresJsonObject;
	}

	public ShareOptions getShareOptions() {
		// Null when the share key is missing or not an object, so callers must check before
		// calling any flag method.
		ShareOptions share = null;
		try {
			share = new ShareOptions(json.getJSONObject(ShareOptions.SHARE_TAG));
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return share;
	}

	/**
	 * Inner, non-static class, so each instance is tied to an enclosing FeaturesModel.
	 */
	public class ShareOptions {
		protected static final String SHARE_TAG = "share";
		private static final String TAG = "FeaturesModel.ShareOptions";
		private static final String FACEBOOK_TAG = "facebook";
		private static final String EMAIL_TAG = "email";
		private static final String TWITTER_TAG = "twitter";
		private static final String SMS_TAG = "sms";
		private static final String INSTAGRAM_TAG = "instagram";
		private JSONObject json;

		protected ShareOptions(final JSONObject shareJson) {
			json = shareJson;
		}

		public boolean canShareFacebook() {
			boolean value = false;
			try {
				// Any integer other than 1, such as 0 or 2, gives false; a missing or non-numeric
				// value throws and also gives false, after logging.
				value = json.getInt(FACEBOOK_TAG) == 1 ? true : false;
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			return value;
		}

		public boolean canShareEmail() {
			boolean value = false;
			try {
				value = json.getInt(EMAIL_TAG) == 1 ? true : false;
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			return value;
		}

		public boolean canShareTwitter() {
			boolean value = false;
			try {
				value = json.getInt(TWITTER_TAG) == 1 ? true : false;
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			return value;
		}

		public boolean canShareSms() {
			boolean value = false;
			try {
				// Absence, JSON null and the literal string "null" are screened first, so those
				// cases give false without logging, unlike the Facebook, email and Twitter checks.
				if (json.has(SMS_TAG) && !json.isNull(SMS_TAG) && !json.get(SMS_TAG).equals("null")) {
					value = json.getInt(SMS_TAG) == 1 ? true : false;
				}
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			return value;
		}

		public boolean canShareInstagram() {
			boolean value = false;
			try {
				// Same screened check as SMS, for the Instagram flag.
				if (json.has(INSTAGRAM_TAG) && !json.isNull(INSTAGRAM_TAG) && !json.get(INSTAGRAM_TAG).equals("null")) {
					value = json.getInt(INSTAGRAM_TAG) == 1 ? true : false;
				}
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			return value;
		}
	}
}
