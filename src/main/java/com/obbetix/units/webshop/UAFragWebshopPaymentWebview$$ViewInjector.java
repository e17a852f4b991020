/*
 * Binds the payment fragment's web view, loader overlay and progress wheel from an inflated layout
 * into its package-visible fields, and clears those fields again on reset.
 */
package com.obbetix.units.webshop;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;

public class UAFragWebshopPaymentWebview$$ViewInjector<T extends UAFragWebshopPaymentWebview> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up by id in source; castView converts it to the field's type, while
   * loaderView stays a plain View.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview_container, "field 'paymentWebview'");
    target.paymentWebview = finder.castView(view, R.id.webview_container, "field 'paymentWebview'");
    view = finder.findRequiredView(source, R.id.webview_loader, "field 'loaderView'");
    target.loaderView = view;
    view = finder.findRequiredView(source, R.id.progress_loader, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_loader, "field 'progress'");
  }

  /**
   * Nulls all three references; the page-finished callback checks loaderView for null before
   * hiding it.
   */
  @Override public void reset(T target) {
    target.paymentWebview = null;
    target.loaderView = null;
    target.progress = null;
  }
}
