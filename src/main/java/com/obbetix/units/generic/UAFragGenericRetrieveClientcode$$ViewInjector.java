/*
 * Butter Knife view binder for UAFragGenericRetrieveClientcode. inject looks up five required
 * views by id in the source and casts each into the target's field. It wires the retrieve button's
 * clicks to target.onClick through a debouncing listener. findRequiredView fails when an id is
 * missing, and the description string names the field. reset sets those five fields back to null.
 */
package com.obbetix.units.generic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.motoport.R;

public class UAFragGenericRetrieveClientcode$$ViewInjector<T extends UAFragGenericRetrieveClientcode> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gccr_header_image, "field 'logoView'");
    target.logoView = finder.castView(view, R.id.gccr_header_image, "field 'logoView'");
    view = finder.findRequiredView(source, R.id.gccr_header_wrapper, "field 'logoWrapper'");
    target.logoWrapper = finder.castView(view, R.id.gccr_header_wrapper, "field 'logoWrapper'");
    view = finder.findRequiredView(source, R.id.gccr_tv_text, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.gccr_tv_text, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.gccr_code, "field 'clientcodeEditView'");
    target.clientcodeEditView = finder.castView(view, R.id.gccr_code, "field 'clientcodeEditView'");
    view = finder.findRequiredView(source, R.id.gccr_btn_retrieve, "field 'retrieveBtnView' and method 'onClick'");
    target.retrieveBtnView = finder.castView(view, R.id.gccr_btn_retrieve, "field 'retrieveBtnView'");
    // The same view is reused here, so the listener is attached to the retrieve button. Debouncing
    // means a burst of quick taps calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clearing the fields lets the fragment drop its references to views that are no longer shown.
   */
  @Override public void reset(T target) {
    target.logoView = null;
    target.logoWrapper = null;
    target.titleView = null;
    target.clientcodeEditView = null;
    target.retrieveBtnView = null;
  }
}
