package com.obbetix.units.home;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Deal pager transition: FLOW turns the pages around their vertical axis as they slide.
 */
public class DealTransformer implements ViewPager.PageTransformer {

	public enum TransformType {
		FLOW
	}

	private static final float FLOW_ROTATION = -30f;

	private final TransformType transformType;

	public DealTransformer(TransformType transformType) {
		this.transformType = transformType;
	}

	@Override
	public void transformPage(View page, float position) {
		if (transformType == TransformType.FLOW) {
			page.setRotationY(position * FLOW_ROTATION);
		}
	}
}
