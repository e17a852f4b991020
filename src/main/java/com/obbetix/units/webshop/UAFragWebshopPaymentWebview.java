/*
 * Shows an external payment page in a WebView, catches navigation to a redirect URL, asks the
 * order-status API for the result and then moves to a transaction-end screen with a localized
 * message. onCreateView resolves the webshop model, binds the views and calls initUnit. initUnit
 * first consults the shop model's transaction flag. It loads the payment page only when no flag is
 * set and all three argument keys are present. checkOrderStatus writes that flag from the returned
 * status, and retry re-runs it after a delay while the status is open or unrecognized.
 */
package com.obbetix.units.webshop;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiRequest.ApiError;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragWebshopPaymentWebview extends Unit {

    @InjectView(R.id.webview_container)
    WebView paymentWebview;

    @InjectView(R.id.webview_loader)
    View loaderView;

    @InjectView(R.id.progress_loader)
    ProgressWheel progress;

    private UAModelShopData shopModel;

    /**
     * Bounds the retry loop together with retry, which starts at 1. Trace for a status that stays
     * open: check 1 moves retry to 2, check 2 to 3, check 3 to 4, and check 4 fails 4 <= 3 and
     * navigates away. That makes at most four status requests.
     */
    private static final int MAX_STATUS_RETRY = 3;

    /**
     * Reset at the start of every check and set only for open or unrecognized statuses, so an
     * error response or a final status ends the loop.
     */
    private boolean doRetry = false;

    /**
     * All three of these argument keys must be present for initUnit to load the payment page.
     */
    protected static final String PAYMENT_UID = "payment_uid";
    protected static final String PAYMENT_URL = "pay_url";
    protected static final String REDIRECT_URL = "redirect_url";

    /**
     * The transaction status is read from the response at status.transaction.
     */
    protected static final String STATUS_TAG = "status";
    protected static final String TRANSACTION_TAG = "transaction";

    protected static final String OPEN_TAG = "open";
    protected static final String CANCELLED_TAG = "cancelled";
    protected static final String PAID_TAG = "paid";
    protected static final String PENDING_TAG = "pending";
    protected static final String EXPIRED_TAG = "expired";

    private String redirectUrl, paymentUid;
    private static final String TAG = UAFragWebshopPaymentWebview.class.getName();

    /**
     * Counts status checks for this fragment instance and is never reset, so the retry budget is
     * shared by all redirects caught here.
     */
    private int retry = 1;

    private UAModelWebshop webshopModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webview, container, false);
        // getUnitModel may hold a different model type, so a failed cast falls back to looking the
        // model up by the "webshop" type.
        try {
            webshopModel = (UAModelWebshop)getUnitModel();
        }
        catch (ClassCastException e) {
            webshopModel = (UAModelWebshop)getUnitModelManager().getUnitModelByType("webshop");
        }
        setNavigationParams();
        // Views must be injected before initUnit, which uses progress, loaderView and
        // paymentWebview.
        ButterKnife.inject(this, rootView);

        // init unit
        initUnit();

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initUnit() {
        // set proper onBackPressedListener - override default one
        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        progress.setBarColor(getColorSchemeModel().getButtDefaultBG());
        // Must be assigned before checkTransactionFlag runs in the condition below, because that
        // method does nothing while shopModel is null.
        shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());


        setBackgroundColour(Color.WHITE);
        // set webviewclient

        if (!checkTransactionFlag() && getArguments().containsKey(PAYMENT_URL) && getArguments().containsKey(REDIRECT_URL) &&
                getArguments().containsKey(PAYMENT_UID)) {
            // Reached only when checkTransactionFlag handled nothing and every key is present;
            // otherwise no page is loaded here.
            String paymentUrl = getArguments().getString(PAYMENT_URL);
            redirectUrl = getArguments().getString(REDIRECT_URL);
            paymentUid = getArguments().getString(PAYMENT_UID);

            paymentWebview.getSettings().setJavaScriptEnabled(true);
            paymentWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (loaderView != null)
                        loaderView.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This is a substring match, so any URL containing the redirect URL, with or
                    // without query parameters, is intercepted. Returning true stops the WebView
                    // from loading it, and the result comes from the status API instead of the
                    // redirect page.
                    if (url.contains(redirectUrl)) {
                        // get status and redirect
                        checkOrderStatus();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // set source for webview
            paymentWebview.loadUrl(paymentUrl);
        }
    }

    /**
     * Checks the shop model's transaction flag. If it is 1, this fragment is replaced with UAFragWebshop; if it is -1,
     * this fragment is popped from the back stack and the flag is reset to 0.
     *
     * @return true if the flag was handled and the payment page should not be loaded
     */
    private boolean checkTransactionFlag() {
        if (shopModel != null) {
            if (shopModel.getTransactionFlag() == 1) {
                navigateWithNewPrimary(new UAFragWebshop(), null, true);
                return true;
            }
            else if (shopModel.getTransactionFlag() == -1) {
                getFragmentManager().popBackStack();
                // Resetting to 0 lets a later entry load a payment normally after the pop.
                shopModel.setTransactionFlag(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Schedules another order status check in 10 seconds.
     */
    private void retry() {
        // Incremented before scheduling, so the bound check in checkOrderStatus sees the updated
        // count.
        retry++;
        // reload view
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the check if the fragment was detached during the 10-second delay, since
                // the callback touches views and navigation.
                if (isAdded())
                    checkOrderStatus();
            }
        }, 10000);
    }

    /**
     * API request to a webshop order status.
     */
    private void checkOrderStatus() {
        // Stays visible across retries; it is hidden only when the final branch navigates away.
        loaderView.setVisibility(View.VISIBLE);
        doRetry = false;

        Handler orderStatusHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // paymentStatus defaults to an empty string, so a JSON parse failure falls into
                // the default case, which shows a failed message and retries.
                String newMessage = "", paymentStatus = "";
                JSONObject obj;
                Bundle messageInfo;

                messageInfo = new Bundle();
                // arg1 of 1 carries a JSONObject and 0 carries an ApiError; any other value
                // navigates with an empty message.
                if (msg.arg1 == 1) {
                    // process the request
                    obj = (JSONObject) msg.obj;
                    try {
                        paymentStatus = obj.getJSONObject(STATUS_TAG).getString(TRANSACTION_TAG);
                    }
                    catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
                    switch(paymentStatus) {
                        case PAID_TAG:
                            // Paid and pending both set flag 1, so the next initUnit replaces this
                            // screen with the shop instead of reloading the payment.
                            shopModel.setTransactionFlag(1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_success_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_success_text);
                            break;
                        case PENDING_TAG:
                            shopModel.setTransactionFlag(1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_pending_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_pending_text);
                            break;
                        // Open counts as failed but is retried. Each retry writes -1 again, and a
                        // later paid result overwrites it with 1.
                        case OPEN_TAG:
                            shopModel.setTransactionFlag(-1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_failed_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_failed_text);
                            doRetry = true;
                            break;
                        case CANCELLED_TAG:
                            shopModel.setTransactionFlag(-1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_cancelled_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_cancelled_text);
                            break;
                        case EXPIRED_TAG:
                            shopModel.setTransactionFlag(-1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_expired_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_expired_text);
                            break;
                        default:
                            shopModel.setTransactionFlag(-1);
                            newMessage = getLanguageString(UALang.catalog_order_confirmation_payment_failed_title)
                                    + "\n" + getLanguageString(UALang.catalog_order_confirmation_payment_failed_text);
                            doRetry = true;
                            break;
                    }
                }
                else if (msg.arg1 == 0) {
                    // error in request occurred
                    ApiError error = (ApiError) msg.obj;
                    // The error key becomes the shown message; doRetry stays false, so an error
                    // navigates away at once without retrying.
                    newMessage = error.getKey();
                }

                if (retry <= MAX_STATUS_RETRY && doRetry) {
                    // retry, will be done in another 10 seconds
                    retry();
                }
                else {
                    loaderView.setVisibility(View.GONE);
                    // change to transaction end fragment
                    messageInfo.putString("message", newMessage);
                    // The transaction-end screen receives the text under the "message" key.
                    navigateTo(new UAFragWebshopTransactionEnd(), messageInfo, true, true);
                }
                // Returning false lets the Handler's own handleMessage also run; the plain Handler
                // created here adds nothing.
                return false;
            }
        });

        // The request URL is the base API URL, then the order-status path, then the payment uid
        // from the arguments; the response is delivered to orderStatusHandler.
        ApiRequest.makeRequestForResponse(getString(R.string.base_api_url) + getString(R.string.webshop_get_order_status) + paymentUid,
                getActivity(), null, "basic", orderStatusHandler);

    }
}
