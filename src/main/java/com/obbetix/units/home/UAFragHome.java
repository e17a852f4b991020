/*
 * Shows the home unit: a pager of time-limited deals, each page with a countdown, arrows and
 * purchase and share controls, or the home background image when the model has no deals. onCreate
 * reads the home model and the purchased deal vouchers and inflates one page per deal. Later,
 * initUnit gives those pages to the pager through UAAdapterDeal. Tapping purchase on a deal not
 * yet bought slides up an agreement sheet bound by DealAgreementHolder; with the terms ticked, an
 * activated user buys at once, while other users go to a registration form or the client card unit
 * with the deal in the arguments, and checkClientcardRegistration completes the purchase when the
 * view is built again with those arguments. Countdown timers live in cTimer by page index:
 * selecting a page cancels its neighbours' timers and starts its own, and onPause and onResume
 * stop and restart the current one. The back key closes the terms sheet, then the agreement sheet,
 * before normal back navigation.
 */
package com.obbetix.units.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.nispok.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAProgressDialog;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UserModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.share.FacebookShare;
import com.obbetix.share.ShareAppDialog;
import com.obbetix.share.TwitterShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.clientcard.UAFragClientcard;
import com.obbetix.units.clientcard.UAModelDealVoucherItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Home unit main class
 */
public class UAFragHome extends Unit {
    /**
     * Key for looking the home model up by type in onCreate when the unit model cannot be cast to
     * UAModelHome.
     */
    public static final String UNIT_TYPE= "home";
    /**
     * Bundle key set to true when a purchase is deferred to registration;
     * checkClientcardRegistration reads it to finish the purchase once the user is activated.
     */
    public static final String USER_REGISTRATION = "UAFragHome:userRegister";

    private static final String TAG = UAFragHome.class.getName();

    /**
     * Agreement sheet that showDealAgreement slides in and hideDealAgreement slides out;
     * dealAgreementVisible tracks it.
     */
    @InjectView(R.id.deal_agreement_wrapper)
    RelativeLayout dealAgreementWrapper;

    /**
     * Terms and conditions sheet, opened from the agreement text link and closed by its close
     * button or the back key.
     */
    @InjectView(R.id.deal_terms_root)
    RelativeLayout dealTermsWrapper;

    @InjectView(R.id.dealPager)
    ViewPager dealPager;

    /**
     * Both flags change in the animations' onAnimationStart callbacks, not when visibility is set;
     * the back handler and the menu and spacer handlers decide what to close from them.
     */
    private boolean dealAgreementVisible = false;
    private boolean dealTermsAndConditionsVisible = false;
    /**
     * Index of the selected deal page, updated only by the indicator's page listener; with a
     * single deal no indicator is set up, so it stays 0. onPause and onResume use it to pick which
     * timer to stop and restart.
     */
    private int currentDeal =0;

    /**
     * Fragment arguments; may be null. They carry the registration flag and the pending deal, and
     * are cleared after every purchase result.
     */
    private Bundle mBundle;
    /**
     * Position of the client card unit, or -1 when there is none; it chooses where an inactive
     * user is sent to register.
     */
    private int clientCardUnitPosition;
    private UserVouchersAndDeals uvnd;
    /**
     * Voucher list read only in onCreate; pages whose deal uid appears here get a disabled
     * purchase button, and a null list means no page is checked.
     */
    private UAModelDealVoucherItem[] purchasedDealsUVAD;
    private UAModelHome homeModel;
    private UAModelDealItem[] deals;
    /**
     * Deal pages keyed by deal index 0 to dealCount-1, built in onCreate before any view exists
     * and shared by the adapter, the timers and the indicator.
     */
    private SparseArray<RelativeLayout> dealList;
    private UAAdapterDeal dealAdapter;
    private Display display;
    /**
     * One timer slot per deal; a null slot means that page has no running countdown. The array is
     * created only once, in setDeals.
     */
    private CountDownTimer[] cTimer;
    /**
     * Deal count from the home model; the pages and the timer slots are sized by it, and deals is
     * indexed by the same positions.
     */
    private int dealCount =0;
    /**
     * Created in onCreateView; pDialog holds the dialog it shows while a purchase runs, which the
     * purchase handler dismisses.
     */
    private UAProgressDialog progDialog;
    private String unitName = "";
    /**
     * Holder of the agreement sheet currently open; showDealAgreement replaces it for each deal
     * and hideDealAgreement unticks its checkbox.
     */
    private DealAgreementHolder dealHolder;

    private ProgressDialog pDialog;
    /**
     * Registered with the navigation while the agreement sheet is open, so the menu button closes
     * the sheet instead of its usual action.
     */
    private Handler menuButtonHandler;
    /**
     * Set only for a user who is not activated when a client card unit exists, because only then
     * is it passed on to that unit.
     */
    private UnitItem clientcardModel;

    /**
     * Binds a deal page: countdown labels, title, arrows and purchase button
     */
    public class DealHolder {
        private View mView;
        private int mPosition;

        @InjectView(R.id.dayTagTV)      UATextView dayText;
        @InjectView(R.id.hourTagTV)     UATextView hourText;
        @InjectView(R.id.minTagTV)      UATextView minText;
        @InjectView(R.id.dealTitle)     UATextView dealTitle;
        @InjectView(R.id.doenText)      UATextView takeDealBtnText;
        @InjectView(R.id.deal_arrow_left)   Fontastic leftArrow;
        @InjectView(R.id.deal_arrow_right)  Fontastic rightArrow;
        @InjectView(R.id.doenDeal)          LinearLayout takeDealBtnWrapper;

        /**
         * Binds the page's views and click handlers; init must run afterwards to fill in the texts
         * and arrow states.
         */
        public DealHolder(View view, int position) {
            mView = view;
            mPosition = position;
            ButterKnife.inject(this, mView);
        }

        @OnClick({R.id.doenDeal, R.id.deal_arrow_right, R.id.deal_arrow_left, R.id.shareDeal})
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.doenDeal:
                    // Linear scan of the purchased vouchers by deal uid; a tap on a deal already
                    // bought is ignored, and init also makes that button unclickable.
                    boolean match = false;
                    if (purchasedDealsUVAD != null) {
                        for(UAModelDealVoucherItem aPurchasedDealsUVAD : purchasedDealsUVAD) {
                            if(deals[mPosition].getUid().equals(aPurchasedDealsUVAD.getDeal_uid())) {
                                match = true;
                                break;
                            }
                        }
                    }

