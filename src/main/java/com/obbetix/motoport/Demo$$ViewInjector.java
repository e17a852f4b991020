/*
 * Binds twelve views of the demo layout onto the matching Demo fields and hooks three of them to
 * Demo's handlers; reset clears those same fields. Each lookup resolves an id against the given
 * source through the Finder, and the description string only feeds the error raised when a
 * required view is absent or of the wrong type. Demo's fields and handler methods must stay
 * non-private and keep these types for the assignments and calls here to compile.
 */
package com.obbetix.motoport;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;

public class Demo$$ViewInjector<T extends Demo> implements ButterKnife.Injector<T> {
  /**
   * One local view is reused per id: each view is found, cast and stored before any listener is
   * attached, so listener setup always acts on the view just bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.demo_title, "field 'titleHeader'");
    target.titleHeader = (UATextView) finder.castView(view, R.id.demo_title, "field 'titleHeader'");
    view = finder.findRequiredView(source, R.id.demo_title_wrapper, "field 'titleWrapper'");
    target.titleWrapper = (LinearLayout) finder.castView(view, R.id.demo_title_wrapper, "field 'titleWrapper'");
    view = finder.findRequiredView(source, R.id.demo_form_title, "field 'formHeaderText'");
    target.formHeaderText = (UATextView) finder.castView(view, R.id.demo_form_title, "field 'formHeaderText'");
    view = finder.findRequiredView(source, R.id.demo_form_code, "field 'code' and method 'go'");
    target.code = (UAEditText) finder.castView(view, R.id.demo_form_code, "field 'code'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2
      ) {
        // The key event is dropped; Demo.go receives only the text view and action id, and its
        // boolean decides whether the action is consumed.
        return target.go(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.demo_form_separator, "field 'demoFormSeparator'");
    target.demoFormSeparator = (UATextView) finder.castView(view, R.id.demo_form_separator, "field 'demoFormSeparator'");
    view = finder.findRequiredView(source, R.id.demo_fb_search, "field 'fbSearchInput' and method 'onTouch'");
    target.fbSearchInput = (UAEditText) finder.castView(view, R.id.demo_fb_search, "field 'fbSearchInput'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        // Only the motion event is forwarded, so Demo.onTouch cannot tell which view was touched;
        // its return value decides whether the field still handles the touch itself.
        return target.onTouch(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.demo_loading_title, "field 'demoLoadingTitle'");
    target.demoLoadingTitle = (UATextView) finder.castView(view, R.id.demo_loading_title, "field 'demoLoadingTitle'");
    view = finder.findRequiredView(source, R.id.demo_loading_wrapper, "field 'loadingWrapper'");
    target.loadingWrapper = (LinearLayout) finder.castView(view, R.id.demo_loading_wrapper, "field 'loadingWrapper'");
    view = finder.findRequiredView(source, R.id.demo_loading_info, "field 'demoLoadingInfo'");
    target.demoLoadingInfo = (UATextView) finder.castView(view, R.id.demo_loading_info, "field 'demoLoadingInfo'");
    view = finder.findRequiredView(source, R.id.demo_loading_info_url, "field 'demoLoadingInfoUrl'");
    target.demoLoadingInfoUrl = (UATextView) finder.castView(view, R.id.demo_loading_info_url, "field 'demoLoadingInfoUrl'");
    view = finder.findRequiredView(source, R.id.demo_btn_start, "field 'startApp' and method 'onClick'");
    target.startApp = (Button) finder.castView(view, R.id.demo_btn_start, "field 'startApp'");
    // The debouncing listener drops clicks that arrive before the pending one is handled, so quick
    // repeated taps on the start button do not each call onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.demo_btn_wrapper, "field 'btnWrapper'");
    target.btnWrapper = (LinearLayout) finder.castView(view, R.id.demo_btn_wrapper, "field 'btnWrapper'");
  }

  /**
   * Nulls every field set by inject so the target no longer references the views; listeners
   * already set on the views are left in place.
   */
  @Override public void reset(T target) {
    target.titleHeader = null;
    target.titleWrapper = null;
    target.formHeaderText = null;
    target.code = null;
    target.demoFormSeparator = null;
    target.fbSearchInput = null;
    target.demoLoadingTitle = null;
    target.loadingWrapper = null;
    target.demoLoadingInfo = null;
    target.demoLoadingInfoUrl = null;
    target.startApp = null;
    target.btnWrapper = null;
  }
}
