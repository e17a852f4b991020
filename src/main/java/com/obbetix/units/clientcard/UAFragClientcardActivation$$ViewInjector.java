/*
 * Binds the four views of the client card activation screen into the fragment's fields, and sends
 * taps on the retrieve link and the activate button to the fragment's single onClick handler.
 * inject runs on the inflated layout, and ButterKnife's findRequiredView throws if any listed id
 * is missing. reset nulls the same four fields.
 */
package com.obbetix.units.clientcard;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragClientcardActivation$$ViewInjector<T extends UAFragClientcardActivation> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cca_code, "field 'activationCode'");
    target.activationCode = finder.castView(view, R.id.cca_code, "field 'activationCode'");
    view = finder.findRequiredView(source, R.id.cca_retrieve_clientcode, "field 'cca_retrieve_clientcode' and method 'onClick'");
    target.cca_retrieve_clientcode = finder.castView(view, R.id.cca_retrieve_clientcode, "field 'cca_retrieve_clientcode'");
    // The debouncing listener ignores taps that arrive before the previous tap has been handled,
    // so a rapid double tap reaches onClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cca_btn_activate, "field 'activateButton' and method 'onClick'");
    target.activateButton = finder.castView(view, R.id.cca_btn_activate, "field 'activateButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cca_tv_text, "field 'cca_tv_text'");
    target.cca_tv_text = finder.castView(view, R.id.cca_tv_text, "field 'cca_tv_text'");
  }

  @Override public void reset(T target) {
    target.activationCode = null;
    target.cca_retrieve_clientcode = null;
    target.activateButton = null;
    target.cca_tv_text = null;
  }
}
