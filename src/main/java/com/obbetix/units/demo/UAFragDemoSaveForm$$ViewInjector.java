/*
 * Binds the views of the demo save form layout to the fragment's fields and wires the save button
 * to the fragment's submit method. inject finds each required view by resource id in the source,
 * casts it to the field's type and assigns it. The button's view also gets a click listener that
 * forwards to target.submit. reset nulls every field that inject set, and the fragment calls it
 * from onDestroyView once its view hierarchy is gone.
 */
package com.obbetix.units.demo;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragDemoSaveForm$$ViewInjector<T extends UAFragDemoSaveForm> implements ButterKnife.Injector<T>
{  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    // One reusable local holds each found view until it is cast and stored in its field.
    View view;
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_header,"field 'demoSaveHeader'");
    target.demoSaveHeader = (UATextView) finder.castView(view, R.id.demo_save_form_header, "field 'demoSaveHeader'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_title, "field 'demoSaveFormTitle'");
    target.demoSaveFormTitle = (UATextView) finder.castView(view, R.id.demo_save_form_title, "field 'demoSaveFormTitle'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_title_2, "field 'demoSaveFormTitle2'");
    target.demoSaveFormTitle2 = (UATextView) finder.castView(view, R.id.demo_save_form_title_2, "field 'demoSaveFormTitle2'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_title_3, "field 'demoSaveFormTitle3'");
    target.demoSaveFormTitle3 = (UATextView) finder.castView(view, R.id.demo_save_form_title_3, "field 'demoSaveFormTitle3'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_email, "field 'demoSaveEmail'");
    target.demoSaveEmail = (UAEditText) finder.castView(view, R.id.demo_save_form_email, "field 'demoSaveEmail'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_password, "field 'demoSavePassword'");
    target.demoSavePassword = (UAEditText) finder.castView(view, R.id.demo_save_form_password, "field 'demoSavePassword'");
    view = (View) finder.findRequiredView(source, R.id.demo_save_form_password_confirm, "field 'demoSavePasswordConfirm'");
    target.demoSavePasswordConfirm = (UAEditText) finder.castView(view, R.id.demo_save_form_password_confirm, "field 'demoSavePasswordConfirm'");
    // This one lookup serves both the button field and its click listener, so the description
    // given to the finder names both.
    view = (View) finder.findRequiredView(source, R.id.demo_save_btn, "field 'demoSaveButton' and method 'submit'");
    target.demoSaveButton = (Button) finder.castView(view, R.id.demo_save_btn, "field 'demoSaveButton'");
    // The listener goes on the found view itself, not on the field. Debouncing drops clicks that
    // arrive before the listener re-enables itself, so rapid taps do not call submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.submit(p0)
;      }
    });
  }
  @Override
  public void reset(T target) {
    // Dropping these references lets the destroyed views be released while the fragment object
    // stays alive; any use of them after reset sees null.
    target.demoSaveHeader = null;
    target.demoSaveFormTitle = null;
    target.demoSaveFormTitle2 = null;
    target.demoSaveFormTitle3 = null;
    target.demoSaveEmail = null;
    target.demoSavePassword = null;
    target.demoSavePasswordConfirm = null;
    target.demoSaveButton = null;
  }
}
