/*
 * Shows a configured web page inside a fragment, with a reload action in the menu, a loading
 * overlay and back-key navigation through the page history. onCreate takes the web model;
 * onCreateView inflates the layout, binds the views and calls initUnit. initUnit either shows a
 * retry alert when there is no network, or sets up the WebView and loads the model's URL. Each
 * page start shows the overlay, and each page finish injects the model's optional script plus a
 * call to the JavaScript bridge, which hides the overlay shortly after. The WebView is paused and
 * resumed along with the fragment.
 */
package com.obbetix.units.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragWebview extends Unit {

    public static final String UNIT_TYPE = "webview";
    private static final String TAG = UAFragWebview.class.getName();
    @InjectView(R.id.webview_container)
    WebView webView;
    @InjectView(R.id.webview_loader)
    RelativeLayout progressWheelWrapper;
    @InjectView(R.id.progress_loader)
    ProgressWheel progressWheel;
    private UAModelWebview webModel;
    private String script;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the given unit model is not a web model, the cast error is logged and the model of
        // type "webview" is fetched from the manager instead.
        try {
            webModel = (UAModelWebview) this.getUnitModel();
        } catch (ClassCastException e) {
            UALogger.logException(TAG, e);
            webModel = (UAModelWebview) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webview, container, false);

        super.setNavigationParams();

        // The views must be bound before initUnit runs, because it uses webView, progressWheel and
        // progressWheelWrapper directly.
        ButterKnife.inject(this, rootView);
        initUnit();
        ((Template) this.getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onOptionsItemSelected matches item id 1 to reload the page.
        MenuItem item = menu.add(0, 1, 0, getUALanguage().getString(UALanguage.UALang.webview_alert_reload));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(getActionButtonDrawable(getString(R.string.ft_refresh)));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
                webView.reload();
                break;
            // Other items go to the parent handler. Ids handled here return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void initUnit() {

        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // The activity's back press is passed to this fragment's backPressed handler.
                backPressed();
            }
        });


        this.setHasOptionsMenu(true);
        // With no network, an alert is shown instead of loading the page. When the reply message
        // carries arg1 equal to 1, the whole setup runs again and checks the network once more.
        if (!UANetwork.isAvailable(getActivity())) {
            UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.general_alert_noconnection_title), getLanguageString(UALanguage.UALang.general_alert_noconnection_text),
                    getLanguageString(UALanguage.UALang.general_alert_noconnection_button_retry), getLanguageString(UALanguage.UALang.general_alert_close_app_btn_neg), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        initUnit();
                    }
                    return true;
                }
            }));
        } else {


            // JavaScript must be on for the bridge and for the script injected in onPageFinished.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            // The wide viewport together with an initial scale of 1 starts the page at the
            // smallest scale the WebView allows, so wide pages open fitted to the screen.
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            this.webView.setInitialScale(1);
            // The page does not handle downloads itself: the URL is handed to any app that can
            // view it.
            this.webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            progressWheel.setBarColor(getColorSchemeModel().getButtDefaultBG());

            // Pages see the bridge as the window object "Android". The script injected in
            // onPageFinished calls its loadingFinished method.
            this.webView.addJavascriptInterface(new JavaScripLoadListener(progressWheelWrapper), "Android");

            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every URL returns true, so this handler decides all navigation. tel: links
                    // open the dialer, http and https links load in this same WebView, and any
                    // other scheme is ignored.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // A page with a certificate error is not loaded.
                    handler.cancel();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The overlay is shown again for every page load, including links followed
                    // inside the page and reloads.
                    progressWheelWrapper.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The model script is placed in front of the bridge call in one javascript:
                    // URL, so it runs first and the overlay is hidden only after it. With no
                    // script, only the bridge call runs.
                    script = webModel.getStyleScript();
                    if (script != null) {
                        view.loadUrl("javascript:" + script + "(function() {Android.loadingFinished();})();");
                    } else {
                        view.loadUrl("javascript:(function() {Android.loadingFinished();})();");
                    }
                    super.onPageFinished(view, url);
                }
            });

            // The starting URL is kept so the back-key listener can compare the current page
            // against it.
            String url = this.webModel.getUrl();
            this.webView.loadUrl(url);
            if (this.webView.isFocusable()) {
                this.webView.requestFocus();
            }
            this.webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // On a back key press while there is history, the WebView goes back one page.
                    // The key counts as consumed only when the current URL is known and differs
                    // from the starting URL; otherwise false lets the back press go on to other
                    // handlers.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && webView.isFocusable() && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        String currentUrl = webView.getUrl();
                        if (currentUrl != null && !currentUrl.equals(url)) {
                            ret = true;
                        }
                    }
                    return ret;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, so webView is null until the view is created again.
        ButterKnife.reset(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers calls made after onDestroyView has cleared the views.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Page JavaScript calls this bridge object, which hides the view it was given, here the
     * loading overlay.
     */
    private class JavaScripLoadListener {

        private View view;

        public JavaScripLoadListener(View view) {
            this.view = view;
        }

        @JavascriptInterface
        public void loadingFinished() {
            // Bridge methods run off the UI thread, so an AsyncTask is used to make the view
            // change on the UI thread.
            new QuickTimer().execute();
        }

        class QuickTimer extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Waits 100 ms in the background before the overlay is hidden.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    UALogger.logException(TAG, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread. INVISIBLE hides the overlay but keeps its space in the
                // layout.
                view.setVisibility(View.INVISIBLE);
                super.onPostExecute(aVoid);
            }
        }
    }
}
