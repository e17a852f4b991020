/*
 * Binds the feedback screen's text field and send button from an inflated view onto the fragment,
 * and routes taps on the button to the fragment's OnClick. reset clears both references so the
 * fragment stops holding views once they are gone.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.motoport.R;

public class UAFragAppsettingsFeedback$$ViewInjector<T extends UAFragAppsettingsFeedback> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string labels the lookup in the error raised when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.settings_feedback_edit, "field 'feedbackEdit'");
    target.feedbackEdit = finder.castView(view, R.id.settings_feedback_edit, "field 'feedbackEdit'");
    view = finder.findRequiredView(source, R.id.settings_feedback_send, "field 'sendButton' and method 'OnClick'");
    target.sendButton = finder.castView(view, R.id.settings_feedback_send, "field 'sendButton'");
    // The debouncing listener ignores rapid repeat taps, so one burst of taps triggers one OnClick
    // and so one send attempt.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.feedbackEdit = null;
    target.sendButton = null;
  }
}
