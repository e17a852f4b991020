package com.obbetix.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;

/**
 * A <code>EditText</code> class to represent and support custom (UA) Font,
 * global as well as individual ones
 */
public class UAEditText extends EditText {
	private static final String TAG = UAEditText.class.getName();
	public static final String HINT_TEXT_COLOR = "#E0E0E3";

	private Context context;

	public UAEditText(Context context) {
		super(context);
		this.context = context;
		setUAEditTextTypeface();
	}

	public UAEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setUAEditTextTypeface();
	}

	public UAEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setUAEditTextTypeface();
	}

	/**
	 * Sets global or individual typeface to UAEditText
	 */
	private void setUAEditTextTypeface() {
		// A null or empty font name falls back to Typeface.DEFAULT.
		String fName = UAFont.getFontName(context);
		if (fName != null && !fName.isEmpty()) {
			setCustomTypeface(fName);
		} else {
			setCustomTypeface(null);
		}
		
		//default styling of edit text
		setHintTextColor(Color.parseColor(HINT_TEXT_COLOR));
		setTextColor(Color.BLACK);
		float padding = getResources().getDimension(R.dimen.editText_padding);
		// The dimension is cut to whole pixels, e.g. 12.75 becomes 12.
		setPadding((int)padding, (int)padding, (int)padding, (int)padding);
	}

    /**
     * Sets a font from assets to a textView manually (using in xml code hence not enough)
     * @param fontName The name of the asset font to be set
     */
	public void setCustomTypeface(@Nullable String fontName) {
		if (fontName != null && !fontName.isEmpty()) {
			try {
				Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
				setTypeface(mTypeface);
			} catch (RuntimeException e) {
				UALogger.logException(TAG, e, "Exception trying to set custom font!");
				setTypeface(Typeface.DEFAULT);
			}
	
		} else {
			setTypeface(Typeface.DEFAULT);
		}
	}
}
