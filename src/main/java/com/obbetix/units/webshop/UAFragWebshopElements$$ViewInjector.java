/*
 * Binds four views of the webshop elements fragment: the element grid, the search field, its
 * wrapper and the no-result label. inject looks up each id in the source and casts it into the
 * target field, and reset clears the same four fields. A missing id or a view of the wrong type
 * stops inject at that field.
 */
package com.obbetix.units.webshop;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragWebshopElements$$ViewInjector<T extends com.obbetix.units.webshop.UAFragWebshopElements> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webshop_element_list, "field 'elementList'");
    target.elementList = finder.castView(view, R.id.webshop_element_list, "field 'elementList'");
    view = finder.findRequiredView(source, R.id.webshop_search, "field 'searchBox'");
    target.searchBox = finder.castView(view, R.id.webshop_search, "field 'searchBox'");
    view = finder.findRequiredView(source, R.id.catalog_search_box_wrapper, "field 'searchBoxWrapper'");
    target.searchBoxWrapper = finder.castView(view, R.id.catalog_search_box_wrapper, "field 'searchBoxWrapper'");
    view = finder.findRequiredView(source, R.id.webshop_element_search_noresult, "field 'noResult'");
    target.noResult = finder.castView(view, R.id.webshop_element_search_noresult, "field 'noResult'");
  }

  /**
   * Nulls the four fields so the fragment holds none of these views until the next inject.
   */
  @Override public void reset(T target) {
    target.elementList = null;
    target.searchBox = null;
    target.searchBoxWrapper = null;
    target.noResult = null;
  }
}
