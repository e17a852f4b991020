/*
 * Binds the tab strip and the view pager of an images fragment from its inflated layout and clears
 * both on reset. Each lookup fails when the id is missing, and each cast checks the declared field
 * type.
 */
package com.obbetix.units.images;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.obbetix.motoport.R;

/**
 * UAFragImages$$ViewInjector
 */
public class UAFragImages$$ViewInjector<T extends UAFragImages> implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tabs, "field 'tabHost'");
		target.tabHost = (PagerSlidingTabStrip) finder.castView(view, R.id.tabs, "field 'tabHost'");
		view = finder.findRequiredView(source, R.id.media_viewpager, "field 'pager'");
		target.pager = (ViewPager) finder.castView(view, R.id.media_viewpager, "field 'pager'");
	}

	@Override
	public void reset(T target) {
		target.tabHost = null;
		target.pager = null;
	}
}
