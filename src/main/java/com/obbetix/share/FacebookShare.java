/*
 * Posts to Facebook through the SDK's feed dialog. Each public method packs title, caption,
 * description, link and picture values into a Bundle under the key constants and passes it to
 * share. share opens the dialog with the app key resolved at construction: the key from the keys
 * model, or the consumer key from the properties asset when that is null or empty. Dialog outcomes
 * map to the base class's success and failure alerts, or to a short cancellation snackbar.
 */
package com.obbetix.share;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nispok.snackbar.Snackbar;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ShareModel;
import com.obbetix.model.UALanguage;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare extends Share {

	public static final String DESCRIPTION = "description";
	public static final String CAPTION = "caption";
	public static final String NAME = "name";
	public static final String PICTURE = "picture";
	public static final String LINK = "link";
	private static final String TAG = FacebookShare.class.getName();

	private ShareModel.FacebookAppShare fModel;
	/**
	 * Shadows the language inherited from Share: shareCancelled reads this one, while postSuccess
	 * and postFailure in the base class read the inherited one.
	 */
	private UALanguage language;
	private String key, secret;

	public FacebookShare(Context context) {
		super(context);
		initFacebookShare();
	}

	private void initFacebookShare() {
		fModel = sModel.getFacebookAppShare();
		language = UALanguage.getInstance(context);
		key = kModel.getFacebookKey();
		if (key == null || key.isEmpty()) {
			key = getKey(FACEBOOK);
		}
		secret = getSecret(FACEBOOK);
		UALogger.log("FacebookShare.class", "key: " + key);
	}

	/**
	 * Uses the configured app-share values, including the icon as the picture, with no network
	 * check before opening the dialog.
	 */
	public void shareApp() {
		UALogger.log("FacebookShare.class", "shareApp() called!");
		Bundle params = new Bundle();
		params.putString(NAME, fModel.getTitle());
		params.putString(CAPTION, fModel.getCaption());
		params.putString(DESCRIPTION, fModel.getDescription());
		params.putString(LINK, fModel.getLink());
		params.putString(PICTURE, fModel.getIcon());
		share(params);
	}

	public void shareWithImageFromUrl(String title, String description,
			String caption, String imgURL, String link) {
		Bundle params = new Bundle();
		params.putString(NAME, title);
		params.putString(DESCRIPTION, description);
		params.putString(CAPTION, caption);
		params.putString(PICTURE, imgURL);
		params.putString(LINK, link);
		share(params);
	}

	public void shareWithImageFromFile(String title, String description,
									   String caption, String imgFileLocation, String link, String partitionUid) {
		if (!UANetwork.isAvailable(context)) {
			noNetwork();
		} else {
			boolean shareWithImage = imgFileLocation != null
					&& !imgFileLocation.isEmpty();
			// Without an image location the post carries only title, description, caption and
			// link.
			if (!shareWithImage) {
				Bundle params = new Bundle();
				params.putString(NAME, title);
				params.putString(DESCRIPTION, description);
				params.putString(CAPTION, caption);
				params.putString(LINK, link);
				share(params);
			}
		}
	}

	public void shareDemo(JSONObject data) {
		// Overwrites the key field, so this share and any later share on the same instance use
		// this value.
		key = "YOUR_FACEBOOK_APP_ID";
		Bundle params = new Bundle();
		// Fields are read in order; a missing one throws JSONException, which is logged, and share
		// still runs with the fields put before it.
		try {
			params.putString(NAME, data.getString(NAME));
			params.putString(CAPTION, data.getString(CAPTION));
			params.putString(DESCRIPTION, data.getString(DESCRIPTION));
			params.putString(LINK, data.getString(LINK));
			params.putString(PICTURE, data.getString(PICTURE));
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		share(params);
	}

	/**
	 * Checks title, description, image URL and link in that order and throws UAShareException for
	 * the first that is null or empty; caption is not checked.
	 */
	public void shareImage(String title, String description, String caption,
			String imgURL, String link) throws UAShareException {
		Bundle params = new Bundle();
		if (title != null && !title.isEmpty()) {
			if (description != null && !description.isEmpty()) {
				if (imgURL != null && !imgURL.isEmpty()) {
					if (link != null && !link.isEmpty()) {
						params.putString(NAME, title);
						params.putString(DESCRIPTION, description);
						params.putString(CAPTION, caption);
						params.putString(PICTURE, imgURL);
						params.putString(LINK, link);
						share(params);
					} else {
						throw new UAShareException(
								"Post link must not be null or empty!");
					}
				} else {
					throw new UAShareException(
							"Image URL must not be null or empty!");
				}
			} else {
				throw new UAShareException(
						"Description must not be null or empty!");
			}
		} else {
			throw new UAShareException("Name must not be null or empty!");
		}
	}

	private void share(Bundle params) {
		// A new Facebook object is built on each call from the current key, and the listener turns
		// the dialog result into user feedback.
		Facebook facebook = new Facebook(key);
		facebook.dialog(context, "feed", params,
				new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						UALogger.log("FacebookShare.class", "complete");
						// Success is only shown when the dialog returns a non-empty bundle; a null
						// or empty result is logged as complete and shows nothing.
						if (values != null) {
							if (values.size() > 0) {
								postSuccess();
								UALogger
										.log("FacebookShare.class",
												"post_id: "
														+ values.getString("post_id"));
							}
						}
					}

					@Override
					public void onFacebookError(FacebookError e) {
						postFailure();
						UALogger.log("FacebookShare.class",
								"facebook error: " + e.getMessage(),
								UALogger.ERROR);
						UALogger.logException(TAG, e);
					}

					@Override
					public void onError(DialogError e) {
						postFailure();
						UALogger.log("FacebookShare.class", "error: "
								+ e.getMessage(), UALogger.ERROR);
					}

					@Override
					public void onCancel() {
						UALogger.log("FacebookShare.class", "cancelled",
								UALogger.ERROR);
						shareCancelled();
					}
				});
	}

	private void shareCancelled() {
		UAMessage
				.showSnackbar(
						context,
						language.getString(UALanguage.UALang.general_alert_share_cancelled_text_label),
						Snackbar.SnackbarDuration.LENGTH_SHORT.getDuration());
	}
}
