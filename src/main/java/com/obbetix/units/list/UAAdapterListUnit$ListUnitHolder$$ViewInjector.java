/*
 * Binds the three row views of a list item holder by id and clears them again. inject looks up
 * each required view in the source, casts it, and stores it in the matching holder field. reset
 * sets those fields back to null.
 */
package com.obbetix.units.list;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAAdapterListUnit$ListUnitHolder$$ViewInjector<T extends UAAdapterListUnit.ListUnitHolder>
    implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing from the layout, findRequiredView fails, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.list_unit_item_image, "field 'image'");
    target.image = finder.castView(view, R.id.list_unit_item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.list_unit_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.list_unit_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_unit_item_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.list_unit_item_subtitle, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.title = null;
    target.subtitle = null;
  }
}
