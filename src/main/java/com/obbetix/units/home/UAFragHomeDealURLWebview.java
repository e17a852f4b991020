/*
 * Shows a deal page in a WebView inside a Unit screen, taking the URL and title from the fragment
 * arguments. onCreateView inflates the layout, binds the views and then runs initUnit. initUnit
 * either shows a no-connection alert that can rerun it, or configures and loads the WebView. A
 * WebViewClient shows the loader overlay when a page starts. When the page finishes, injected
 * JavaScript calls back through the Android bridge, which hides the overlay after a short delay.
 */
package com.obbetix.units.home;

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
import android.view.View;
import android.view.ViewGroup;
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

public class UAFragHomeDealURLWebview extends Unit
{
	private final static String TAG				    = UAFragHomeDealURLWebview.class.getName();
	/**
	 * These are argument keys: the Bundle given to this fragment must carry the URL and the name
	 * under them, and initUnit reads both.
	 */
	protected final static String DEAL_URL_TAG		= "deal_url";
	protected final static String DEAL_NAME_TAG		= "deal_name";

	@InjectView(R.id.webview_container) WebView dealWebview;
	@InjectView(R.id.webview_loader) RelativeLayout loaderView;
	@InjectView(R.id.progress_loader) ProgressWheel progress;

	private String dealURL;
	private String dealName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.webview, container, false);
		setNavigationParams();
		// Binding must come before initUnit, which uses dealWebview, loaderView and progress.
		ButterKnife.inject(this, rootView);

		initUnit();
		
		return rootView;
	}

	@Override
	protected void initUnit()
	{
		dealURL		= getArguments().getString(DEAL_URL_TAG);
		dealName	= getArguments().getString(DEAL_NAME_TAG);

		setUnitTitle(dealName);

		// set background
		rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener()
		{
			@Override
			public void doBack()
			{
				backPressed();
			}
		});

		if (!UANetwork.isAvailable(getActivity()))
		{
			UAMessage.showAlert(getActivity(),
					getLanguageString(UALanguage.UALang.general_alert_noconnection_title),
					getLanguageString(UALanguage.UALang.general_alert_noconnection_text),
					getLanguageString(UALanguage.UALang.general_alert_noconnection_button_retry),
					getLanguageString(UALanguage.UALang.general_alert_close_app_btn_neg), new Handler(new Handler.Callback()
					{
						@Override
						public boolean handleMessage(Message msg)
						{
							// When the alert reports arg1 of 1, setup is attempted again; any
							// other value leaves the screen without a page loaded.
							if (msg.arg1 == 1)
								initUnit();
			
							return true;
						}
					}));
		} else
		{
			dealWebview.getSettings().setJavaScriptEnabled(true);
			dealWebview.getSettings().setDomStorageEnabled(true);
			dealWebview.getSettings().setUseWideViewPort(true);
			dealWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			dealWebview.setInitialScale(1);
			dealWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			progress.setBarColor(getColorSchemeModel().getButtDefaultBG());

			// Exposed to page JavaScript as the object Android; onPageFinished relies on this
			// name.
			dealWebview.addJavascriptInterface(new JavaScripLoadListener(loaderView), "Android");
			dealWebview.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// tel: links open the dialer, http and https links load in this same view, and
					// any other scheme is ignored. Returning true in every case keeps the WebView
					// from handling the URL itself.
					if (url.startsWith("tel:"))
					{
						Intent intent	= new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
					} else if (url.startsWith("http:") || url.startsWith("https:"))
						view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error)
				{
					// Any certificate error cancels the load instead of proceeding.
					handler.cancel();
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					loaderView.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Calls the bridge from inside the page, so the overlay is hidden through
					// loadingFinished rather than directly here.
					view.loadUrl("javascript:(function() {Android.loadingFinished();})();");
					super.onPageFinished(view, url);
				}
			});
			dealWebview.loadUrl(dealURL);

			if (dealWebview.isFocusable())
				dealWebview.requestFocus();
			dealWebview.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event)
				{
					// The back key moves back in the page history only while there is history;
					// otherwise the event is left unhandled for the activity.
					boolean handled	= false;
					if (dealWebview.isFocusable() && keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN
							&& dealWebview.canGoBack())
					{
						dealWebview.goBack();
						String currUrl	= dealWebview.getUrl();
						if (currUrl != null && !currUrl.equals(dealWebview))
							handled	= true;
					}

					return handled;
				}
			});
		}
	}

	private class JavaScripLoadListener
	{
		private View view;

		public JavaScripLoadListener(View view)
		{
			this.view	= view;
		}

		@JavascriptInterface
		public void loadingFinished()
		{
			// Bridge calls arrive off the main thread, so the view change is deferred to an
			// AsyncTask whose onPostExecute runs on the main thread.
			new QuickTimer().execute();
		}
		
		class QuickTimer extends AsyncTask<Void, Void, Void>
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// Keeps the overlay visible for 100 ms more before it is hidden.
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					UALogger.logException(TAG, e);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				view.setVisibility(View.INVISIBLE);
				super.onPostExecute(result);
			}
		}
	}
}
