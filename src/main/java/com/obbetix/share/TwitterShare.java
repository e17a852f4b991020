/*
 * Builds an ACTION_SEND intent aimed at the Twitter app, carrying the image as a file stream or
 * plain text. When no activity answers that intent, it is replaced by a view intent on the web
 * tweet page carrying only the encoded message. Sharing an image by url first checks the network,
 * then downloads through ImageDownloader and shares from its handler callback, registering the
 * downloaded file for disposal. shareApp and shareDemo only build the message from the share model
 * or from JSON and pass it on.
 */
package com.obbetix.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obbetix.downloaders.ImageDownloader;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ShareModel;

import org.json.JSONObject;

import java.io.File;

/**
 * Shares a tweet through the Twitter app (with image), or through the twitter.com web intent (text only)
 * when the app is not installed.
 */
public class TwitterShare extends Share {

	public static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
	private static final String TAG = TwitterShare.class.getName();

	private ShareModel.TwitterAppShare tModel;

	public TwitterShare(Context context) {
		super(context);
		// The Twitter part of the share model is read once here; shareApp joins its message and
		// link with a space.
		tModel = sModel.getTwitterAppShare();
	}

	public void shareApp() {
		share(tModel.getMessage() + " " + tModel.getLink(), null);
	}

	public void shareWithImageFromFile(String message, File image) {
		share(message, image);
	}

	/**
	 * Downloads the image first; if that fails the text is shared alone.
	 */
	public void shareWithImageFromUrl(final String message, String imageUrl) {
		if (!UANetwork.isAvailable(context)) {
			noNetwork();
		} else if (imageUrl == null || imageUrl.isEmpty()) {
			share(message, null);
		} else {
			new ImageDownloader(context, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// arg1 of 1 marks a successful download with the File in obj; any other value
					// shares the text without an image.
					File file = msg.arg1 == 1 ? (File) msg.obj : null;
					if (file != null) {
						addImageForDisposal(file.getAbsolutePath());
					}
					share(message, file);
					return true;
				}
			})).execute(imageUrl);
		}
	}

	/**
	 * @param data {"twitter_msg": text, "twitter_image": image url}
	 */
	public void shareDemo(JSONObject data) {
		// optString returns empty text rather than null for a missing key, and an empty image url
		// takes the text-only branch.
		shareWithImageFromUrl(data.optString("twitter_msg"), data.optString("twitter_image"));
	}

	private void share(String message, File image) {
		Intent tweet = new Intent(Intent.ACTION_SEND);
		tweet.setPackage(TWITTER_PACKAGE);
		tweet.putExtra(Intent.EXTRA_TEXT, message);
		if (image != null) {
			tweet.setType("image/*");
			tweet.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			tweet.setType("text/plain");
		}
		// Asking the package manager first avoids starting an intent nothing can handle; the web
		// fallback carries only the text, so any image is dropped.
		if (context.getPackageManager().queryIntentActivities(tweet, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			UALogger.log(TAG, "Twitter app not installed, using the web intent");
			// Uri.encode percent-escapes the message, so spaces and symbols survive in the query.
			tweet = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + Uri.encode(message)));
		}
		context.startActivity(tweet);
	}
}
