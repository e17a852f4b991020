/*
 * Binds the fragment's three view fields to their layout views by id, and clears them again.
 * inject looks up each required view in the source and casts it to the type of its field. reset
 * sets all three fields to null, so the fragment keeps no view references once its view is gone.
 */
package com.obbetix.units.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;

public class UAFragWebview$$ViewInjector<T extends UAFragWebview> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview_container, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview_container, "field 'webView'");
    view = finder.findRequiredView(source, R.id.webview_loader, "field 'progressWheelWrapper'");
    target.progressWheelWrapper = finder.castView(view, R.id.webview_loader, "field 'progressWheelWrapper'");
    view = finder.findRequiredView(source, R.id.progress_loader, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress_loader, "field 'progressWheel'");
  }

  @Override public void reset(T target) {
    target.webView = null;
    target.progressWheelWrapper = null;
    target.progressWheel = null;
  }
}
