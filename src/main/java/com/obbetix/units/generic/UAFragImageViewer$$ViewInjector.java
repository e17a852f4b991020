/*
 * Butter Knife view binder for UAFragImageViewer. inject finds three required views by id (the
 * title wrapper, the title text and the view pager), casts each to its field type and assigns it.
 * It fails with the field name if any view is missing. reset sets the same three fields back to
 * null so the views can be released.
 */
package com.obbetix.units.generic;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragImageViewer$$ViewInjector<T extends UAFragImageViewer> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iu_image_title_wrapper, "field 'iTitleWrapper'");
    target.iTitleWrapper = finder.castView(view, R.id.iu_image_title_wrapper, "field 'iTitleWrapper'");
    view = finder.findRequiredView(source, R.id.iu_image_title, "field 'curImageTitle'");
    target.curImageTitle = finder.castView(view, R.id.iu_image_title, "field 'curImageTitle'");
    view = finder.findRequiredView(source, R.id.iu_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.iu_view_pager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.iTitleWrapper = null;
    target.curImageTitle = null;
    target.mViewPager = null;
  }
}
