/*
 * Adds a full-size child overlay to the layout and fills it with the color scheme's content
 * background color. It uses white instead when there is no scheme or the value is -1. Callers
 * reach the overlay through getLayoutOverlay.
 */
package com.obbetix.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;

/**
 * Used to setup a layout as also creates a layout overlay associated with the
 * UAModel ColorSchemeModel.
 */
public class UARelativeLayout extends RelativeLayout {
	/**
	 * The field initializer runs after the super constructor returns, so getContext already holds
	 * the context at this point.
	 */
	RelativeLayout overlay = new RelativeLayout(getContext());

	public UARelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ColorSchemeModel color = UAModel.getInstance(getContext())
				.getColorSchemeModel();
		if (color != null && color.getContentBGColour() != -1) {
			overlay.setBackgroundColor(color.getContentBGColour());
		} else {
			overlay.setBackgroundColor(Color.WHITE);
		}
	
		addView(overlay);

		// Layout params exist only after addView, so the sizing has to follow it.
		overlay.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		overlay.getLayoutParams().width = LayoutParams.MATCH_PARENT;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable d) {
		setBackgroundDrawable(d);
	}

	public View getLayoutOverlay() {
		return overlay;
	}

}
