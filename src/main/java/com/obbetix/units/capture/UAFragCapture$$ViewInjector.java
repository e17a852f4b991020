/*
 * Binds the capture layout's next button and message text onto a UAFragCapture instance, and
 * routes the button's clicks to the target's onClick through a debouncing listener; reset clears
 * both fields again.
 */
package com.obbetix.units.capture;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragCapture$$ViewInjector<T extends com.obbetix.units.capture.UAFragCapture> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.capture_next_button, "field 'nextButton' and method 'onClick'");
    target.nextButton = finder.castView(view, R.id.capture_next_button, "field 'nextButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.capture_text, "field 'captureText'");
    target.captureText = finder.castView(view, R.id.capture_text, "field 'captureText'");
  }

  /**
   * Nulls both view references so the target holds no views once its layout is gone; inject must
   * run again before these fields are used.
   */
  @Override public void reset(T target) {
    target.nextButton = null;
    target.captureText = null;
  }
}
