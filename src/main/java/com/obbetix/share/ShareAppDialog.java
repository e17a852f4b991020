/*
 * Builds a single-choice dialog listing the share methods that the features model enables and
 * reports the chosen one to a caller's Handler. The instance, builder and context are all static,
 * so init must run before show, and each init replaces the builder and the context used by the
 * canShareBy checks. Selections are mapped from item text back to codes: 0 email, 1 Facebook, 2
 * Twitter, -1 otherwise.
 */
package com.obbetix.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbetix.model.FeaturesModel;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;

public class ShareAppDialog {

	private static final String TAG = ShareAppDialog.class.getName();

	private static ShareAppDialog shareAppDialog;
	private static MaterialDialog.Builder dialog;
	private static Context mContext;

	private ShareAppDialog(Context context) {
		setContext(context);
	}

	public static ShareAppDialog init(Context context, final Handler handler) {
		// The context is set before the canShareBy checks below, since they read the static
		// mContext.
		if (shareAppDialog == null) {
			shareAppDialog = new ShareAppDialog(context);
		} else {
			shareAppDialog.setContext(context);
		}

		UAModel uaModel = UAModel.getInstance(context);
		final UALanguage lang = uaModel.getLanguage();

		final String emailText = lang
				.getString(UALanguage.UALang.images_alert_share_email);
		final String facebookText = lang
				.getString(UALanguage.UALang.images_alert_share_facebook);
		final String twitterText = lang
				.getString(UALanguage.UALang.images_alert_share_Twitter);

		int numberOfShareMethods = 0;

		if(canShareByFacebook()){
			numberOfShareMethods++;
		}

		if(canShareByTwitter()){
			numberOfShareMethods++;
		}

		if(canShareByEmail()){
			numberOfShareMethods++;
		}

		String[] shareMethods = new String[numberOfShareMethods];

		// Fills the array from the end, so the order is email, Facebook, Twitter. With all three
		// enabled, Twitter goes to index 2, Facebook to 1 and email to 0; with only email and
		// Twitter, email lands at 0 and Twitter at 1.
		if (canShareByTwitter()) {
			shareMethods[numberOfShareMethods - 1] = twitterText;
			numberOfShareMethods--;
		}
		if (canShareByFacebook()) {
			shareMethods[numberOfShareMethods - 1] = facebookText;
			numberOfShareMethods--;
		}
		if (canShareByEmail()) {
			shareMethods[numberOfShareMethods - 1] = emailText;
		}

		dialog = new MaterialDialog.Builder(context)
				.title(UAModel
						.getInstance(context)
						.getLanguage()
						.getString(UALanguage.UALang.images_alert_share_title))
				.items(shareMethods)
				.cancelable(true)
				.itemsCallbackSingleChoice(-1,
						new MaterialDialog.ListCallback() {
							@Override
							public void onSelection(MaterialDialog dialog,
												View view, int which, CharSequence text) {
								dialog.dismiss();
								Message msg = new Message();
								// Matching is by displayed text, so if two labels are equal the
								// earlier branch wins.
								if (text.equals(emailText)) {
									msg.arg1 = 0;
								} else if (text.equals(facebookText)) {
									msg.arg1 = 1;
								} else if (text.equals(twitterText)) {
									msg.arg1 = 2;
								} else {
									msg.arg1 = -1;
								}
								// dispatchMessage calls the handler directly on this thread rather
								// than queuing the message.
								handler.dispatchMessage(msg);
							}
						});
		return shareAppDialog;	
	}

	/**
	 * Returns false when either the features model or its share options are null.
	 */
	private static boolean canShareByEmail() {
		UAModel uaModel = UAModel.getInstance(mContext);
		FeaturesModel fModel = uaModel.getFeaturesModel();
		if (fModel != null) {
			FeaturesModel.ShareOptions shOps = fModel.getShareOptions();
			if (shOps != null) {
				return shOps.canShareEmail();
			}
			return false;
		}
		return false;
	}

	private static boolean canShareByTwitter() {
		UAModel uaModel = UAModel.getInstance(mContext);
		FeaturesModel fModel = uaModel.getFeaturesModel();
		if (fModel != null) {
			FeaturesModel.ShareOptions shOps = fModel.getShareOptions();
			if (shOps != null) {
				return shOps.canShareTwitter();
			}
			return false;
		}
		return false;
	}

	private static boolean canShareByFacebook() {
		UAModel uaModel = UAModel.getInstance(mContext);
		FeaturesModel fModel = uaModel.getFeaturesModel();
		if (fModel != null) {
			FeaturesModel.ShareOptions shOps = fModel.getShareOptions();
			if (shOps != null) {
				return shOps.canShareFacebook();
			}
			return false;
		}
		return false;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void show() {
		ShareAppDialog.dialog.show();
	}

}
