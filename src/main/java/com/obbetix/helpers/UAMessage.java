/*
 * Shows the app's alert dialogs and snackbars. Both showAlert variants build a CustomDialog in the
 * saved UAFont typeface, or the default typeface when none is saved. They report the tapped button
 * to an optional Handler through a Message whose arg1 is 1 for confirm and -1 for cancel. The
 * snackbar methods replace a non-positive duration with the library's long duration and show the
 * bar on the context, which must be an Activity. showSnackbar takes its colours from the UAModel
 * colour scheme, while showErrorSnackbar uses white text on red.
 */
package com.obbetix.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;

import uk.me.lewisdeane.ldialogs.BaseDialog;
import uk.me.lewisdeane.ldialogs.CustomDialog;

public abstract class UAMessage {
	
	private static final String TAG = UAMessage.class.getName();
	
	/**
	 * Used to show alert
	 * @param context
	 * @param title Title of alert
	 * @param text Alert text
	 * @param buttonText Text display on button
	 */
	public static CustomDialog showAlert(Context context, String title, String text, String buttonText, final Handler handler) {
		
		/* Get font */
		Typeface font;
		if ( UAFont.getFontName(context) != null ) {
			font = Typeface.createFromAsset(context.getAssets(), UAFont.getFontName(context));
		} else {
			font = Typeface.DEFAULT;
		}
		
		/* Pre building dialog */
		CustomDialog.Builder builder = new CustomDialog.Builder(context, title, buttonText);
		builder.content(text);
		builder.darkTheme(false);
		builder.typeface(font);
		builder.titleAlignment(BaseDialog.Alignment.LEFT);
		builder.titleColor(Color.BLACK);
		builder.contentColor(Color.GRAY);
		builder.positiveColor(Color.parseColor("#004000"));
		builder.rightToLeft(false);
		// Declared final so the click listener can dismiss it; it is returned already shown, so
		// the caller can dismiss it too.
		final CustomDialog customDialog = builder.build();
		
		/* Message handler */
		final Message msg = new Message();
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
				msg.arg1 = 1;
				// A null handler is allowed, as the no-network alert passes; the dialog then only
				// closes.
				if ( handler != null ) {
					handler.dispatchMessage(msg);
				}
			}
			@Override
			public void onCancelClick() {
				customDialog.dismiss();
				msg.arg1 = -1;
				if ( handler != null ) {
					handler.dispatchMessage(msg);
				}
			}
		});
		customDialog.show();
		
		return customDialog;
	}
	
	/**
	 * Show alert with two buttons to choose from
	 * @param context
	 * @param title
	 * @param text
	 * @param positiveButtonText
	 * @param negativeButtonText
	 * @param handler
	 */
	public static void showAlert(Context context, String title, String text, String positiveButtonText, String negativeButtonText, final Handler handler) {
		
		/* Get font */
		Typeface font;
		if ( UAFont.getFontName(context) != null ) {
			font = Typeface.createFromAsset(context.getAssets(), UAFont.getFontName(context));
		} else {
			font = Typeface.DEFAULT;
		}
		
		/* Message handler */
		final Message msg = new Message();
		
		/* Pre building dialog */
		CustomDialog.Builder builder = new CustomDialog.Builder(context, title, positiveButtonText);
		builder.content(text);
		builder.darkTheme(false);
		// The second button gets its own colour here, while confirm keeps the same positive colour
		// as the one-button alert.
		builder.negativeText(negativeButtonText);
		builder.negativeColor(Color.parseColor("#ff0000"));
		builder.typeface(font);
		builder.titleAlignment(BaseDialog.Alignment.LEFT);
		builder.titleColor(Color.BLACK);
		builder.contentColor(Color.GRAY);
		builder.positiveColor(Color.parseColor("#004000"));
		builder.rightToLeft(false);
		final CustomDialog customDialog = builder.build();
		
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
				msg.arg1 = 1;
				if ( handler != null ) {
					handler.dispatchMessage(msg);
				}
			}
			@Override
			public void onCancelClick() {
				customDialog.dismiss();
				msg.arg1 = -1;
				if ( handler != null ) {
					handler.dispatchMessage(msg);
				}
			}
		});
		customDialog.show();
	}
	
	/**
	 * Shows a simple snackbar
	 * @param context
	 * @param msg
	 */
	public static void showSnackbar(Context context, String msg, long duration) {
		
		// For example, a duration of 0 or -500 is logged and replaced with LENGTH_LONG's duration
		// before the bar is built.
		if ( duration <= 0 ) {
			UALogger.log(TAG, "Snackbar length must be greater than 0, re-setting to '" + Snackbar.SnackbarDuration.LENGTH_LONG.getDuration() + "'!");
			duration = Snackbar.SnackbarDuration.LENGTH_LONG.getDuration();
		}
		
		/* Get colour scheme */
		ColorSchemeModel colorSchemeModel = UAModel.getInstance(context).getColorSchemeModel();
		
		Snackbar snackBar = Snackbar.with(context) // context
			.text(msg) // text to display
			.textColor(colorSchemeModel.getHeaderFGColour())
			.color(colorSchemeModel.getHeaderBGColour())
			.duration(duration);
		// The cast requires context to be an Activity; any other Context type throws
		// ClassCastException.
		SnackbarManager.show(snackBar, (Activity)context);
	}
	
	/**
	 * Used to show oops message
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public static void showErrorSnackbar(Context context, String msg, long duration) {
		
		if ( duration <= 0 ) {
			UALogger.log(TAG, "Snackbar duration must be greater than 0, re-setting to '" + Snackbar.SnackbarDuration.LENGTH_LONG.getDuration() + "'!");
			duration = Snackbar.SnackbarDuration.LENGTH_LONG.getDuration();
		}
		
		Snackbar snackBar = Snackbar.with(context) // context
			.text(msg) // text to display
			.textColor(Color.WHITE)
			.color(Color.RED)
			.duration(duration);
		SnackbarManager.show(snackBar, (Activity)context);
	}
	

}
