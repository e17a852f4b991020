/*
 * Binds the three annotated view fields of an account-activation fragment to views found in a
 * source by resource id, casting each to its custom widget type, and routes clicks on the "forgot"
 * view to the fragment's onClick. inject must run before the fragment touches those fields; reset
 * clears them again.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragAppsettingsActivateAccount$$ViewInjector<T extends UAFragAppsettingsActivateAccount> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is only used in the error ButterKnife raises when the required view
    // is absent.
    view = finder.findRequiredView(source, R.id.settingsActAcc_clientcode, "field 'clientcodeValue'");
    target.clientcodeValue = (UAEditText) finder.castView(view, R.id.settingsActAcc_clientcode, "field 'clientcodeValue'");
    view = finder.findRequiredView(source, R.id.settingsActAcc_clientcode_tag, "field 'clientcodeTitle'");
    target.clientcodeTitle = (UATextView) finder.castView(view, R.id.settingsActAcc_clientcode_tag, "field 'clientcodeTitle'");
    view = finder.findRequiredView(source, R.id.settingsActAcc_forgot, "field 'forgotClientcode' and method 'onClick'");
    target.forgotClientcode = (UATextView) finder.castView(view, R.id.settingsActAcc_forgot, "field 'forgotClientcode'");
    // The debouncing wrapper forwards the click to target.onClick, so the listener is attached
    // here rather than by the fragment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject set, so the fragment holds no view references after teardown.
   */
  @Override public void reset(T target) {
    target.clientcodeValue = null;
    target.clientcodeTitle = null;
    target.forgotClientcode = null;
  }
}
