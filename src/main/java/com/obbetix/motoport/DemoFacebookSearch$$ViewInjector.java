/*
 * Binds the search activity's view fields to views looked up through the ButterKnife finder. It
 * also attaches a touch listener and an item-click listener that forward to the activity's own
 * handlers. inject must run after the layout is set, because every lookup is required and fails
 * with the given description if the id is missing. reset then drops all five references.
 */
package com.obbetix.motoport;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

public class DemoFacebookSearch$$ViewInjector<T extends com.obbetix.motoport.DemoFacebookSearch> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.demo_facebook_search_progress, "field 'facebookProgressWheel'");
    target.facebookProgressWheel = finder.castView(view, R.id.demo_facebook_search_progress, "field 'facebookProgressWheel'");
    view = finder.findRequiredView(source, R.id.demo_facebook_search, "field 'fbSearchInput'");
    target.fbSearchInput = finder.castView(view, R.id.demo_facebook_search, "field 'fbSearchInput'");
    view = finder.findRequiredView(source, R.id.demo_facebook_box_clear, "field 'clearIcon' and method 'onTouch'");
    target.clearIcon = finder.castView(view, R.id.demo_facebook_box_clear, "field 'clearIcon'");
    // Only the MotionEvent is passed on, and the handler's return value decides whether Android
    // treats the touch as consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(
        View p0,
        MotionEvent p1
      ) {
        return target.onTouch(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.demo_facebook_search_no_result, "field 'fbSearchNoResult'");
    target.fbSearchNoResult = finder.castView(view, R.id.demo_facebook_search_no_result, "field 'fbSearchNoResult'");
    view = finder.findRequiredView(source, R.id.demo_facebook_search_list, "field 'fbSearchList' and method 'onItemClick'");
    target.fbSearchList = finder.castView(view, R.id.demo_facebook_search_list, "field 'fbSearchList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1, 
          int p2, 
          long p3
        ) {
          // Only the raw list position is forwarded. It counts the header view at position 0, so
          // the activity must offset it itself.
          target.onItemClick(p2);
        }
      });
  }

  @Override public void reset(T target) {
    target.facebookProgressWheel = null;
    target.fbSearchInput = null;
    target.clearIcon = null;
    target.fbSearchNoResult = null;
    target.fbSearchList = null;
  }
}
