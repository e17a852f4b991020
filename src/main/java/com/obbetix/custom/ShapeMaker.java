package com.obbetix.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds rectangle backgrounds with per-corner radii, optional stroke and a fill colour.
 */
public class ShapeMaker {

	/**
	 * @param radii        8 corner radii in dp (top-left x/y, top-right x/y, bottom-right x/y, bottom-left x/y)
	 * @param strokeWeight stroke width in dp, 0 for none
	 * @param strokeColour stroke colour, null for none
	 * @param fillColour   fill colour
	 */
	public static Drawable getRectangleShape(Context context, float[] radii, int strokeWeight, Integer strokeColour, int fillColour) {
		float density = context.getResources().getDisplayMetrics().density;
		float[] px = new float[radii.length];
		for (int i = 0; i < radii.length; i++) {
			px[i] = radii[i] * density;
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadii(px);
		shape.setColor(fillColour);
		if (strokeColour != null && strokeWeight > 0) {
			shape.setStroke(Math.round(strokeWeight * density), strokeColour);
		}
		return shape;
	}
}
