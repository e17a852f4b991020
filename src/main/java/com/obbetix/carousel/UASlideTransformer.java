package com.obbetix.carousel;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel transition: pages slide in and out side by side.
 */
public class UASlideTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(Math.abs(position) > 1 ? 0 : 1);
		page.setTranslationX(0);
	}
}
