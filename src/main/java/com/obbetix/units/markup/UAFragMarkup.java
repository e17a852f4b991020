/*
 * Displays a unit's HTML markup in a WebView. onCreateView inflates the layout, binds the view
 * fields, resolves the markup model and then calls initUnit, which loads the HTML and wires the
 * loading overlay, download handling and back-key navigation. Pause and resume are forwarded to
 * the WebView, and onDestroyView unbinds the views.
 */
package com.obbetix.units.markup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragMarkup extends Unit {

    public final static String UNIT_TYPE = "markup";

    @InjectView(R.id.mu_root)
    WebView wView;
    @InjectView(R.id.processing_overlay)
    View markupLoader;
    @InjectView(R.id.overlay_progresswheel)
    ProgressWheel progressWheel;

    private UAModelMarkup markupModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.markup_unit, container, false);
        setNavigationParams();
        // Binding must happen before initUnit, since setLoader and initUnit dereference wView,
        // markupLoader and progressWheel.
        ButterKnife.inject(this, rootView);
        try {
            markupModel = (UAModelMarkup) getUnitModel();
        } catch (ClassCastException e) {
            // When the model assigned to this unit is not a markup model, the one registered under
            // the "markup" type is used instead.
            markupModel = (UAModelMarkup) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }
        initUnit();
        ((Template) getActivity()).getUaNavigation().hideUnitLoader();
        return rootView;
    }

    /**
     * The overlay starts hidden but clickable, so whenever onPageStarted shows it, it takes the
     * taps meant for the page beneath; the wheel uses the scheme's default button background
     * colour.
     */
    private void setLoader() {
        markupLoader.setVisibility(View.GONE);
        markupLoader.setClickable(true);
        progressWheel.setBarColor(getColorSchemeModel().getButtDefaultBG());
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initUnit() {
        // set backpressed listener
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });
        setLoader();
        String html = markupModel.getMarkup();
        // With no base URL the markup is loaded as UTF-8 HTML; an empty string from getMarkup
        // gives a blank page.
        wView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        wView.setHorizontalScrollBarEnabled(false);
        // A 1 percent initial scale, together with overview mode and wide viewport below, makes
        // the page start zoomed out to fit the screen width.
        wView.setInitialScale(1);
        wView.setDownloadListener(new DownloadListener() {
            // Downloads are not fetched inside the WebView; the URL is handed to whichever app
            // handles ACTION_VIEW for it.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        wView.setPadding(0, 0, 0, 0);
        wView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = wView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // make sure links are opened in this webview (and not in new chrome)
        wView.setWebViewClient(new WebViewClient() {
            // The overlay covers the page for every load, including link navigation inside this
            // WebView.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                markupLoader.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                markupLoader.setVisibility(View.GONE);
            }
        });
        // back-button of device should go back in webview if history exists
        wView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press moves back one page rather than once
                // for down and once for up.
                if (wView.isFocusable() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (wView.canGoBack()) {
                        wView.goBack();
                        // The key counts as consumed only if the WebView did not land on
                        // about:blank or a null URL; otherwise false lets the back press fall
                        // through to other handling.
                        String currUrl = wView.getUrl();
                        if (currUrl != null && !currUrl.equals("about:blank")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // wView is null while no views are bound, for example after the reset in onDestroyView,
        // hence the check.
        if( wView != null ) wView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( wView != null ) wView.onResume();
    }

}
