package com.obbetix.makeramen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's name for makeramen's RoundedImageView (served library), used in layouts.
 */
public class RoundedImageView extends com.makeramen.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
