/*
 * Binds one suggestion row's title, separator and icon fields from the row view passed as source,
 * and fails if any id is absent. The separator is kept as a plain View, so it needs no cast. reset
 * clears all three fields.
 */
package com.obbetix.motoport;

import android.view.View;

import butterknife.ButterKnife;

public class DemoFacebookSearch$SuggestionItemHolder$$ViewInjector<T extends com.obbetix.motoport.DemoFacebookSearch.SuggestionItemHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.demo_fb_search_item_title, "field 'facebookPage'");
    target.facebookPage = finder.castView(view, R.id.demo_fb_search_item_title, "field 'facebookPage'");
    view = finder.findRequiredView(source, R.id.demo_facebook_search_item_seperator, "field 'separator'");
    target.separator = view;
    view = finder.findRequiredView(source, R.id.demo_fb_search_item_image, "field 'facebookIcon'");
    target.facebookIcon = finder.castView(view, R.id.demo_fb_search_item_image, "field 'facebookIcon'");
  }

  @Override public void reset(T target) {
    target.facebookPage = null;
    target.separator = null;
    target.facebookIcon = null;
  }
}
