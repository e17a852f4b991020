/*
 * Hides pages more than one page away from the centre, and shrinks and fades nearer pages as they
 * move off centre.
 */
package com.obbetix.carousel;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel transition: the page leaving shrinks and fades out.
 */
public class UAZoomOutTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (Math.abs(position) > 1) {
			page.setAlpha(0);
		} else {
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
			page.setScaleX(scale);
			page.setScaleY(scale);
			// Maps scale 0.85..1 linearly onto alpha 0.5..1; position 0.1 gives scale 0.9 and
			// alpha 0.5 + 1/3 * 0.5 ≈ 0.67, and any position of 0.15 or more stays at 0.5.
			page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
