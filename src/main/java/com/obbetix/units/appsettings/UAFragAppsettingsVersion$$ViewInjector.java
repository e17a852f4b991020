/*
 * Binds the version screen's title, version number, update text, update button wrapper and update
 * button to the fragment's fields. It also routes clicks on the update button to the fragment's
 * OnClick. Each id is looked up as a required view and cast to its field's type. reset clears all
 * five fields.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.motoport.R;

public class UAFragAppsettingsVersion$$ViewInjector<T extends UAFragAppsettingsVersion> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.version_title, "field 'versionTitleText'");
    target.versionTitleText = finder.castView(view, R.id.version_title, "field 'versionTitleText'");
    view = finder.findRequiredView(source, R.id.version_number, "field 'versionNumberText'");
    target.versionNumberText = finder.castView(view, R.id.version_number, "field 'versionNumberText'");
    view = finder.findRequiredView(source, R.id.version_update_text, "field 'updateText'");
    target.updateText = finder.castView(view, R.id.version_update_text, "field 'updateText'");
    view = finder.findRequiredView(source, R.id.version_update_btn_wrapper, "field 'updateBtnWrapper'");
    target.updateBtnWrapper = finder.castView(view, R.id.version_update_btn_wrapper, "field 'updateBtnWrapper'");
    // The description names both the field and the method because this one view feeds the
    // updateBtn field and the click binding.
    view = finder.findRequiredView(source, R.id.version_update_btn, "field 'updateBtn' and method 'OnClick'");
    target.updateBtn = finder.castView(view, R.id.version_update_btn, "field 'updateBtn'");
    // DebouncingOnClickListener passes a click through to doClick only when no other click on a
    // debounced view is already being handled, so quick double taps trigger OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener set in inject stays on the view.
   */
  @Override public void reset(T target) {
    target.versionTitleText = null;
    target.versionNumberText = null;
    target.updateText = null;
    target.updateBtnWrapper = null;
    target.updateBtn = null;
  }
}
