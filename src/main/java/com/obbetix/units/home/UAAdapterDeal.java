package com.obbetix.units.home;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Viewpager adapter for the home deals: one page layout per deal
 */
public class UAAdapterDeal extends PagerAdapter {

	private SparseArray<RelativeLayout> dealViews;

	public UAAdapterDeal(SparseArray<RelativeLayout> dealViews) {
		super();
		this.dealViews = dealViews;
	}

	public RelativeLayout getItem(int position) {
		return dealViews.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout page = dealViews.get(position);
		// the pages outlive the fragment's view: a page may still sit in the pager of an earlier view
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(dealViews.get(position));
	}

	@Override
	public int getCount() {
		return dealViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
