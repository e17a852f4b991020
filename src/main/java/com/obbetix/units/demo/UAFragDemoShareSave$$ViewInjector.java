/*
 * Binds the views of the inflated share-and-save layout to the fields of a UAFragDemoShareSave and
 * later unbinds them. inject looks up each view by resource id in source, casts it to the field's
 * type and stores it on the target. The share, save and try-again buttons also get click listeners
 * that all forward to target.submit. reset clears the same nine fields that inject set.
 */
package com.obbetix.units.demo;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragDemoShareSave$$ViewInjector<T extends UAFragDemoShareSave> implements ButterKnife.Injector<T> {
  /**
   * The description string passed with each id appears in the error raised when a required view is
   * missing or cannot be cast, so it names the field, and the method where one is bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup and cast pair must use the same id as the matching @InjectView annotation, or
    // the field receives a different view.
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_header, "field 'demoShareSaveHeader'");
    target.demoShareSaveHeader = finder.castView(view, R.id.demo_share_save_menu_header, "field 'demoShareSaveHeader'");
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_code_text, "field 'demoShareSaveCodeText'");
    target.demoShareSaveCodeText = finder.castView(view, R.id.demo_share_save_menu_code_text, "field 'demoShareSaveCodeText'");
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_code, "field 'demoShareSaveCode'");
    target.demoShareSaveCode = finder.castView(view, R.id.demo_share_save_menu_code, "field 'demoShareSaveCode'");
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_seperator, "field 'demoShareSaveSeparator'");
    target.demoShareSaveSeparator = finder.castView(view, R.id.demo_share_save_menu_seperator, "field 'demoShareSaveSeparator'");
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_info, "field 'demoShareSaveInfo'");
    target.demoShareSaveInfo = finder.castView(view, R.id.demo_share_save_menu_info, "field 'demoShareSaveInfo'");
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_share_button, "field 'demoShareButton' and method 'submit'");
    target.demoShareButton = finder.castView(view, R.id.demo_share_save_menu_share_button, "field 'demoShareButton'");
    // All three button listeners call the same submit, which tells the buttons apart by the
    // clicked view's id. Changing an id here must be matched in submit's checks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_save_button, "field 'demoSaveButton' and method 'submit'");
    target.demoSaveButton = finder.castView(view, R.id.demo_share_save_menu_save_button, "field 'demoSaveButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    // The try-again button follows the same pattern as the share and save buttons. submit runs its
    // confirmation branch for this id.
    view = finder.findRequiredView(source, R.id.demo_share_save_menu_tryagain_button, "field 'demoTryAgainButton' and method 'submit'");
    target.demoTryAgainButton = finder.castView(view, R.id.demo_share_save_menu_tryagain_button, "field 'demoTryAgainButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    // scrollView has no listener. onCreateView needs it bound before it applies the edge effect.
    view = finder.findRequiredView(source, R.id.demo_share_scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.demo_share_scrollView, "field 'scrollView'");
  }

  /**
   * Only the fields are set to null. The click listeners attached in inject stay on the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.demoShareSaveHeader = null;
    target.demoShareSaveCodeText = null;
    target.demoShareSaveCode = null;
    target.demoShareSaveSeparator = null;
    target.demoShareSaveInfo = null;
    target.demoShareButton = null;
    target.demoSaveButton = null;
    target.demoTryAgainButton = null;
    target.scrollView = null;
  }
}
