package com.obbetix.custom;

import android.content.Context;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A class used to define buttons and other clickable elements
 * 
 */
public class UAButton extends UATextView {
	
	public UAButton(Context context) {
		this(context, null);
	}
	
	public UAButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		makeView();
	}
	
	/**
	 * Sets the needed fields and styles for a <code>UAButton</code>
	 */
	private void makeView() {
		setGravity(Gravity.CENTER);
		setLongClickable(true);
		
		//make rectangle - dp to pixels
		float density = getContext().getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels. The 0.5 rounds the value, e.g. density 2.0 gives 10.5.
		float roundRadius = (5 * density) + 0.5f;
		// Eight values are the x and y radii of the four corners.
		final RoundRectShape rect = new RoundRectShape(new float[] {roundRadius, roundRadius, roundRadius, roundRadius,
				roundRadius, roundRadius, roundRadius, roundRadius}, null, null);
		// The button is both the highlighted view and the text that changes colour when pressed.
		new UAHighlightHelper().setUAHighlight(this, rect, this);
	}
}
