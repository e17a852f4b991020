/*
 * Binds the three annotated views of the documents fragment from an inflated root: inject looks up
 * each id, casting where the field type is narrower than View, and reset clears the same fields
 * back to null so the fragment no longer holds its view references.
 */
package com.obbetix.units.documents;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.obbetix.motoport.R;

public class UAFragDocuments$$ViewInjector<T extends UAFragDocuments> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text argument names the field in the error ButterKnife raises when the id is not found
    // in the source.
    view = finder.findRequiredView(source, R.id.processing_overlay, "field 'processingOverlay'");
    target.processingOverlay = view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabHost'");
    target.tabHost = finder.castView(view, R.id.tabs, "field 'tabHost'");
    view = finder.findRequiredView(source, R.id.media_viewpager, "field 'pager'");
    target.pager = finder.castView(view, R.id.media_viewpager, "field 'pager'");
  }

  @Override public void reset(T target) {
    target.processingOverlay = null;
    target.tabHost = null;
    target.pager = null;
  }
}
