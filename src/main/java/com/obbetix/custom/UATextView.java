/*
 * Loads the typeface file named by UAFont from the app assets while the view is being constructed.
 * It falls back to Typeface.DEFAULT when the name is null or empty, or when loading throws. Both
 * setCustomTypeface overloads end by forcing the text color to black. The two-argument overload
 * also applies a style, and getTypefaceStyles limits which styles the default typeface accepts.
 */
package com.obbetix.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;

/**
 * TextView that applies the app's custom font from the assets
 */
public class UATextView extends TextView {
	private static final String TAG = UATextView.class.getName();
	/**
	 * Kept so that assets and resources can be reached on later setCustomTypeface calls.
	 */
	private Context context;

	public UATextView(Context context) {
		this(context, null);
	}

	public UATextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public UATextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		String font = UAFont.getFontName(context);
		// Treats an empty name the same way as a missing one.
		if (font != null && !font.isEmpty()) {
			setCustomTypeface(font);
		} else {
			setCustomTypeface(null);
		}
	}

	/**
	 * @param typeface
	 *            String
	 */
	public void setCustomTypeface(@Nullable String typeface) {
		if (typeface != null && !typeface.isEmpty()) {
			try {

				Typeface mTypeface = Typeface.createFromAsset(context
						.getAssets(), typeface);
				setTypeface(mTypeface, Typeface.NORMAL);
			} catch (RuntimeException e) {
				UALogger.logException(TAG, e,
						"Exception trying to set custom font!");
				setTypeface(Typeface.DEFAULT, 0);
			}
		} else {
			setTypeface(Typeface.DEFAULT, 0);
		}
		// Runs on every call, so a text color set earlier or in XML is replaced by black.
		setTextColor(context.getResources().getColor(android.R.color.black));
	}

	/**
	 * @param typeface
	 *            String
	 * @param style
	 *            int
	 * 
	 */
	public void setCustomTypeface(String typeface, int style) {
		int[] typefaceStyle = getTypefaceStyles();

		// With no font name, a style outside the four standard values, such as 7, gets the plain
		// default typeface with no style.
		if (typeface == null || typeface.isEmpty()) {
			boolean found = false;
			for (int i = 0; i < typefaceStyle.length; i++) {
				if (typefaceStyle[i] == style) {
					found = true;
					break;
				}
			}
			if (found) {
				setTypeface(Typeface.DEFAULT, style);
			} else {
				setTypeface(Typeface.DEFAULT);
			}
		} else {

			try {
				Typeface mTypeface = Typeface.createFromAsset(context
						.getAssets(), typeface);
				// For a loaded font, any unknown style falls through to NORMAL.
				switch (style) {
				case Typeface.NORMAL:
					setTypeface(mTypeface, Typeface.NORMAL);
					break;
				case Typeface.BOLD:
					setTypeface(mTypeface, Typeface.BOLD);
					break;
				case Typeface.ITALIC:
					setTypeface(mTypeface, Typeface.ITALIC);
					break;
				case Typeface.BOLD_ITALIC:
					setTypeface(mTypeface, Typeface.BOLD_ITALIC);
					break;
				default:
					setTypeface(mTypeface, Typeface.NORMAL);
					break;
				}
			} catch (RuntimeException e) {
				UALogger.logException(TAG, e,
						"Exception trying to set custom font!");
				// Falls back exactly as the no-name branch does.
				boolean found = false;
				for (int i = 0; i < typefaceStyle.length; i++) {
					if (typefaceStyle[i] == style) {
						found = true;
						break;
					}
				}
				if (found) {
					setTypeface(Typeface.DEFAULT, style);
				} else {
					setTypeface(Typeface.DEFAULT);
				}
			}
		}
		setTextColor(context.getResources().getColor(android.R.color.black));
	}

	/**
	 * Returns a fresh array on each call.
	 */
	private int[] getTypefaceStyles() {
		int[] styles = { Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC,
				Typeface.BOLD_ITALIC };
		return styles;
	}
}
