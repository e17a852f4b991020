/*
 * Fills a UAFragHomeDealURLWebview's web view, loader overlay and progress wheel from its layout,
 * using the same ids as the fragment's @InjectView fields, and clears them again in reset.
 */
package com.obbetix.units.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;

public class UAFragHomeDealURLWebview$$ViewInjector<T extends UAFragHomeDealURLWebview> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if an id is missing, so the inflated webview layout must contain all
    // three views.
    view = finder.findRequiredView(source, R.id.webview_container, "field 'dealWebview'");
    target.dealWebview = finder.castView(view, R.id.webview_container, "field 'dealWebview'");
    view = finder.findRequiredView(source, R.id.webview_loader, "field 'loaderView'");
    target.loaderView = finder.castView(view, R.id.webview_loader, "field 'loaderView'");
    view = finder.findRequiredView(source, R.id.progress_loader, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress_loader, "field 'progress'");
  }

  @Override public void reset(T target) {
    target.dealWebview = null;
    target.loaderView = null;
    target.progress = null;
  }
}
