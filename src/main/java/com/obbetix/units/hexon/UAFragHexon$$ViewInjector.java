/*
 * Binds the filter screen's scroll view and search button into the fragment's fields by id. It
 * routes button clicks to the fragment's onClick through ButterKnife's debouncing listener, which
 * drops repeated clicks made in quick succession.
 */
package com.obbetix.units.hexon;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAButton;
import com.obbetix.motoport.R;

public class UAFragHexon$$ViewInjector<T extends com.obbetix.units.hexon.UAFragHexon> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only labels the error raised when this required view is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.hexon_filter_scrollview, "field 'filterScrollView'");
    target.filterScrollView = finder.castView(view, R.id.hexon_filter_scrollview, "field 'filterScrollView'");
    view = finder.findRequiredView(source, R.id.hexon_filter_submit, "field 'submitButt' and method 'onClick'");
    target.submitButt = finder.castView(view, R.id.hexon_filter_submit, "field 'submitButt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clearing both fields drops the fragment's hold on views once they are released.
   */
  @Override public void reset(T target) {
    target.filterScrollView = null;
    target.submitButt = null;
  }
}
