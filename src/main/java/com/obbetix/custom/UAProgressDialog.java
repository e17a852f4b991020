/*
 * Keeps one shared helper and one shared ProgressDialog in static fields, so every screen works
 * with the same pair. Either getInstance or the static init creates the helper once and then
 * points it at the caller's latest Context. Each init builds a new cancelable spinner dialog that
 * replaces the previous one. show and dismiss act only on whichever dialog was built most
 * recently, so an init call has to come before them, since progDialog starts out null.
 */
package com.obbetix.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

/**
 * Helps display a shared ProgressDialog
 */
public class UAProgressDialog {
	private static final String TAG = UAProgressDialog.class.getName();
	private Context context;
	private static UAProgressDialog uaProgressDialog;
	/**
	 * Shared across all callers; a new init overwrites it, so dismiss cannot reach a dialog built
	 * by an earlier init.
	 */
	private static ProgressDialog progDialog;

	private UAProgressDialog(Context context) {
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Reuses the single instance but swaps in the caller's Context, which later feeds the instance
	 * init and show's log line.
	 */
	public static UAProgressDialog getInstance(Context context) {
		if (uaProgressDialog == null) {
			uaProgressDialog = new UAProgressDialog(context);
		} else {
			uaProgressDialog.setContext(context);
		}
		return uaProgressDialog;
	}

	/**
	 * A null message falls back to a fixed literal here, while the static init uses the string
	 * resource instead.
	 */
	public void init(@Nullable String message) {
		progDialog = new ProgressDialog(uaProgressDialog.context);
		progDialog.setIndeterminate(false);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setCancelable(true);
		if (message != null) {
			progDialog.setMessage(message);
		} else {
			progDialog.setMessage("Loading...");
		}

	}

	public static UAProgressDialog init(final Context context, String message) {
		
		if (uaProgressDialog == null) {
			uaProgressDialog = new UAProgressDialog(context);
		} else {
			uaProgressDialog.setContext(context);
		}
		progDialog = new ProgressDialog(context);
		progDialog.setIndeterminate(false);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setCancelable(true);
		// The font is set on show because that is when the message TextView is looked up; any
		// failure, such as a missing asset, is logged and the text keeps its default typeface.
		progDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				try {
					TextView message = (TextView) ((ProgressDialog) dialog)
							.findViewById(android.R.id.message);

					Typeface tf = null;
					if (UAFont.getFontName(context) != null) {
						tf = Typeface.createFromAsset(context.getAssets(),
								UAFont.getFontName(context));
					} else {
						tf = Typeface.DEFAULT;
					}
					message.setTypeface(tf);
					
				} catch (Exception e) {
					UALogger.logException(TAG, e);
				}

			}
		});
	
		if (message != null) {
			progDialog.setMessage(message);
		} else {
			// Appends three dots to the localized loading string.
			progDialog.setMessage(context.getResources().getString(R.string.general_loading) + "...");
		}
		return uaProgressDialog;
	}

	public ProgressDialog show() {
		UALogger.log(TAG, "showing from: class: " + context.getClass().getName());
		progDialog.show();
		
		return progDialog;
	}

	public void dismiss() {
		progDialog.dismiss();
	}


}