                    if(!match)
                        takeDeal(deals[mPosition]);
                    break;
                case R.id.deal_arrow_right:
                    // The right arrow does nothing on the last page; with 3 deals, positions run 0
                    // to 2 and position 2 is a no-op.
                    if (mPosition != dealCount-1) {
                        dealPager.setCurrentItem(mPosition + 1, true);
                    }
                    break;

                case R.id.deal_arrow_left:
                    // The left arrow does nothing on the first page.
                    if (mPosition != 0) {
                        dealPager.setCurrentItem(mPosition - 1, true);
                    }
                    break;

                case R.id.shareDeal:
                    share(mPosition);
                    break;

            }
        }

        /**
         * Labels start as day, hour and minute; the countdown relabels them once less than a day
         * remains.
         */
        public void init() {
            dayText.setTextColor(Color.WHITE);
            dayText.setText(getLanguageString(UALanguage.UALang.home_deal_timer_day));
            hourText.setTextColor(Color.WHITE);
            hourText.setText(getLanguageString(UALanguage.UALang.home_deal_timer_hour));
            minText.setTextColor(Color.WHITE);
            minText.setText(getLanguageString(UALanguage.UALang.home_deal_timer_minute));
            // End arrows are hidden rather than removed so the layout keeps its spacing; with one
            // deal both arrows are hidden.
            if (mPosition == 0) {
                leftArrow.setVisibility(View.INVISIBLE);
            }
            if (mPosition == dealCount-1) {
                rightArrow.setVisibility(View.INVISIBLE);
            }
            dealTitle.setTextColor(Color.WHITE);
            dealTitle.setText(deals[mPosition].getName());
            takeDealBtnText.setTextColor(Color.WHITE);
            takeDealBtnText.setText(getLanguageString(UALanguage.UALang.home_deal_button_purchase));
            boolean match = false;
            if (purchasedDealsUVAD != null) {
                for(UAModelDealVoucherItem aPurchasedDealsUVAD : purchasedDealsUVAD) {
                    if(deals[mPosition].getUid().equals(aPurchasedDealsUVAD.getDeal_uid())) {
                        match = true;
                        break;
                    }
                }
            }  else {
                return;
            }

            // Same look that setPurchaseButtonDisabled gives when a deal expires: 60% alpha, not
            // clickable, grey text.
            if(match) {
                takeDealBtnWrapper.setAlpha(0.6f);
                takeDealBtnWrapper.setClickable(false);
                takeDealBtnText.setTextColor(getResources().getColor(R.color.border_dark_grey));
            }
        }
    }

    /**
     * Binds the agreement and terms sheets in the root view to one deal; a new instance is made
     * each time the sheet opens, binding its listeners again to the same views.
     */
    public class DealAgreementHolder {
        private View mView;
        private Context mContext;
        private UAModelDealItem mItem;

        @InjectView(R.id.home_agreement_terms_text)     UATextView agreementAgreeText;
        @InjectView(R.id.home_agreement_header_title)   UATextView agreementTitle;
        @InjectView(R.id.home_agreement_header_price)   UATextView agreementCost;
        @InjectView(R.id.home_agreement_description)    UATextView agreementDescription;
        @InjectView(R.id.deal_terms_body_text)          UATextView disclaimerText;
        @InjectView(R.id.home_agreement_terms_chkbox)   CheckBox agreementAgreeCheckbox;
        @InjectView(R.id.home_agreement_body_deal_btn)  UAButton agreementDoBtn;
        @InjectView(R.id.deal_terms_scrollview)         ScrollView termsScrollView;
        @InjectView(R.id.agreement_scrollview)          ScrollView agreementScrollView;

        /**
         * Create DealAgreementHolder and fill with data passed
         * @param context
         * @param view
         * @param item
         */
        public DealAgreementHolder(Context context, View view, UAModelDealItem item) {
            // The fill steps below only read mItem and language strings, so their order does not
            // matter; the scroll views must be bound before the edge effect is applied.
            mView = view;
            mContext = context;
            mItem = item;
            ButterKnife.inject(this, mView);
            changeEdgeEffectLollipop(context, termsScrollView);
            changeEdgeEffectLollipop(context, agreementScrollView);
            setDealAgreementTitle();
            setDealAgreementCost();
            setDealAgreementDescription();
            setPurchaseButton();
            setDealAgreementDisclaimer();
        }

        /**
         * listen for onTouch event on agreement text
         * @param event
         * @return always false, the touch is not consumed
         */
        @OnTouch(R.id.home_agreement_terms_text)
        public boolean onTouch(MotionEvent event) {

            // While the finger is down or moving, the link part turns black as press feedback and
            // returns to blue underlined on release. Returning false leaves the touch unconsumed,
            // so the click listener set in setDealAgreementDisclaimer still receives the tap.
            if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                agreementAgreeText.setText((Html.fromHtml(getLanguageString(UALanguage.UALang.home_deal_voucher_terms_agree) + " <font color='black'>" + getLanguageString(UALanguage.UALang.home_deal_voucher_terms) + "</font>")), TextView.BufferType.SPANNABLE);
                return false;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                agreementAgreeText.setText(Html.fromHtml(getLanguageString(UALanguage.UALang.home_deal_voucher_terms_agree) + " <font color='#0645AD'><u>" + getLanguageString(UALanguage.UALang.home_deal_voucher_terms) + "</u></font>"), TextView.BufferType.SPANNABLE);
                return false;
            }

            return false;
        }

        /**
         * Check if agreement has been checked.
         * Purchase the deal if the user is activated, otherwise open registration first.
         * @param view the purchase button
         */
        @OnClick(R.id.home_agreement_body_deal_btn)
        public void onClick(View view) {
            // A deal without a disclaimer has its terms row hidden by setDealAgreementDisclaimer,
            // and the button returns here without buying.
            if(mItem.getDisclaimer() == null) {
                return;
            } else {
                if (agreementAgreeCheckbox.isChecked()) {
                    // Activated user: the progress dialog is shown and the purchase starts;
                    // purchaseDeal's handler dismisses the dialog whatever the result.
                    if (getUserModel().getActivated()) {
                        pDialog = progDialog.show();
                        purchaseDeal(mItem);
                    } else {
                        // Inactive user: the deal and the registration flag go into the arguments,
                        // so checkClientcardRegistration can buy it when this unit is shown again.
                        // Without a client card unit the home deal user form is used; otherwise
                        // the client card unit is opened with its model.
                        if (clientCardUnitPosition == -1) {
                            mBundle.putBoolean(USER_REGISTRATION, true);
                            mBundle.putParcelable("dealItem", mItem);
                            navigateTo(new UAFragHomeDealUserForm(), mBundle, true, true);
                        } else {
                            mBundle.putBoolean(USER_REGISTRATION, true);
                            mBundle.putParcelable("dealItem", mItem);
                            mBundle.putParcelable("UAFragClientcard:model", clientcardModel);
                            navigateTo(new UAFragClientcard(), mBundle, true, true);
                        }
                    }
                    // Whichever route was taken, the sheet closes and the box is cleared so the
                    // next deal starts unticked.
                    hideDealAgreement();
                    unCheckAgreement();
                } else {
                    // Box not ticked: an alert is shown and the sheet stays open.
                    UAMessage.showAlert(mContext,
                            getLanguageString(UALanguage.UALang.home_deal_voucher_terms_error_title),
                            getLanguageString(UALanguage.UALang.home_deal_voucher_terms_error_text),
                            getLanguageString(UALanguage.UALang.home_deal_voucher_terms_error_button_ok),
                            null);
                }
            }
        }

        /**
         * Set disclaimer text based on disclaimer existence in UAModelDealItem
         */
        private void setDealAgreementDisclaimer() {

            // The terms row, the disclaimer text and the terms link exist only when the deal has a
            // disclaimer.
            if(mItem.getDisclaimer() == null) {
                mView.findViewById(R.id.home_agreement_terms_wrapper).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.home_agreement_terms_wrapper).setVisibility(View.VISIBLE);
                disclaimerText.setText(mItem.getDisclaimer());
                // The word for terms is shown as a blue underlined link; tapping the text opens
                // the terms sheet.
                agreementAgreeText.setText(Html.fromHtml(getLanguageString(UALanguage.UALang.home_deal_voucher_terms_agree) + " <font color='#0645AD'><u>" + getLanguageString(UALanguage.UALang.home_deal_voucher_terms) + "</u></font>"), TextView.BufferType.SPANNABLE);
                agreementAgreeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDealTermsAndConditions();
                    }
                });
            }
        }

        /**
         * Load deal description text from UAModelDealItem or set it to nothing if doesn't exist
         */
        private void setDealAgreementDescription() {
            // A missing description shows as empty text, so nothing from a previous deal remains
            // in the reused view.
            if (mItem.getDescription() != null) {
                agreementDescription.setText(mItem.getDescription());
            } else {
                agreementDescription.setText("");
            }
        }

        /**
         * Format deal price and place it to UATextView
         */
        private void setDealAgreementCost() {
            // A price of -1 is shown as a formatted zero; any other value is formatted as is by
            // UACurrency.
            if(mItem.getPrice() != (-1)) {
                agreementCost.setText(UACurrency.getFormattedCurrency(mContext, mItem.getPrice()));
            } else {
                agreementCost.setText(UACurrency.getFormattedCurrency(mContext, 0.00));
            }
        }

        /**
         * Get Purchase button translation and set it to button
         */
        private void setPurchaseButton() {
            agreementDoBtn.setText(getLanguageString(UALanguage.UALang.clientcard_voucher_button_purchase));
        }

        private void setDealAgreementTitle() {
            agreementTitle.setText(mItem.getName());
        }

        /**
         * Null-safe, so hideDealAgreement can call it at any time; it only writes when the box is
         * ticked.
         */
        public void unCheckAgreement() {
            if(agreementAgreeCheckbox != null && agreementAgreeCheckbox.isChecked()) {
                agreementAgreeCheckbox.setChecked(false);
            }
        }
    }

    /**
     * Load the home model, purchased deal vouchers and deals, and build the deal layouts
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All of this runs before a view exists; setDealLayout needs dealCount and deals, so it
        // must come last.
        super.onCreate(savedInstanceState);
        getClientCardModel();
        mBundle = getArguments();

        try {
            // The unit model may be of another type; the ClassCastException falls back to a lookup
            // by UNIT_TYPE.
            homeModel = (UAModelHome) getUnitModel();
        } catch(ClassCastException e) {
            homeModel = (UAModelHome) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // Kept for getScreenHeight, which the ribbon sizing uses.
        display = getActivity().getWindowManager().getDefaultDisplay();
        uvnd = UserVouchersAndDeals.getInstance(getActivity());
        purchasedDealsUVAD = uvnd.getDealVouchers();
        // Closes the agreement sheet when the menu button is pressed while it is shown;
        // showDealAgreement registers it and hideDealAgreement de-registers it.
        menuButtonHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isDealAgreementVisible()) {
                    hideDealAgreement();
                }
            }
        };

        unitName = homeModel.getName();
        dealCount = homeModel.getDealCount();
        deals = homeModel.getDeals();
        setDealLayout();
    }

    private void getClientCardModel() {
        // -1 means the app has no client card unit.
        clientCardUnitPosition = getUnitModelManager().
                getUnitPosition("clientcard");

        // The client card model is needed only to send an inactive user there to register.
        if (!getUserModel().getActivated() &&
                clientCardUnitPosition != -1) {
            clientcardModel = getUnitModelManager().getUnitModelByType("clientcard");
        }
    }

    /**
     * Inflate one page layout per deal
     */
    private void setDealLayout() {
        // Pages are inflated without a parent, so each is a standalone layout until the adapter
        // adds it to the pager.
        dealList = new SparseArray<>();
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < dealCount; i++) {
            RelativeLayout dealLayout = (RelativeLayout) inflater.inflate(R.layout.deal, null);
            // Each holder fills its page at once; only the page view is kept in dealList.
            DealHolder holder = new DealHolder(dealLayout, i);
            holder.init();
            dealList.put(i, dealLayout);
        }
    }

    /**
     * Basic fragment inflater and layout fill
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_unit, container, false);
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(dealPager);
        // Created before checkClientcardRegistration below, which may show it right away.
        progDialog = UAProgressDialog.init(getActivity(),
                null
        );
        // The ribbon is shown only when the home model reports it active.
        if(homeModel.checkRibbonActive()) {
            setRibbon();
        }

        (((Template)getActivity())).setOnBackPressedListener(
            new OnBackPressedListener() {
                @Override
                public void doBack() {
                    // Back closes the top sheet first: terms, then agreement, and only with
                    // neither open does it go back.
                    if (isTermsAndConditionsVisible()) {
                        hideDealTermsAndConditions();
                    } else if(isDealAgreementVisible()) {
                        hideDealAgreement();
                    } else {
                        backPressed();
                    }
                }
            });
        // Finishes a purchase that was deferred to registration, using the arguments this fragment
        // was opened with.
        checkClientcardRegistration();
        initUnit();
        ((Template) getActivity()).getUaNavigation().hideUnitLoader();
        return rootView;
    }

    /**
     * Implement onClick listener with two possible choices:
     * @param view clicked view
     *
     */
    @OnClick({R.id.home_terms_close_btn, R.id.deal_agreement_header_spacer})
    public void onClick(View view) {
        // The close button shuts the terms sheet; the spacer above the agreement header closes the
        // agreement sheet when it is open.
        switch (view.getId()) {
            case R.id.home_terms_close_btn:
                hideDealTermsAndConditions();
                break;
            case R.id.deal_agreement_header_spacer:
                if (isDealAgreementVisible()) {
                    hideDealAgreement();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Init the main Home unit: deals or, without deals, the home background
     */
    @Override
    protected void initUnit() {
        setUnitTitle(unitName);

        (rootView.findViewById(R.id.home_toolbar_underlay)).setBackgroundColor(getColorSchemeModel().getHeaderBGColour());
        try{
            // Drawing cache on the pager, paired with the FLOW page transformer below.
            dealPager.setDrawingCacheEnabled(true);
            dealPager.setDrawingCacheQuality(ViewPager.DRAWING_CACHE_QUALITY_AUTO);

            dealPager.setPageTransformer(false, new DealTransformer(DealTransformer.TransformType.FLOW));

            // Both sheets start invisible, so their hide methods do nothing until a sheet is
            // shown.
            setDealAgreement();
            setDealTermsAndConditions();

            // With no deals the pager is removed and the orientation-matching home image is shown
            // instead.
            if (dealCount > 0) {
                setDeals();
            } else {
                // The terms hide is a no-op here because its wrapper was just made invisible;
                // hideDealAgreement still de-registers the menu listener.
                hideDealTermsAndConditions();
                hideDealAgreement();
                dealPager.setVisibility(View.GONE);
                setHomeBackground();
            }
        } catch (Exception e) {
            // Any failure in setup is logged and the unit stays as far as it got.
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Hide deal agreement and terms boxes
     */
    private void setDealAgreement() {
        dealAgreementWrapper.setVisibility(View.INVISIBLE);
        dealTermsWrapper.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the close button and header texts of the terms box
     */
    private void setDealTermsAndConditions() {
        UAButton closeBtn = (UAButton) rootView.findViewById(R.id.home_terms_close_btn);
        closeBtn.setText(getLanguageString(UALanguage.UALang.general_button_close));
        UATextView disclaimerHeader = (UATextView) rootView.findViewById(R.id.deal_terms_header_text);
        disclaimerHeader.setText(getLanguageString(UALanguage.UALang.home_deal_voucher_terms));
    }

    /**
     * Create bottomDownTnC animation to hide Terms and Conditions wrapper
     * and setting it to invisible and non-clickable
     */
    private void hideDealTermsAndConditions() {

        Animation bottomDownTnC = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        bottomDownTnC.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag clears as the slide starts, so a second back press during the animation
                // reaches the next step; the action bar comes back when it ends.
                dealTermsAndConditionsVisible = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showActionBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only runs when the sheet is on screen, so calling it while hidden has no effect;
        // visibility changes right after the animation starts and the slide still plays.
        if (dealTermsWrapper.isShown()) {
            dealTermsWrapper.startAnimation(bottomDownTnC);
            dealTermsWrapper.setVisibility(View.INVISIBLE);
            dealTermsWrapper.setClickable(false);
        }
    }
    /**
     * @return true if Terms and Conditions are visible
     *
     */
    private boolean isTermsAndConditionsVisible() {
        return dealTermsAndConditionsVisible;
    }

    /**
     * Create bottomUpTnC animation to show Term and Condition wrapper
     * and setting it to visible and clickable
     */
    private void showDealTermsAndConditions() {

        Animation bottomUpTnC = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        bottomUpTnC.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set as the slide starts; the action bar is hidden once the sheet
                // covers the screen.
                dealTermsAndConditionsVisible = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideActionBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Shown unconditionally, unlike the hide, which checks isShown.
        dealTermsWrapper.startAnimation(bottomUpTnC);
        dealTermsWrapper.setVisibility(View.VISIBLE);
        dealTermsWrapper.setClickable(true);
    }

    /**
     * Restore the navigation menu icon (arrow or burger),
     * hide agreement wrapper by making it invisible and unclickable
     * and fade the alpha overlay out
     */
    private void hideDealAgreement() {
        ((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();

        // Final so the listener can give the overlay fade the same duration as the slide.
        final Animation bottomDownAgree = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);

        bottomDownAgree.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Activity activity = getActivity();
                // The fragment may be detached while the animation runs; then nothing is updated.
                if (activity == null) return;

                dealAgreementVisible = false;

                if(dealHolder != null) {
                    dealHolder.unCheckAgreement();
                }

                // The menu icon returns to an arrow when the back stack has entries, otherwise to
                // the burger.
                if (getFragmentManager() != null && getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    ((Template)getActivity()).getUaNavigation().changeMenuState(
                            MaterialMenuDrawable.IconState.ARROW, true
                    );
                } else {
                    ((Template)getActivity()).getUaNavigation().changeMenuState(
                            MaterialMenuDrawable.IconState.BURGER, true
                    );
                }

                try {
                    // The dim overlay fades from 0.8 to transparent over the slide's duration, and
                    // fillAfter keeps it transparent; a missing root or overlay is logged.
                    AlphaAnimation aAnim = new AlphaAnimation(0.8f, 0.0f);
                    aAnim.setDuration(bottomDownAgree.getDuration());
                    aAnim.setFillAfter(true);
                    View layoutOverlay = rootView.findViewById(R.id.home_alpha_overlay);
                    layoutOverlay.startAnimation(aAnim);
                } catch(NullPointerException e) {
                    UALogger.logException(TAG, e);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unticked again at the end, in case it was ticked during the slide.
                if(dealHolder != null) {
                    dealHolder.unCheckAgreement();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only acts when the sheet is on screen; the menu listener is de-registered either way.
        if (dealAgreementWrapper.isShown()) {
            dealAgreementWrapper.startAnimation(bottomDownAgree);
            dealAgreementWrapper.setVisibility(View.INVISIBLE);
            dealAgreementWrapper.setClickable(false);
        }
    }

    /**
     * Registers the menu handler, binds a new holder to the item, slides the sheet up, turns the
     * menu icon into an X and dims the content behind with an overlay fading from 0 to 0.6 alpha
     * over 300 ms.
     */
    private void showDealAgreement(final UAModelDealItem item) {
        ((Template) getActivity()).getUaNavigation().registerMenuPressedListener(menuButtonHandler);
        dealHolder = new DealAgreementHolder(getActivity(), rootView, item);

        Animation bottomUpAgree = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);

        bottomUpAgree.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dealAgreementVisible = true;

                ((Template)getActivity()).getUaNavigation().changeMenuState(
                        MaterialMenuDrawable.IconState.X, true
                );

                AlphaAnimation aAnim = new AlphaAnimation(0.0f, 0.6f);
                aAnim.setDuration(300);
                aAnim.setFillAfter(true);

                View layoutOverlay = rootView.findViewById(R.id.home_alpha_overlay);
                layoutOverlay.setVisibility(View.VISIBLE);
                layoutOverlay.startAnimation(aAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dealAgreementWrapper.startAnimation(bottomUpAgree);
        dealAgreementWrapper.setVisibility(View.VISIBLE);
        dealAgreementWrapper.setClickable(true);
    }

    /**
     * Load home image based on device orientation.
     * If no image in drawable then load it from url
     */
    private void setHomeBackground() {
        Drawable bg = null;

        // A bundled drawable for the current orientation wins; without one the image for the same
        // orientation is loaded from its URL with Picasso.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bg = homeModel.getHomeImageLandscape();
        } else {
            bg = homeModel.getHomeImagePortrait();
        }

        ImageView imgLayout = (ImageView) rootView.findViewById(R.id.homeImage);

        if(bg != null){
            imgLayout.setImageDrawable(bg);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Picasso.with(getActivity()).load(homeModel.getHomeImageLandscapeUrl()).into(imgLayout);
            } else {
                Picasso.with(getActivity()).load(homeModel.getHomeImagePortraitUrl()).into(imgLayout);
            }
        }
    }

    /**
     *
     * @return true if agreement box is visible
     */
    private boolean isDealAgreementVisible() {
        return dealAgreementVisible;
    }

    /**
     * Mark the countdown labels of a deal page red
     * @param layout deal page
     */
    private void setLabelsRed(View layout) {
        // Used when the countdown has less than an hour left and when it finishes: the three
        // number tags turn red at 75% alpha and the clock gets the warning background.
        RelativeLayout hourTag = (RelativeLayout) layout.findViewById(R.id.hourTag);
        hourTag.setBackgroundColor(Color.RED);
        hourTag.setAlpha(0.75f);

        RelativeLayout dayTag = (RelativeLayout) layout.findViewById(R.id.dayTag);
        dayTag.setBackgroundColor(Color.RED);
        dayTag.setAlpha(0.75f);

        RelativeLayout minTag = (RelativeLayout) layout.findViewById(R.id.minTag);
        minTag.setBackgroundColor(Color.RED);
        minTag.setAlpha(0.75f);

        LinearLayout clockTag = (LinearLayout) layout.findViewById(R.id.dateWrapper);
        clockTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.deal_item_background_warning));
        clockTag.setAlpha(0.75f);
    }

    /**
     * Switch the countdown labels from day/hour/minute to hour/minute/second
     * @param layout deal page
     */
    private void changeLabelsHMS(View layout) {
        // The view names are shifted: under a day, the day slot shows hours, the hour slot minutes
        // and the minute slot seconds. The check on the day label makes the relabel happen once,
        // not on every tick.
        TextView hourTagTV = (TextView) layout.findViewById(R.id.dayTagTV);
        if (hourTagTV.getText().equals(getLanguageString(UALanguage.UALang.home_deal_timer_day))) {
            hourTagTV.setText(getLanguageString(UALanguage.UALang.home_deal_timer_hour));
            TextView minTagTV = (TextView) layout.findViewById(R.id.hourTagTV);
            minTagTV.setText(getLanguageString(UALanguage.UALang.home_deal_timer_minute));
            TextView secTagTV = (TextView) layout.findViewById(R.id.minTagTV);
            secTagTV.setText(getLanguageString(UALanguage.UALang.home_deal_timer_second));
        }
    }

    /**
     * Assigning deal pages to the viewPager,
     * then loading the first deal image and starting its timer
     */
    private void setDeals() {
        // Only the first page's image is loaded now; other pages load on first selection. The
        // wheel hides on success or error.
        final ProgressWheel dealProgressWheel = (ProgressWheel)
                dealList.get(0).findViewById(R.id.dealLoader);
        dealProgressWheel.setBarColor(getColorSchemeModel().getButtDefaultBG());
        dealProgressWheel.setVisibility(View.VISIBLE);
        final ImageView dealImage = (ImageView)
                dealList.get(0).findViewById(R.id.dealImage);
        Picasso.with(getActivity()).load(deals[0].getImagePort()).into(dealImage, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                dealProgressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onError() {dealProgressWheel.setVisibility(View.GONE);
            }
        });

         dealAdapter = new UAAdapterDeal(dealList);
        dealPager.setAdapter(dealAdapter);
        // Timers are created once, so a rebuilt view keeps the existing array; only the first
        // page's timer starts here, and the others start on selection.
        if (cTimer == null) {
            cTimer = new CountDownTimer[dealCount];
            setCountDownTimer(0);
        }
        // The indicator and its page listener exist only with more than one page.
        if(dealList != null && dealList.size() > 1) {
            setPagerIndicator();
        }
    }

    /**
     * Set the indicator of Deals count
     */
    private void setPagerIndicator() {
        CirclePageIndicator dealIndicator = (CirclePageIndicator) rootView.findViewById(R.id.dealPagerIndicator);
        // The indicator takes over the pager's change listener, so page changes are observed
        // through the indicator's listener below.
        dealIndicator.setViewPager(dealPager, 0);
        dealIndicator.setSnap(true);
        dealIndicator.setPageColor(getResources().getColor(R.color.indicator_secondary));
        dealIndicator.setFillColor(getResources().getColor(R.color.indicator_primary));
        try {
            dealIndicator.setRadius(getResources().getDimension(R.dimen.dealIndicator_size));
        } catch (ClassCastException e) {
            UALogger.logException(TAG,e);
        }
        // A stroke colour of 0 is fully transparent, so the circles have no outline.
        dealIndicator.setStrokeColor(0);

        dealIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int page) {

                // Tracked for onPause and onResume.
                currentDeal = page;
                final ProgressWheel dealProgressWheel = (ProgressWheel)
                        dealList.get(page).findViewById(R.id.dealLoader);
                dealProgressWheel.setBarColor(getColorSchemeModel().getButtDefaultBG());
                dealProgressWheel.setVisibility(View.VISIBLE);
                final ImageView dealImage = (ImageView)
                        dealList.get(page).findViewById(R.id.dealImage);

                // The image is fetched only the first time a page is selected; later selections
                // reuse its drawable.
                if (dealImage.getDrawable() == null) {
                    Picasso.with(getActivity()).load(deals[page].getImagePort()).into(dealImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            dealProgressWheel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            dealProgressWheel.setVisibility(View.GONE);
                        }
                    });
                }
                initDealTimer(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Cancel the timers of the neighbouring pages and start the one of the given page
     * @param page selected deal page
     */
    private void initDealTimer(int page) {
        // Cancels and clears the neighbours' timers, then starts this page's timer if its slot is
        // empty. With 4 deals, moving from page 1 to 2 cancels pages 3 and 1 and starts page 2;
        // the bounds checks keep page+1 and page-1 inside the array.
        if (page < cTimer.length -1 && cTimer[page+1] != null) {
            cTimer[page+1].cancel();
            cTimer[page+1] =null;
        }
        if (page > 0 && cTimer[page-1] != null) {
            cTimer[page-1].cancel();
            cTimer[page-1] = null;
        }
        if (cTimer[page] == null) {
            setCountDownTimer(page);
        }
    }

    /**
     * Set countDown timer
     * @param index of deal
     */
    private void setCountDownTimer(final int index) {
        // Views are looked up by index in dealList, so this page's countdown writes only to its
        // own page.
        final Fontastic tvDay = (Fontastic) dealList.get(index)
                .findViewById(R.id.doenDateDay);

        final Fontastic tvHour = (Fontastic) dealList.get(index)
                .findViewById(R.id.doenDateHour);

        final Fontastic tvMin = (Fontastic) dealList.get(index)
                .findViewById(R.id.doenDateMin);


        // The deal end is in Unix seconds; times 1000 minus now gives the remaining milliseconds,
        // with a tick each second. An end already past gives a non-positive duration, and the
        // timer goes straight to onFinish.
        cTimer[index] = new CountDownTimer((deals[index].getEnd() * 1000L) - System.currentTimeMillis(), 1000L) {
            // At expiry the display shows zeros, the purchase button is disabled and the labels
            // turn red.
            public void onFinish() {
                tvDay.setText("00");
                tvHour.setText("00");
                tvMin.setText("00");
                setPurchaseButtonDisabled(index);
                setLabelsRed(dealList.get(index));
            }

            public void onTick(long rem) {

                // Milliseconds become whole seconds, then running totals: 90061000 ms gives 90061
                // s, 1501 min, 25 h and 1 day, shown as 01, 01 (25 mod 24), 01 (1501 mod 60) with
                // 01 seconds.
                rem /= 1000L;
                long minutes = rem / 60L;
                long hours = minutes / 60L;
                long days = hours / 24L;

                String day;
                String hour;
                String min;
                String sec;

                // Each part is zero-padded to two digits; days are taken mod 365, so 400 days
                // shows as 35.
                if ((days % 365) <= 9) {
                    day = "0"+days % 365;
                } else {
                    day = ""+days % 365;
                }

                if ((hours % 24) <= 9) {
                    hour = "0"+hours % 24;
                } else {
                    hour = ""+hours % 24;
                }

                if ((minutes % 60) <= 9) {
                    min = "0"+minutes % 60;
                } else {
                    min = ""+minutes % 60;
                }

                if ((rem % 60) <= 9) {
                    sec = "0"+rem % 60;
                } else {
                    sec = ""+rem % 60;
                }

                // Under a day the three slots show hours, minutes and seconds: 5000 s shows 01,
                // 23, 20.
                if (days == 0) {
                    tvDay.setText(hour);
                    tvHour.setText(min);
                    tvMin.setText(sec);
                    changeLabelsHMS(dealList.get(index));
                } else {
                    // With a day or more left, the texts are rewritten only when the minute string
                    // changes, so about once a minute.
                    if (!tvMin.getText().equals(min)) {
                        tvDay.setText(day);
                        tvHour.setText(hour);
                        tvMin.setText(min);
                    }
                }

                // Under one hour left, the labels turn red.
                if (days == 0 && hours == 0) {
                    setLabelsRed(dealList.get(index));
                }
            }
        };

        cTimer[index].start();
    }

    /**
     * Purchase the pending deal when returning from registration with an activated user
     */
    public void checkClientcardRegistration() {
        // The purchase runs only when the flag is true, the deal is present and the user is now
        // activated; a missing deal gives a server error alert, and a user who is still not
        // activated gets nothing.
        if (mBundle != null && mBundle.containsKey(USER_REGISTRATION) &&
                mBundle.getBoolean(USER_REGISTRATION)) {
            UAModelDealItem item = mBundle.getParcelable("dealItem");

            if (item != null && getUserModel().getActivated()) {
                pDialog = progDialog.show();
                purchaseDeal((UAModelDealItem) mBundle.getParcelable("dealItem"));
            } else if(item == null) {
                UAMessage.showAlert(getActivity(),
                        getLanguageString(UALanguage.UALang.general_alert_errorserver_title),
                        getLanguageString(UALanguage.UALang.general_alert_errorserver_text),
                        getLanguageString(UALanguage.UALang.general_alert_errorserver_button_ok),
                        null
                );
            }
        }
    }

    /**
     * show deal agreement box if not in demo mode
     * @param selectedDeal
     */
    public void takeDeal(final UAModelDealItem selectedDeal) {
        // In demo mode an unsupported message replaces the agreement sheet.
        if(!isDemo())
            showDealAgreement(selectedDeal);
        else
            showDemoUnsupportedMessage();
    }

    /**
     * share deal if not in demo mode
     * @param dealIndex
     */
    public void share(int dealIndex) {
        if(!isDemo()){
            // Everything the share channels need is worked out once before the picker opens.
            final UAModelDealItem curDeal = deals[dealIndex];
            final String proxy = UAModel.getInstance(getActivity()).
                    getProxyUrl();
            // Two decimal places: 12.5 gives "12.50". DecimalFormat uses the default locale's
            // symbols, so the separator may be a comma.
            DecimalFormat df = new DecimalFormat("0.00");
            final String price = df.format(curDeal.getPrice());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            // The end in seconds times 1000 gives a date in the default time zone, as
            // day/month/two-digit year.
            final String endDate = dateFormat.format((curDeal.getEnd()) * 1000L);

            Handler shareHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The picker reports its choice in arg1: 0 email, 1 Facebook, 2 Twitter; -1
                    // and any other value count as cancelled.
                    if(msg.arg1 == -1) {
                        shareCancelled();
                    } else {
                        switch (msg.arg1) {
                            case 0:
                                shareDealEmail(curDeal, price, proxy, endDate);
                                break;
                            case 1:
                                shareDealFacebook(curDeal, price, proxy, endDate);
                                break;
                            case 2:
                                shareDealTwitter(curDeal, price, proxy, endDate);
                                break;
                            default:
                                shareCancelled();
                        }
                    }
                }
            };

            ShareAppDialog.init(
                    getActivity(),
                    shareHandler
            ).show();
        } else {
            showDemoUnsupportedMessage();
        }
    }

    /**
     * use EmailShare plugin share deal
     * @param deal
     * @param price
     * @param proxy
     * @param endDate
     */
    private void shareDealEmail(UAModelDealItem deal, String price, String proxy, String endDate) {
        // Placeholders are filled in order with the app name, deal name and price, with the
        // currency symbol passed separately.
        String mEmailSubject = getUALanguage().getStringWithPlaceholder(
                getLanguageString(UALanguage.UALang.home_deal_share_email_subject_2),
                new String[]{
                        getResources().getString(com.DrameRo.R.string.app_name),
                        deal.getName(),
                        price
                },
                getUAModel().getCurrencyModel().getCurrencySymbol()
        );

        // The body adds the description, the end date and the proxy URL to the subject's values.
        String mEmailText = getUALanguage().getStringWithPlaceholder(
                getLanguageString(UALanguage.UALang.home_deal_share_email_text_2),
                new String[]{
                        getResources().getString(com.DrameRo.R.string.app_name),
                        deal.getName(),
                        price,
                        deal.getDescription(),
                        endDate,
                        proxy
                },
                getUAModel().getCurrencyModel().getCurrencySymbol()
        );

        EmailShare sharer = new EmailShare(getActivity());
        // Shares the deal's portrait image URL with the subject and body.
        sharer.shareFromUrl(
                deal.getImagePort(),
                "plain/html",
                mEmailSubject,
                mEmailText,
                null
        );
    }

    /**
     * use facebook plugin share deal
     * @param deal
     * @param price
     * @param proxy
     * @param endDate
     */
    private void shareDealFacebook(UAModelDealItem deal, String price, String proxy, String endDate) {
        // Title from deal name and price, caption from the end date, then description, image URL
        // and proxy URL as the link.
        new FacebookShare(getActivity())
                .shareWithImageFromUrl(
                        getUALanguage().getStringWithPlaceholder(
                                getLanguageString(UALanguage.UALang.home_deal_share_facebook_title_2),
                                new String[]{
                                        deal.getName(),
                                        price
                                },
                                getUAModel().getCurrencyModel().getCurrencySymbol()
                        ),
                        getUALanguage().getStringWithPlaceholder(
                                UALanguage.UALang.home_deal_share_facebook_text,
                                new String[]{
                                        endDate
                                }
                        ),
                        deal.getDescription(),
                        deal.getImagePort(),
                        proxy
                );
    }

    /**
     * use Twitter plugin share deal
     * @param deal
     * @param price
     * @param proxy
     * @param endDate
     */
    private void shareDealTwitter(UAModelDealItem deal, String price, String proxy, String endDate) {
        String curTwitterTxt = getUALanguage().getStringWithPlaceholder(
                getLanguageString(UALanguage.UALang.home_deal_share_twitter_2),
                new String[]{
                        deal.getName(),
                        price,
                        endDate
                },
                getUAModel().getCurrencyModel().getCurrencySymbol()
        );

        // The proxy URL is appended after a space so the tweet ends with the link.
        curTwitterTxt += " " + proxy;
        new TwitterShare(getActivity())
                .shareWithImageFromUrl(
                        curTwitterTxt,
                        deal.getImagePort()
                );
    }

    /**
     * Show a snackbar that sharing the deal was cancelled
     */
    private void shareCancelled() {
        UAMessage.showSnackbar(getActivity(),
                getLanguageString(UALanguage.UALang.general_alert_share_cancelled_text_label),
                Snackbar.SnackbarDuration.LENGTH_SHORT.getDuration());
    }

    /**
     * Calculate the usable screen height,
     * size the ribbon to a tenth of it, place it at the model's offset and set it visible
     */
    private void setRibbon() {
        // Usable height in dp: screen height in dp minus the action bar height converted from
        // pixels to dp. At 1920 px with ydpi 480 the screen is 640 dp; a 168 px bar at density 3
        // is 56 dp, leaving 584 dp.
        float height = getScreenHeight() - getResources().getDimension(R.dimen.abc_action_bar_default_height_material) / getResources().getDisplayMetrics().density;
        int screenHeight = convertDpToPixels(height);
        // The ribbon offset is a fraction of the usable height: 0.5 of 584 dp is 292 dp, 876 px at
        // density 3.
        float offsetInDp = (float) (height * homeModel.getRibbonOffset());
        int offset = convertDpToPixels(offsetInDp);
        ImageView ribbonLogo = (ImageView) rootView.findViewById(R.id.homeRibbonImage);


        // Demo mode shows the logo from the resources model URL, otherwise the bundled logo, both
        // fitted inside 300 by 300.
        if (isDemo()) {
            Picasso.with(getActivity()).load(getResourcesModel().getLogoUrl()).
                    resize(300, 300).centerInside().into(ribbonLogo);
        } else {
            Picasso.with(getActivity()).load(R.drawable.logo).
                    resize(300, 300).centerInside().into(ribbonLogo);
        }

        RelativeLayout ribbonWrapper = (RelativeLayout) rootView.findViewById(R.id.homeRibbonWrapper);

        // The splash colour with the ribbon alpha applied: an alpha of 0.5 gives 127. Without an
        // RGBA array the plain splash colour is used and the ribbon alpha does not apply to the
        // background.
        int [] rgbaArray = getColorSchemeModel().getSplashBGColourAsRGBA();
        if(rgbaArray != null) {
            int ribbonBG = Color.argb((int) (homeModel.getRibbonAlpha() * 255.0), rgbaArray[0], rgbaArray[1], rgbaArray[2]);
            ribbonWrapper.setBackgroundColor(ribbonBG);
        } else {
            ribbonWrapper.setBackgroundColor(getColorSchemeModel().getSplashBGColour());
        }
        ribbonLogo.setAlpha((int) (homeModel.getRibbonAlpha() * 255.0));

        // The ribbon is a tenth of the usable height: 1752 px gives 175 px.
        ribbonWrapper.getLayoutParams().height = screenHeight / 10;
        RelativeLayout.LayoutParams ribbonLayout = (RelativeLayout.LayoutParams) ribbonWrapper.getLayoutParams();

        // The top margin is offset minus ribbon height, so the ribbon's bottom edge sits at the
        // offset: 876 minus 175 gives 701 px.
        ribbonLayout.setMargins(0, offset - (screenHeight / 10), 0, 0);
        ribbonWrapper.setLayoutParams(ribbonLayout);
        ribbonWrapper.setVisibility(View.VISIBLE);
    }

    /**
     *
     * @return screen height in dp
     */
    private float getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels times 160 over the physical vertical dpi: 1920 px at 480 ydpi gives 640 dp.
        return metrics.heightPixels*160/metrics.ydpi;
    }


    /**
     * @param dp value in dp
     * @return value in pixels
     */
    private int convertDpToPixels(float dp) {
        // Multiplies by the display density: 10 dp at density 3 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Disable the purchase button of a deal: not clickable,
     * alpha 0.6 on api 11 and above, otherwise background alpha 60
     * @param index of purchase that we want to disable
     */
    private void setPurchaseButtonDisabled(int index) {
        try {
            // The page comes from the adapter by index; any failure, such as a missing page or
            // view, is logged and the button is left as it was.
            View currView = dealAdapter.getItem(index);
            LinearLayout purchaseButtonWrapper = (LinearLayout) currView.findViewById(R.id.doenDeal);
            UATextView purchaseButtonText = (UATextView) currView.findViewById(R.id.doenText);
            // API 11 and above fades the whole button to 60%; below, only the background alpha
            // drops to 60 of 255.
            if (Build.VERSION.SDK_INT >= 11) {
                purchaseButtonWrapper.setAlpha(0.6f);
            } else {
                purchaseButtonWrapper.getBackground().setAlpha(60);
            }
            purchaseButtonWrapper.setClickable(false);
            purchaseButtonText.setTextColor(getResources().getColor(R.color.border_dark_grey));
        } catch(Exception e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Purchase deal
     * @param item - UAModelDealItem
     */
    private void purchaseDeal(final UAModelDealItem item) {

        /**
         * Handle the result of purchasing the deal
         */
        Handler dealHandler = new Handler() {
            // arg1 1 means success, 0 an API error with an ApiError in obj, and anything else a
            // generic failure. Each path closes the sheet and dismisses the progress dialog.
            @Override
            public void handleMessage(Message msg) {
                hideDealAgreement();
                if (msg.arg1 == 1) {
                    // Runs after the voucher update and disables the purchase button of the page
                    // showing at that time.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if(dealPager != null && dealPager.getCurrentItem() >= 0)
                                setPurchaseButtonDisabled(dealPager.getCurrentItem());
                        }
                    };

                    if(pDialog != null) {
                        pDialog.dismiss();
                    }

                    String messageTitle = getLanguageString(UALanguage.UALang.home_deal_alert_register_success_title);
                    String messageText = getLanguageString(UALanguage.UALang.home_deal_alert_register_success_text);
                    String messageButton = getLanguageString(UALanguage.UALang.home_deal_alert_register_success_button_ok);

                    // Event deals use event wording in the success alert.
                    if(item.isEvent()) {
                        messageTitle = getLanguageString(UALanguage.UALang.home_event_alert_register_success_title);
                        messageText = getLanguageString(UALanguage.UALang.home_event_alert_register_success_text);
                        messageButton = getLanguageString(UALanguage.UALang.home_event_alert_register_success_button_ok);
                    }
                    UAMessage.showAlert(getActivity(),
                            messageTitle,
                            messageText,
                            messageButton,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // When the alert's handler fires, the user's vouchers for this
                                    // home unit are fetched again, and handler then disables the
                                    // current page's button.
                                    uvnd.requestServerUpdate(handler, UserModel.getInstance(getActivity()).getUserUid(), homeModel.getUid());
                                }
                            }
                    );
                } else if (msg.arg1 == 0){
                    if(pDialog != null) {
                        pDialog.dismiss();
                    }
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;
                    UAMessage.showAlert(getActivity(),
                                getLanguageString(UALanguage.UALang.general_alert_errorserver_title),
                                (error.getKey().equals(JSONObject.NULL)? getLanguageString(UALanguage.UALang.general_alert_errorserver_text) :
                                        getLanguageString(error.getKey())),
                            getLanguageString(UALanguage.UALang.general_alert_errorserver_button_ok),
                            null
                    );
                } else {
                    if(pDialog != null) {
                        pDialog.dismiss();
                    }
                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALanguage.UALang.general_alert_errorserver_title),
                            getLanguageString(UALanguage.UALang.general_alert_errorserver_text),
                            getLanguageString(UALanguage.UALang.general_alert_errorserver_button_ok),
                            null
                    );

                }
                // Clearing the arguments drops the registration flag, so
                // checkClientcardRegistration will not repeat the purchase when the view is
                // rebuilt.
                mBundle.clear();
            }
        };
        // UAHelperHome runs the purchase and reports the result to dealHandler.
        UAHelperHome.purchaseDeal(getActivity(), item, dealHandler);
    }

    /**
     * Cancel deal countdown.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only the current page's timer is cancelled, and its slot is nulled so onResume's
            // null check starts it again.
            if (cTimer != null && cTimer.length > 0) {
                if (cTimer[currentDeal] != null) {
                    cTimer[currentDeal].cancel();
                    cTimer[currentDeal] =null;
                }
            }
        } catch(NullPointerException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Resume deal countdown. Necessary after onPause().
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarting computes the remaining time from now, so the countdown matches the real
            // end after a pause; without deals, cTimer is never created and nothing starts.
            if (cTimer != null && cTimer[currentDeal] == null) {
                setCountDownTimer(currentDeal);
            }
        } catch(NullPointerException e) {
            UALogger.logException(TAG, e);
        }
    }


}
