/*
 * Shrinks the text size just before measuring when the whole text, drawn on one line, is wider
 * than the space left inside the compound padding.
 */
package com.obbetix.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * UATextView that shrinks its text size until the text fits on one line in the available width.
 */
public class UATextViewResize extends UATextView {

	public UATextViewResize(Context context) {
		super(context);
	}

	public UATextViewResize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0) {
			float textWidth = getPaint().measureText(getText().toString());
			if (textWidth > available) {
				// Scales the size by the ratio of available width to text width, so 20 px text
				// measuring 300 px in 240 px of space becomes 16 px; the smaller size stays set,
				// and later shorter text is not enlarged again.
				setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * available / textWidth);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
