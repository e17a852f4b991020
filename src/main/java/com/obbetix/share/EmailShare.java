/*
 * Shares by email through an ACTION_SEND intent: the app itself with the configured subject and
 * message plus a downloaded icon, an image fetched from a given URL, or a local file. The URL
 * paths create a Handler for the ImageDownloader result. A message with arg1 of -1 counts as a
 * failed download and is retried while the retry counter allows; any other message is expected to
 * carry the File in obj. Downloaded files go into the base class's disposal bin.
 */
package com.obbetix.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.obbetix.downloaders.ImageDownloader;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ShareModel;
import com.obbetix.model.UALanguage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class EmailShare extends Share {

	private static final int MAX_SHARE_RETRY = 3;
	private static final String TAG = EmailShare.class.getName();

	private Context context;
	private Handler handler;
	/**
	 * Shared by both URL paths: each resets it to 1 and getShareImage increments it before every
	 * download, so when a handler reads it, it is one more than the number of attempts made.
	 */
	private int retry = 1;
	private ShareModel.EmailAppShare eModel;

	public EmailShare(Context context) {
		super(context);
		this.context = context;
		initEmailShare();
	}

	private void initEmailShare() {
		eModel = sModel.getEmailAppShare();
	}

	public void shareApp() {
		retry = 1;
		if (!UANetwork.isAvailable(context)) {
			noNetwork();
		} else {
			final String imgUrl = uaModel.getResourcesModel().getIconUrl();
			// Stored in the field before the first download because retries pass the field, not a
			// local, to getShareImage.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == -1) {
						// With retry at 2 after the first download, failures arrive at 2, 3 and 4:
						// the first two retry, and 4 exceeds MAX_SHARE_RETRY and shows the
						// snackbar, giving three downloads in all.
						if (retry <= MAX_SHARE_RETRY) {
							getShareImage(handler, imgUrl);
						} else {
							SnackbarManager.show(Snackbar
									.with(EmailShare.this.context)
									.text(language
											.getString(UALanguage.UALang.general_alert_share_failure_text_label))
									.textColor(csModel.getHeaderFGColour())
									.color(csModel.getHeaderBGColour())
									.duration(
											Snackbar.SnackbarDuration.LENGTH_LONG),
									(Activity) EmailShare.this.context);
						}
					} else {
						File file = (File) msg.obj;
						if (file != null
								&& !file.getAbsolutePath().isEmpty()){
							addImageForDisposal(file.getAbsolutePath());
						}
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/html");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								eModel.getSubject());
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								Html.fromHtml(removeImgTags(eModel.getMessage())));
						emailIntent.putExtra(
								android.content.Intent.EXTRA_STREAM,
								Uri.parse("file://"
										+ file.getAbsolutePath()));
						context.startActivity(emailIntent);
					}
				}
			};
			getShareImage(handler, imgUrl);
		}
	}

	public void getShareImage(Handler handler, String imageURL) {
		retry++;
		new ImageDownloader(context, handler).execute(imageURL);
	}

	public void shareFromUrl(final String imageResourceUrl, final String type,
			final String subject, final String bp, final String destination) {
		retry = 1;
		if (!UANetwork.isAvailable(context)) {
			noNetwork();
		} else {
			if (imageResourceUrl == null || imageResourceUrl.isEmpty()) {
				return;
			}
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == -1) {
						// Uses a strict comparison, so here the first failure (retry 2) retries
						// and the second (retry 3) gives up, giving two downloads in all.
						if (retry < MAX_SHARE_RETRY) {
							getShareImage(handler, imageResourceUrl);
						} else {
							SnackbarManager.show(Snackbar
									.with(EmailShare.this.context)
									.text(language
											.getString(UALanguage.UALang.general_alert_share_failure_text_label))
									.textColor(csModel.getHeaderFGColour())
									.color(csModel.getHeaderBGColour())
									.duration(
											Snackbar.SnackbarDuration.LENGTH_LONG),
									(Activity) EmailShare.this.context);
						}
					} else {
						File file = (File) msg.obj;
						if (file != null
								&& !file.getAbsolutePath().isEmpty()){
							addImageForDisposal(file.getAbsolutePath());
						}
						// Only a non-null file is shared; a missing file found later in
						// shareFromFile is logged, not shown to the user.
						if (file != null) {
							try {
								shareFromFile(file, type, subject, bp,
										destination);
							} catch (FileNotFoundException e) {
								UALogger.log(EmailShare.class.getName(),
										"File not found when sharing file via email",
										UALogger.ERROR);
								UALogger.logException(TAG, e);
							}
						}
					}
				}
			};
			getShareImage(handler, imageResourceUrl);
		}
	}

	/**
	 * Fills only the extras whose arguments are non-null. A non-null file that does not exist
	 * throws FileNotFoundException before anything starts. When no installed activity resolves the
	 * intent, an alert is shown instead.
	 */
	public void shareFromFile(File file, String type, String subject,
			String bp, String destination) throws FileNotFoundException {
		if (!UANetwork.isAvailable(context)) {
			noNetwork();
		} else {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType(type);
			if (file != null) {
				if (!file.exists()) {
					UALogger.log(EmailShare.class.getName(),
							"File is null when sharing file via email.",
							UALogger.ERROR);
					throw new FileNotFoundException(
							"Tried to share a file via email, which does not exist!");
				}
				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://"
								+ file.getAbsolutePath()));
			}
			if (subject != null) {
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject);
			}
			if (destination != null) {
				emailIntent.putExtra(Intent.EXTRA_EMAIL, destination);
			}
			if (bp != null) {
				emailIntent
						.putExtra(android.content.Intent.EXTRA_TEXT,
								Html.fromHtml(bp));
			}
			List<ResolveInfo> list = context.getPackageManager()
					.queryIntentActivities(emailIntent, 0);
			if (list.size() > 0) {
				context.startActivity(emailIntent);
			} else {
				UAMessage.showAlert(
						context,
						language.getString(UALanguage.UALang.general_alert_share_failure_title_label),
						language.getString(UALanguage.UALang.general_alert_share_failure_text_label),
						language.getString(UALanguage.UALang.general_alert_share_failure_ok_label),
						null);
			}
		}
	}

	/**
	 * Cuts each tag from "<img" through the next '>' and recurses on the result until no "<img"
	 * remains. For example, "a<img src=x>b" has the tag at index 1 and '>' at 11, so it keeps "a"
	 * plus the text from index 12 and returns "ab".
	 */
	private String removeImgTags(String html) {
		String toReturn = html;
		if (html.contains("<img")) {
			int indexImgTag = html.indexOf("<img");
			int indexClose = indexImgTag;
			while (html.charAt(indexClose) != '>') {
				indexClose++;
			}
			indexClose++;
			toReturn = html.substring(0, indexImgTag)
					+ html.substring(indexClose);
			toReturn = removeImgTags(toReturn);
		}
		return toReturn;
	}
}
