/*
 * Binds the list fragment's overlay, search box, no-results label, separator and two list views by
 * id. It wires both list views so that a tap on either calls the fragment's onItemClick with only
 * the clicked position. reset clears every bound field to null so the fragment no longer holds the
 * views.
 */
package com.obbetix.units.list;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragList$$ViewInjector<T extends UAFragList> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_unit_overlay, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.list_unit_overlay, "field 'overlay'");
    view = finder.findRequiredView(source, R.id.list_unit_search, "field 'search'");
    target.search = finder.castView(view, R.id.list_unit_search, "field 'search'");
    view = finder.findRequiredView(source, R.id.noResults, "field 'noResults'");
    target.noResults = finder.castView(view, R.id.noResults, "field 'noResults'");
    view = finder.findRequiredView(source, R.id.list_unit_lv_separator, "field 'lv_separator'");
    target.lv_separator = finder.castView(view, R.id.list_unit_lv_separator, "field 'lv_separator'");
    // The description names both the field and the click method, so a missing view is reported
    // against both.
    view = finder.findRequiredView(source, R.id.list_unit_lv, "field 'unitListView' and method 'onItemClick'");
    target.unitListView = finder.castView(view, R.id.list_unit_lv, "field 'unitListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The parent, view and row id are dropped. The fragment decides which adapter the
          // position refers to by checking which list is visible.
          target.onItemClick(
            p2
          );
        }
      });
    // This uses the same wiring as the main list, so search results share one click path.
    view = finder.findRequiredView(source, R.id.list_unit_search_lv, "field 'searchListView' and method 'onItemClick'");
    target.searchListView = finder.castView(view, R.id.list_unit_search_lv, "field 'searchListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(
            p2
          );
        }
      });
  }

  @Override public void reset(T target) {
    target.overlay = null;
    target.search = null;
    target.noResults = null;
    target.lv_separator = null;
    target.unitListView = null;
    target.searchListView = null;
  }
}
