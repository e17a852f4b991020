package com.obbetix.units.clientcard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.squareup.picasso.Picasso;
import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.Impact;
import com.obbetix.custom.ShapeMaker;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAProgressDialog;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiWithoutPostRequest;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UAModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client card unit for a registered user. It shows the card with the user's details and credits,
 * scans QR codes to add credits, and lists vouchers and deals in a two-tab pager. A bottom sheet
 * opens for a voucher's or deal's details and lets the user use, remove or buy it.
 */
public class UAFragClientcardRegistered extends Unit implements ActionBar.TabListener {

    //create static variables
    private static final String TAG = UAFragClientcardRegistered.class.getName();
    private static final String CREDITCODE_UID = "creditcode_uid";
    /**
     * Response field holding how many credits the scanned code added.
     */
    private static final String CREDITS_ADDED = "credits_added";
    /**
     * Bundle key: when true, the new instance requests fresh vouchers and deals from the server.
     */
    private static final String UPDATE_DEALS = "updateDeals";
    private static final String USER_UID = "user_uid";
    private static final int ZBAR_SCANNER_REQUEST = 0;

    /**
     * Arguments passed by the caller; UPDATE_DEALS in this bundle triggers a server refresh.
     */
    private Bundle mBundle;
    private UAModelClientcard clientCardModel;
    private UserVouchersAndDeals userVnD;
    private ClientcardColourScheme ccs;
    private ListView vouchersList;
    /**
     * Deal vouchers followed by loyalty vouchers, in the same order as the rows under the list
     * header.
     */
    private Object[] vouchers;

    private UATextView noVouchersText;
    private UAClientcardAdapter vAdapter;
    private ProgressDialog pDialog;
    private UAProgressDialog progDialog;
    private View clientcardView;
    private View cardView;
    private RelativeLayout dealView;
    private RelativeLayout voucherView;
    @InjectView(R.id.QRCode_reader)
    QRCodeReaderView QRReader;
    @InjectView(R.id.clientcard_viewpager)
    ViewPager clientcardViewpager;
    @InjectView(R.id.cc_deal_agreement_root)
    RelativeLayout dealAgreementWrapper;
    @InjectView(R.id.cc_deal_agreement_header_spacer)
    View agreementSpacer;
    @InjectView(R.id.cc_agreement_terms_checkbox)
    CheckBox agreementAgreeCheckbox;
    @InjectView(R.id.cc_agreement_terms_text)
    UATextView agreementAgreeText;
    @InjectView(R.id.ccdv_bottom_bar)
    RelativeLayout dealAgreementHeader;
    @InjectView(R.id.ccdv_credits_wrapper)
    RelativeLayout dealAgreementCreditsWrapper;
    @InjectView(R.id.ccdv_exp_wrapper)
    LinearLayout expWrapper;
    @InjectView(R.id.cc_deal_terms_root)
    RelativeLayout dealTermsWrapper;
    private UATextView name;
    private UATextView email;
    private UATextView clientcode;

    /**
     * Both flags are set when their slide animation starts and decide what a back press closes.
     */
    private boolean dealAgreementVisible;
    private boolean dealTermsAndConditionsVisible;
    private Impact credits;
    /**
     * The action bar elevation saved before it is set to 0; onDestroy() puts it back.
     */
    private float elevation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //call superclass onCreate
        super.onCreate(savedInstanceState);

        //obtain arguments bundle
        mBundle = this.getArguments();

        // The unit model may not be a clientcard model; in that case the clientcard model is
        // looked up by type instead.
        try {
            //get clientcard model
            clientCardModel = (UAModelClientcard) getUnitModel();
        } catch (ClassCastException ex) {
            //get clientcard model
            clientCardModel = (UAModelClientcard) getUnitModelManager().getUnitModelByType("clientcard");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate the layout
        rootView = inflater.inflate(R.layout.cc_registered_root, container, false);

        ScrollView termsScroll = (ScrollView) rootView.findViewById(R.id.cc_deal_terms_scrollview);
        ScrollView popupScroll = (ScrollView) rootView.findViewById(R.id.cc_popup_scrollview);

        //inject views using butterknife
        ButterKnife.inject(this, rootView);

        //change edge effect
        changeEdgeEffectLollipop(clientcardViewpager);
        changeEdgeEffectLollipop(getActivity(), vouchersList);
        changeEdgeEffectLollipop(getActivity(), termsScroll);
        changeEdgeEffectLollipop(getActivity(), popupScroll);

        //set background
        rootView.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());

        //setup progress dialog
        progDialog = UAProgressDialog.init(getActivity(), null);

        //initialise layouts for viewpager (vouchers and deals)
        initInflatedViews();

        //call method to initialise the unit
        initUnit();

        //return the root layout
        return rootView;
    }

    private void initInflatedViews() {
        //initialise the clientcard view with the view layout to inflate
        clientcardView = View.inflate(getActivity(), R.layout.cc_registered, null);
        //initialise the voucher view with the view layout to inflate
        voucherView = (RelativeLayout) View.inflate(getActivity(), R.layout.cc_voucher, null);
        //initialise the deal view with the view layout to inflate
        dealView = (RelativeLayout) View.inflate(getActivity(), R.layout.cc_deals, null);
        //initialise the card view with the view layout of the card element to inflate
        cardView = clientcardView.findViewById(R.id.ccr_card);
    }

    @Override
    protected void initUnit() {

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                //IF QR readerView is visible, then hide it

                if (QRReader.getVisibility() == View.VISIBLE) {
                    stopQRScanner();

                    //ELSE IF the terms and conditions view is visible
                } else if (dealTermsAndConditionsVisible) {
                    //hide the terms and conditions view
                    hideDealTermsAndConditions();
                    //ELSE IF the agreement view is visible
                } else if (dealAgreementVisible) {
                    //hide the agreement view
                    hideDealAgreement();
                    //ELSE go back to previous unit
                } else
                    backPressed();
            }
        });

        //get colour scheme model
        ccs = clientCardModel.getColourScheme();

        //get vouchers and deals
        userVnD = UserVouchersAndDeals.getInstance(getActivity());

        //setup vouchers
        setVouchers();

        //set unit title
        setUnitTitle(clientCardModel.getName());

        //set background colour
        setBackgroundColour(Color.WHITE);

        //apply colourscheme and unit images
        applyColourSchemeAndUnitImages();

        //set background colours for the card header and logo
        setCardHeader();

        //set background colour for the card separator
        setCardSeparator();

        //set card body details
        setCardBody();

        //set amount of credits
        setCredits();

        //set qr button
        setQrButton();

        //apply user details for the personal card
        setUserCredentails();

        //create the view pager
        makeViewpager();

        //initialise the QR scanner
        initQrScanner();

    }

    private void setCardHeader() {
        //get reference to card header
        RelativeLayout cardHeader = (RelativeLayout) cardView.findViewById(R.id.card_header);

        //create custom shape for the card header
        Drawable cardHeaderShape = ShapeMaker.getRectangleShape(getActivity(), new float[]{15, 15, 15, 15, 0, 0, 0, 0}, 0, null, getColorSchemeModel().getLogoBGColour());

        //set new shape drawable with colour scheme colours
        cardHeader.setBackgroundDrawable(cardHeaderShape);

        //get reference to logo wrapper
        ImageView cardHeaderLogo = (ImageView) cardView.findViewById(R.id.card_logo);

        //use picasso to load the client logo
        Picasso.with(getActivity()).load(getResourcesModel().getLogoUrl()).resize(800, 800).centerInside().into(cardHeaderLogo);

    }

    private void setCardSeparator() {

        //get reference to the card separator view
        RelativeLayout cardSeparator = (RelativeLayout) cardView.findViewById(R.id.card_separator);

        //set the separator background colour using the colour scheme colour
        cardSeparator.setBackgroundColor(ccs.getSeparatorColour());

    }

    private void setCardBody() {
        setUserPicture();

        //get a reference to the card name and set the data
        name = (UATextView) cardView.findViewById(R.id.card_name);
        name.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        name.setTextColor(ccs.getCardFGColour());
        UATextView nameTag = (UATextView) cardView.findViewById(R.id.card_name_tag);
        nameTag.setTextColor(ccs.getCardFGColour());
        nameTag.setText(getLanguageString(UALang.clientcard_label_name) + ": ");

        //get a reference to the card email
        email = (UATextView) cardView.findViewById(R.id.card_email);
        email.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        email.setTextColor(ccs.getCardFGColour());
        UATextView emailTag = (UATextView) cardView.findViewById(R.id.card_email_tag);
        emailTag.setTextColor(ccs.getCardFGColour());
        emailTag.setText(getLanguageString(UALang.clientcard_label_email) + ": ");

        //get a reference to the card clientcode
        clientcode = (UATextView) cardView.findViewById(R.id.card_code);
        clientcode.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        clientcode.setTextColor(ccs.getCardFGColour());
        UATextView clientcodeTag = (UATextView) cardView.findViewById(R.id.card_code_tag);
        clientcodeTag.setTextColor(ccs.getCardFGColour());
        clientcodeTag.setText(getLanguageString(UALang.clientcard_label_code) + ": ");

        setExpandButton();

        setBarcodeLayout();

    }

    private void setUserPicture() {
        //create boolean for loading using picasso
        boolean hasPhoto = true;
        //find user photo
        RoundedImageView photo = (RoundedImageView) cardView.findViewById(R.id.card_user_pic);

        // check if there is a user image
        if (getUserModel().getUserImage() != null && !getUserModel().getUserImage().equals("null") && !getUserModel().getUserImage().isEmpty()) {

            // if the image is a URL use a URL to fetch.

            if (Patterns.WEB_URL.matcher(getUserModel().getUserImage()).matches()) {

                //use picasso to load the user main picture
                Picasso.with(getActivity()).load(getUserModel().getUserImage()).error(R.drawable.image_error).placeholder(R.drawable.placeholder_male).into(photo);


            } else {

                //attempt to decode the bitmap
                photo.setImageBitmap(BitmapHelper.getDecodedBitmap(getUserModel().getUserImage()));

            }
            // verify user thumb exists
        } else if (getUserModel().getUserThumb() != null && !getUserModel().getUserThumb().equals("null") && !getUserModel().getUserThumb().isEmpty() && Patterns.WEB_URL.matcher(getUserModel().getUserThumb()).matches()) {

            //use picasso to load the user thumbnail
            Picasso.with(getActivity()).load(getUserModel().getUserThumb()).error(R.drawable.image_error).placeholder(R.drawable.placeholder_male).into(photo);

        } else {
            Picasso.with(getActivity()).load(R.drawable.placeholder_male).error(R.drawable.image_error).into(photo);
            hasPhoto = false;
        }

        // When only the placeholder is shown, hasPhoto is false and tapping the picture opens
        // nothing.
        if (hasPhoto) photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<UAImagePair> imagesObjects = new ArrayList<>();
                imagesObjects.add(new UAImagePair("Your photo", getUserModel().getUserImage()));
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("image_item_list", imagesObjects);
                navigateTo(new UAFragImageViewer(), bundle, true, true);
            }
        });
    }

    private void setExpandButton() {
        //get reference to the clientcard expand layout
        RelativeLayout expand = (RelativeLayout) cardView.findViewById(R.id.card_expandLayout);

        //create custom shape for the expand layout
        Drawable expandShape = ShapeMaker.getRectangleShape(getActivity(), new float[]{100, 100, 100, 100, 100, 100, 100, 100}, 0, null, getColorSchemeModel().getButtDefaultBG());

        //set shape as background
        expand.setBackgroundDrawable(expandShape);

        //handle the click on expand layout
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //create fragment transaction for the rotated clientcard
                Fragment fragment = new UAFragClientcardRotated();
                navigateTo(fragment, null, true, false);
            }
        });

        //get reference to the expand fontastic button
        Fontastic expandBtn = (Fontastic) cardView.findViewById(R.id.card_expandBtn);

        //set the text colour
        expandBtn.setTextColor(getColorSchemeModel().getButtDefaultFG());
    }

    private void setBarcodeLayout() {
        //get reference to the barcode wrapper
        RelativeLayout barcodeWrapper = (RelativeLayout) cardView.findViewById(R.id.card_barcode_wrapper);

        //get background for the barcode wrapper
        GradientDrawable barcodeWrapperDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.barcode_wrapper);

        //set the colour of the stroke
        if (barcodeWrapperDrawable != null)
            barcodeWrapperDrawable.setStroke(1, ccs.getSeparatorColour());

        //set new drawable as the background for the wrapper
        barcodeWrapper.setBackgroundDrawable(barcodeWrapperDrawable);

    }

    private void applyColourSchemeAndUnitImages() {

        /* SET BACKGROUND AND FOREGROUND COLOURS AND TEXT COLOURS */


        //set background colours for rounded bar areas

        //get a reference to the generic lightgrey rounded box drawable
        GradientDrawable roundGreyBox = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.rounded_grey_box);

        //set the stroke colour
        if (roundGreyBox != null)
            roundGreyBox.setStroke(1, ccs.getSeparatorColour());


        // GET IMAGES


        //get a reference to the generic clientcard drawable
        GradientDrawable clientCardDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card_background);

        //mutate it to be able to change the colour and stroke
        if (clientCardDrawable != null) {
            // mutate() gives this drawable its own state, so the stroke change does not reach
            // other views that load the same resource.
            clientCardDrawable.mutate();

            //set the stroke colour
            clientCardDrawable.setStroke(1, ccs.getSeparatorColour());

        }

        //set that drawable as the background for the cardview
        cardView.setBackgroundDrawable(clientCardDrawable);

        //add padding to the cardview so that the stroke can fit
        int padding = 2;
        // The 2 px padding keeps the children from covering the 1 px stroke.
        cardView.setPadding(padding, padding, padding, padding);

        //get a reference to the cardBG image view
        RoundedImageView cardBGImage = (RoundedImageView) cardView.findViewById(R.id.card_image);


        //get a reference to the card coloured overlay
        LinearLayout cardColourOverlay = (LinearLayout) cardView.findViewById(R.id.card_overlay);

        //get a reference to the generic clientcard drawable
        GradientDrawable colourOverlayDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card_background);

        //mutate it to be able to change the colour and stroke
        if (colourOverlayDrawable != null) {
            // A second, separately mutated copy of the same resource, so the overlay can drop the
            // stroke and take its own colour without changing the card background.
            colourOverlayDrawable.mutate();

            //remove the stroke
            colourOverlayDrawable.setStroke(0, 0);

        }

        //load in image if available, otherwise set background to color
        if (getResourcesModel().getBGUrl().isEmpty()) {

            if (colourOverlayDrawable != null) {
                //set background to fit card background
                colourOverlayDrawable.setColor(ccs.getCardBGColour());
            }
            cardBGImage.setVisibility(View.GONE);

        } else {

            if (colourOverlayDrawable != null) {

                //set background to touching edges of clientcard stroke
                colourOverlayDrawable.setColor(getColorSchemeModel().getContentBGColour());

            }

            //retrieve and set background image
            Picasso.with(getActivity()).load(getResourcesModel().getBGUrl()).into(cardBGImage);

        }

        //set background drawable for the color overlay
        cardColourOverlay.setBackgroundDrawable(colourOverlayDrawable);


    }

    private void makeViewpager() {

        //create pager tab host
        PagerSlidingTabStrip tabHost = (PagerSlidingTabStrip) rootView.findViewById(R.id.clientcard_tabs);
        tabHost.setIndicatorColor(getColorSchemeModel().getHeaderFGColour());
        tabHost.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());
        //initialise viewpager by ref
        clientcardViewpager = (ViewPager) rootView.findViewById(R.id.clientcard_viewpager);

        //Create array for the relative layouts of each tab's content
        SparseArray<RelativeLayout> detailViews = new SparseArray<>();
        // The keys are tab positions: 0 is the vouchers tab and 1 is the deals tab. onTabSelected
        // relies on this order.
        detailViews.put(0, voucherView);
        detailViews.put(1, dealView);

        // The action bar elevation is saved and set to 0 while this unit is shown. onDestroy()
        // restores the saved value, which is 0 if this method never ran.
        this.elevation = ((Template) getActivity()).getSupportActionBar().getElevation();
        ((Template) getActivity()).getSupportActionBar().setElevation(0);

        //set tabs with adapter
        ClientcardViewpagerAdapter clientcardPagerAdapter = new ClientcardViewpagerAdapter(getActivity(), detailViews);
        clientcardViewpager.setAdapter(clientcardPagerAdapter);
        tabHost.setViewPager(clientcardViewpager);
    }

    private void initQrScanner() {

        //make the camera preview clickable
        QRReader.setClickable(true);

        QRReader.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String text, PointF[] points) {

                //stop the qrReader
                stopQRScanner();

                //add credits to the user
                addCredits(text);

            }

            @Override
            public void cameraNotFound() {
                //notify user there is no camera
                noCamera();
            }

            @Override
            public void QRCodeNotFoundOnCamImage() {
                //do nothing
            }
        });
    }

    private void noCamera() {
        //notify the user that the app could not connect to the camera
        UAMessage.showAlert(getActivity(), getLanguageString(UALang.capture_camera_functionality_alert_title), getLanguageString(UALang.capture_camera_functionality_alert_text)
                , getLanguageString(UALang.capture_camera_functionality_alert_button_ok), null);
    }

    private void setVouchers() {

        // Find the vouchers header view.
        UATextView vouchersHeader = (UATextView) clientcardView.findViewById(R.id.ccr_vouchers_header);
        vouchersHeader.setTextColor(getResources().getColor(R.color.text_primary));

        //Set header to vouchers header.
        vouchersHeader.setText(getLanguageString(UALang.clientcard_vouchers_section_title));

        //get a reference to the no vouchers text
        noVouchersText = (UATextView) clientcardView.findViewById(R.id.ccr_vouchers_no_items);

        //set up basic properties
        //get a reference to the vouchers listView
        vouchersList = (ListView) voucherView.findViewById(R.id.ccv_listview);

        //add header to vouchers listview
        vouchersList.addHeaderView(clientcardView);

        // When a caller sets UPDATE_DEALS, a server refresh starts here. resetVouchers() below
        // still runs at once with cached data, and runs again when the refresh returns. The
        // arguments bundle must be non-null, because containsKey is called on it directly.
        if (mBundle.containsKey(UPDATE_DEALS) && mBundle.getBoolean(UPDATE_DEALS))
            updateUvnD();

        //function to reset the vouchers to get the latest vouchers
        resetVouchers();


        vouchersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //if position is the one below the header
                if (position > 0) {
                    // The list has the card view as header row 0, so row N maps to vouchers[N -
                    // 1]; the position > 0 check keeps a tap on the card from opening a detail
                    // sheet.
                    initDealDetail(vouchers[position - 1]);
                    setDealAgreement();
                    showDealAgreement();
                }
            }
        });
    }

    private void resetVouchers() {

        //get dealVouchers and loyaltyVouchers with separate get methods
        Object[] dealVouchers = userVnD.getDealVouchers();
        Object[] loyaltyVouchers = userVnD.getLoyaltyVouchers();

        //fill vouchers array with both vouchers
        vouchers = new Object[dealVouchers.length + loyaltyVouchers.length];
        System.arraycopy(dealVouchers, 0, vouchers, 0, dealVouchers.length);
        System.arraycopy(loyaltyVouchers, 0, vouchers, dealVouchers.length, loyaltyVouchers.length);

        //initialise adapters
        if (vAdapter != null) vAdapter.clear();
        vAdapter = new UAClientcardAdapter(getActivity(), vouchers, getUserModel());

        //set adapter for the listView

        vouchersList.setAdapter(vAdapter);
        //if there are no vouchers, show a message to indicate this
        if (dealVouchers.length == 0 && loyaltyVouchers.length == 0) {
            noVouchersText.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
            noVouchersText.setTextColor(getResources().getColor(R.color.text_primary));
            noVouchersText.setText(getLanguageString(UALang.clientcard_no_vouchers_available_text));
            noVouchersText.setVisibility(View.VISIBLE);
        } else
            noVouchersText.setVisibility(View.GONE);
        //set deals then:
        setDeals();
    }

    private void setDeals() {
        //setup the dealsView from the main Clientcard View

        //set up basic properties
        //get a reference to the deals listView
        ListView dealsList = (ListView) dealView.findViewById(R.id.ccd_listview);
        changeEdgeEffectLollipop(getActivity(), dealsList);

        // Final so the Handler below can index into the same array the adapter shows.
        final Object[] loyaltyDeals = userVnD.getLoyaltyDeals();

        UATextView noDealsText = (UATextView) dealView.findViewById(R.id.ccd_no_results);

        if (loyaltyDeals.length > 0) {

            noDealsText.setVisibility(View.GONE);
            dealsList.setVisibility(View.VISIBLE);

            //create on click message handler
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 carries the tapped index into loyaltyDeals; -1 means no item was
                    // chosen.
                    if (msg.arg1 != -1) {
                        initDealDetail(loyaltyDeals[msg.arg1]);
                        setDealAgreement();
                        showDealAgreement();
                    }
                }
            };

            UAClientcardAdapter adapter = new UAClientcardAdapter(getActivity(), loyaltyDeals, getUserModel(), handler);

            dealsList.setAdapter(adapter);


        } else {
            noDealsText.setVisibility(View.VISIBLE);
            dealsList.setVisibility(View.GONE);
            noDealsText.setText(getLanguageString(UALang.clientcard_no_deals_available_text));
        }

        //hide loading
        try {
            ((Template) getActivity()).getUaNavigation().hideUnitLoader();
        } catch (NullPointerException e) {
            // The navigation object can be missing, for example when this runs from a late server
            // callback, so the NPE is logged instead of crashing.
            UALogger.logException(TAG, e);
        }
        if (pDialog != null) pDialog.dismiss();

    }

    private void setQrButton() {
        //get refernece to the center button
        RelativeLayout qrButton = (RelativeLayout) clientcardView.findViewById(R.id.ccr_qr_wrapper);

        //get reference to the more credits text
        UATextView qrTag = (UATextView) clientcardView.findViewById(R.id.ccr_qr_tag);

        // Only the first two words of the label are used, one per line. For example, "Get more
        // credits" shows as "Get" and "credits"; a single word shows alone.
        String[] qrTagText = getLanguageString(UALang.clientcard_more_credits_label).split(" ");

        qrTag.setText(qrTagText.length > 1 ? qrTagText[0] + "\n" + qrTagText[1] : qrTagText[0]);

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //show preview view
                QRReader.setVisibility(View.VISIBLE);

                //start preview
                QRReader.getCameraManager().startPreview();

                //set hamburger menu to x
                ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.X, true);

                //create hamburger listener to cancel on second click
                //create on click message handler
                Handler menuButtonhandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        stopQRScanner();

                    }
                };

                ((Template) getActivity()).getUaNavigation().registerMenuPressedListener(menuButtonhandler);


            }
        });

    }

    private void stopQRScanner() {

        //unregister listener so that this none of the functions are called
        ((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();

        //hide the qrReader
        QRReader.setVisibility(View.GONE);

        //check if this is a sub screen or top of stack screen
        if (getFragmentManager().getBackStackEntryCount() > 0)
            ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.ARROW, true);

        else
            ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.BURGER, true);

    }

    private void setCredits() {

        //find reference to credits tag
        UATextView creditsTag = (UATextView) clientcardView.findViewById(R.id.ccr_credits_tag);

        // Same two-line split as the QR label: only the first two words are shown, one per line.
        String[] creditsTagText = getLanguageString(UALang.clientcard_voucher_credits_label).split(" ");

        creditsTag.setText(creditsTagText.length > 1 ? creditsTagText[0] + "\n" + creditsTagText[1] : creditsTagText[0]);

        //get a reference to the user's credits Impact Text
        credits = (Impact) clientcardView.findViewById(R.id.ccr_credits);

        //call formulate credits to pad the credits with leading 0s
        formulateCredits();

    }

    private void formulateCredits() {

        if (credits == null) {
            credits = (Impact) clientcardView.findViewById(R.id.ccr_credits);
        }

        // Pads the count to three digits: 0 or below (including -1) gives 000, 7 gives 007, 42
        // gives 042, and 123 or more is shown as is.
        if (getUserModel().getCredits() <= 0) {
            credits.setText("000");
        } else if (getUserModel().getCredits() < 10) {
            credits.setText("00" + getUserModel().getCredits());
        } else if (getUserModel().getCredits() < 100) {
            credits.setText("0" + getUserModel().getCredits());
        } else {
            credits.setText(getUserModel().getCredits() + "");
        }

    }

    private void setUserCredentails() {
        name.setText(getUserModel().getFirstname() + " " + getUserModel().getLastname());
        name.setText(getUserModel().getFirstname() + " " + getUserModel().getLastname());
        email.setText(getUserModel().getEmail());
        clientcode.setText(getUserModel().getClientcode());

        //set the barcode
        ImageView barcode = (ImageView) cardView.findViewById(R.id.card_barcode);

        //load the barcode image, falling back to the default barcode
        Picasso.with(getActivity()).load(getUserModel().getBarcode()).placeholder(R.drawable.barcode).error(R.drawable.barcode).into(barcode);

    }

    private void addCredits(String qr) {
        //notify progress
        pDialog = progDialog.show();

        //setup progress handler
        Handler creditsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // arg1 is 1 when JSON came back, 0 when msg.obj holds an ApiRequest.ApiError, and
                // anything else for a failure without details.
                if (msg.arg1 == 1) {

                    JSONObject obj = (JSONObject) msg.obj;

                    try {

                        //check for succes boolean
                        if (obj.getBoolean("success")) {

                            //notify user credits have been updated
                            updateCredits(obj.getInt(CREDITS_ADDED));
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }

                } else if (msg.arg1 == 0) {

                    //hide progress dialog
                    if (pDialog != null) pDialog.dismiss();

                    //there has been a problem with the request
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;

                    String text;

                    //check if there is key value
                    if (error.getKey() != null && !error.getKey().equals("null")) {
                        text = getLanguageString(error.getKey());
                    } else {
                        text = getLanguageString(UALang.general_alert_errorserver_text);
                    }

                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , text, getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                } else {
                    //something has gone wrong, notify the user
                    if (pDialog != null) pDialog.dismiss();
                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , getLanguageString(UALang.general_alert_errorserver_text)
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                }
            }
        };

        //create json for post data
        JSONObject creditsJson = new JSONObject();

        try {
            creditsJson.put(USER_UID, getUserModel().getUserUid());
            // The scanned QR text is sent as-is as the credit code uid, next to the user uid.
            creditsJson.put(CREDITCODE_UID, qr);


        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        //make request
        ApiRequest.makeRequestForResponse(false, getString(R.string.base_api_url) + getString(R.string.clientcard_add_credits), getActivity(), creditsJson, "basic", creditsHandler);

    }

    private void updateCredits(int creditsToAdd) {
        //  credits = credits +   creditsToAdd
        //check if user credits are still -1. If so, set them to 0 before add
        if (getUserModel().getCredits() == -1) {
            // A value of -1 means the user has no credits yet, so the extra +1 makes the sum start
            // from 0. For example, -1 + 5 + 1 gives 5 instead of 4.
            getUserModel().setCredits(getUserModel().getCredits() + creditsToAdd + 1);
        } else {
            getUserModel().setCredits(getUserModel().getCredits() + creditsToAdd);
        }
        //notify user that all went well
        showCreditsSuccess();

        //update the view
        updateCreditsView();
        //set deals to update latest deals
        setDeals();
    }

    private void showCreditsSuccess() {

        //e.g showAlert(context, title, message, negative button text, handler)
        UAMessage.showAlert(getActivity(), getLanguageString(UALang.clientcard_qr_alert_credits_added_title), getLanguageString(UALang.clientcard_qr_alert_credits_added_text)
                , getLanguageString(UALang.clientcard_qr_alert_credits_added_button_ok), null);

    }

    private void updateCreditsView() {
        //SEt the credits properly
        if (credits == null) {
            credits = (Impact) clientcardView.findViewById(R.id.ccr_credits);
        }
        credits.setText(getUserModel().getCredits() + "");

        // Same three-digit padding as formulateCredits(). For example, 5 gives 005 and 250 gives
        // 250.
        if (getUserModel().getCredits() <= 0) {
            credits.setText("000");
        } else if (getUserModel().getCredits() < 10) {
            credits.setText("00" + getUserModel().getCredits());
        } else if (getUserModel().getCredits() < 100) {
            credits.setText("0" + getUserModel().getCredits());
        } else {
            credits.setText(getUserModel().getCredits() + "");
        }
    }

    private void initDealDetail(Object item) {

        //set alpha of header bar
        dealAgreementCreditsWrapper.setAlpha(1);

        //add "0" credits if they are -1
        setBottomBarCredits(getUserModel().getCredits() == -1 ? 0 : getUserModel().getCredits());

        //set the view with the correct item
        if (item instanceof UAModelLoyaltyDealItem)
            iniDealItem((UAModelLoyaltyDealItem) item);
        if (item instanceof UAModelDealVoucherItem) iniDealVoucherItem((UAModelDealVoucherItem) item);
        if (item instanceof UAModelLoyaltyVoucherItem)
            iniLoyaltyVoucherItem((UAModelLoyaltyVoucherItem) item);


    }

    private void iniDealVoucherItem(UAModelDealVoucherItem item) {
        //hide the credits cost
        setCreditsCost(-1);
        //SET PRICE TO value of deal
        setPrice(item.getPrice());
        setTitle(item.getName());
        setDescription(item.getDescription());
        setButton(getLanguageString(UALang.clientcard_voucher_button_use), item);
        setBarcode(item.getBarcode());
        setRemoveText(item);
        setExpiration(-1);
        setDisclaimer(null);
        removeHeaderCheck();
    }

    private void iniLoyaltyVoucherItem(UAModelLoyaltyVoucherItem item) {
        //hide the credits cost
        setCreditsCost(-1);
        setTitle(item.getName());
        setDescription(item.getDescription());
        setButton(getLanguageString(UALang.clientcard_voucher_button_use), item);
        setBarcode(item.getBarcode());
        setRemoveText(item);
        //set expiration
        setExpiration(item.getExpiration());
        setDisclaimer(null);
        removeHeaderCheck();
    }

    private void iniDealItem(UAModelLoyaltyDealItem item) {
        //show the credits cost; the barcode stays hidden until the deal is bought
        setCreditsCost(item.getCredits());
        setTitle(item.getName());
        setDescription(item.getDescription());
        setButton(getLanguageString(UALang.clientcard_voucher_button_purchase), item);
        //set expiration
        setExpiration(item.getEnd());
        setBarcode(null);
        setRemoveText(null);
        setDisclaimer(item.getDisclaimer());
        // Must run last, after setCreditsCost() and setExpiration(), because it decides the header
        // layout from the visibility those two calls just set.
        removeHeaderCheck();
    }

    private void setPrice(double price) {
        UATextView priceTV = (UATextView) rootView.findViewById(R.id.ccdv_credits_cost);

        priceTV.setTextColor(getResources().getColor(R.color.text_secondary));

        priceTV.setVisibility(View.VISIBLE);
        // Negative prices are shown as 0. For example, -2.5 is formatted as a zero amount.
        if (price < 0) price = 0;

        priceTV.setText(UACurrency.getFormattedCurrency(getActivity(), price));
    }

    private void setRemoveText(Object item) {
        UATextView removeText = (UATextView) rootView.findViewById(R.id.ccdv_remove);
        // A null item means the entry cannot be removed, for example a deal that has not been
        // bought yet, so the remove link is hidden.
        if (item != null) {
            removeText.setText(getLanguageString(UALang.clientcard_voucher_label_remove));
            removeText.setVisibility(View.VISIBLE);
            removeText.setTextColor(getResources().getColor(R.color.text_secondary));
            final Object myItem = item;
            removeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // create alert to remove the voucher
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getLanguageString(UALang.clientcard_voucher_alert_remove_text))
                            .setCancelable(false)
                            .setPositiveButton(getLanguageString(UALang.clientcard_voucher_alert_remove_button_yes),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            hideDealAgreement();
                                            pDialog = progDialog.show();
                                            // The removal runs only after the user confirms. The
                                            // handler in deleteVoucher() dismisses the progress
                                            // dialog shown just above.
                                            deleteVoucher(myItem);
                                        }
                                    })
                            .setNegativeButton(getLanguageString(UALang.clientcard_voucher_alert_remove_button_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else removeText.setVisibility(View.GONE);
    }

    private void removeHeaderCheck() {

        if (dealAgreementCreditsWrapper.getVisibility() == View.VISIBLE) {
            agreementSpacer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.slide_up_spacer)));
            dealAgreementHeader.setVisibility(View.VISIBLE);

        } else if (expWrapper.getVisibility() == View.VISIBLE) {
            agreementSpacer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.slide_up_spacer)));
            dealAgreementHeader.setVisibility(View.VISIBLE);

        } else {
            // When neither credits nor expiry is shown, the header bar is removed and the spacer
            // grows by its height, so the sheet content stays where it was. getHeight() returns 0
            // before the first layout pass, so the spacer then gets only the base dimension.
            int newHeight = dealAgreementHeader.getHeight() + getActivity().getResources().getDimensionPixelSize(R.dimen.slide_up_spacer);

            agreementSpacer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
            dealAgreementHeader.setVisibility(View.GONE);
        }
    }

    private void setBarcode(String barcode) {
        //set the barcode
        RelativeLayout barcodeWrapper = (RelativeLayout) rootView.findViewById(R.id.ccdv_barcodeWrapper);
        if (barcode != null) {
            barcodeWrapper.setVisibility(View.VISIBLE);
            ImageView barcodeIV = (ImageView) rootView.findViewById(R.id.ccdv_barcode);
            //set the barcode image from the link
            Picasso.with(getActivity()).load(barcode).into(barcodeIV);

        } else barcodeWrapper.setVisibility(View.GONE);
    }

    private void setCreditsCost(int cost) {
        //set the credits cost
        UATextView creditsCost = (UATextView) rootView.findViewById(R.id.ccdv_credits_cost);
        // A cost of -1 means no credits cost: the text is removed with GONE, and the wrapper is
        // made INVISIBLE so removeHeaderCheck() can tell there is nothing to show.
        if (cost == -1) {
            creditsCost.setVisibility(View.GONE);

            dealAgreementCreditsWrapper.setVisibility(View.INVISIBLE);
        } else {
            creditsCost.setVisibility(View.VISIBLE);
            creditsCost.setText(cost + " " + getLanguageString(UALang.clientcard_label_credits));
            creditsCost.setTextColor(getResources().getColor(R.color.text_secondary));

            dealAgreementCreditsWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(String title) {
        //set the title
        UATextView titleTV = (UATextView) rootView.findViewById(R.id.ccdv_title);
        titleTV.setText(title);

    }

    private void setDescription(String description) {
        //set the description
        UATextView descriptionTV = (UATextView) rootView.findViewById(R.id.ccdv_description);
        descriptionTV.setText(description);
        descriptionTV.setTextColor(getResources().getColor(R.color.text_secondary));
    }

    private void setButton(String text, final Object item) {
        //set the onClick Listener and  set the text corresponding to the figure
        UAButton button = (UAButton) rootView.findViewById(R.id.ccdv_btn);

        if (item instanceof UAModelLoyaltyDealItem) {
            button.setText(getLanguageString(UALang.clientcard_voucher_button_purchase));
        } else {
            button.setText(getLanguageString(UALang.clientcard_voucher_button_use));
        }

        //set text of the button
        button.setText(text);

        //if loyaltyDealItem, use credits method, otherwise use voucher
        final Object myItem = item;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myItem instanceof UAModelLoyaltyDealItem) {

                    //Check disclaimer is accepted
                    if (agreementAgreeCheckbox.isChecked()) {
                        //check credits of the user
                        if (getUserModel().getCredits() >= ((UAModelLoyaltyDealItem) myItem).getCredits()) {

                            //CREATE ALERT TO ASK USER IF THEY ARE SURE THEY WANT THE ITEM FOR x CREDITS --
                            String name = ((UAModelLoyaltyDealItem) myItem).getName();
                            String credits = "" + ((UAModelLoyaltyDealItem) myItem).getCredits();

                            //retrieve language model
                            UALanguage lang = UAModel.getInstance(getActivity()).getLanguage();

                            //get replace string, and insert variables for name and credits
                            String text = lang.getStringWithPlaceholder(UALang.clientcard_voucher_alert_buy_text,
                                    new String[]{
                                            name,
                                            credits});

                            // create alert to make purchase
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getLanguageString(UALang.clientcard_voucher_alert_buy_title))
                                    .setMessage(text).setCancelable(true)
                                    .setPositiveButton(getLanguageString(UALang.clientcard_voucher_alert_buy_button_OK),
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(final DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    // The sheet is closed first, because a successful
                                                    // purchase replaces this whole unit.
                                                    hideDealAgreement();
                                                    pDialog = progDialog.show();
                                                    //purchase deal of the user
                                                    purchaseDeal((UAModelLoyaltyDealItem) myItem);

                                                }
                                            }).setNegativeButton(getLanguageString(UALang.clientcard_voucher_alert_buy_button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false)
                                    .create()
                                    .show();

                        } else {

                            UAMessage.showAlert(getActivity(), getLanguageString(UALang.clientcard_qr_alert_fail_title),
                                    getLanguageString(UALang.clientcard_voucher_alert_nocredits),
                                    getLanguageString(UALang.clientcard_voucher_alert_nocredits_button_ok),
                                    new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            //do nothing
                                            return false;
                                        }
                                    }));

                        }

                    } else {
                        //Disclaimer is not accepted, show user.
                        UAMessage.showAlert(getActivity(), getLanguageString(UALang.home_deal_voucher_terms_error_title),
                                getLanguageString(UALang.home_deal_voucher_terms_error_text),
                                getLanguageString(UALang.home_deal_voucher_terms_error_button_ok),
                                null);
                    }

                } else {
                    //FIRST ASK USER IF THEY ARE SURE THEY WANT TO USE THE ITEM
                    // create alert to make use of voucher
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getLanguageString(UALang.clientcard_voucher_alert_use_text))
                            .setCancelable(false)
                            .setPositiveButton(getLanguageString(UALang.clientcard_voucher_alert_use_button_OK),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // The sheet is hidden and the progress dialog shown
                                            // before the request. The response handlers dismiss
                                            // pDialog.
                                            hideDealAgreement();
                                            pDialog = progDialog.show();
                                            useVoucher(myItem);
                                        }
                                    })
                            .setNegativeButton(getLanguageString(UALang.clientcard_voucher_alert_use_button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false)
                            .create()
                            .show();
                }
            }
        });
    }

    private void setBottomBarCredits(int credits) {
        //update bottom bar credits
        //get fields for bottom bar
        Impact mCredits = (Impact) rootView.findViewById(R.id.ccdv_credits_count);
        mCredits.setText(credits + "");

        UATextView credits_tag = (UATextView) rootView.findViewById(R.id.ccdv_credits_tag);
        credits_tag.setTextColor(getResources().getColor(R.color.white));

        //split text so that it is on 2 lines, and replace and spacec with a new line
        String credits_tag_alt = getLanguageString(UALang.clientcard_voucher_credits_label).replace(" ", "\n");

        credits_tag.setText(credits_tag_alt);
    }

    private void setExpiration(long expiration) {

        UATextView expirationTag = (UATextView) rootView.findViewById(R.id.ccdv_expTag);
        UATextView expirationText = (UATextView) rootView.findViewById(R.id.ccdv_exp);
        // A value of -1 hides the expiry. The wrapper is made INVISIBLE rather than GONE so it
        // keeps its space, and removeHeaderCheck() reads that visibility.
        if (expiration == -1) {
            expirationTag.setVisibility(View.GONE);

            expirationText.setVisibility(View.GONE);

            expWrapper.setVisibility(View.INVISIBLE);
        } else {
            expirationTag.setText(getLanguageString(UALang.clientcard_expire_label));
            expirationTag.setTextColor(getResources().getColor(R.color.text_secondary));
            expirationTag.setVisibility(View.VISIBLE);

            expirationText.setText(getDate(expiration));
            expirationText.setTextColor(getResources().getColor(R.color.text_secondary));
            expirationText.setVisibility(View.VISIBLE);

            expWrapper.setVisibility(View.VISIBLE);
        }

    }

    private String getDate(long timestamp) {
        //put timestamp to date string
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        String formattedDate = sdf.format(date);

        return formattedDate;
    }

    private void deleteVoucher(Object item) {
        StringBuilder url = new StringBuilder();

        //CHECK WHICH TYPE OF VOUCHER, AND DELETE CORRECT ONE
        if (item instanceof UAModelLoyaltyVoucherItem) {
            //get the voucher_uid
            String voucher_uid = ((UAModelLoyaltyVoucherItem) item).getUid();
            //Build together API url with variable added for voucher uid
            url.append(getString(R.string.base_api_url));
            url.append(getString(R.string.clientcard_delete_voucher));
            // The URL is the base URL, then the endpoint for the voucher type, then the voucher
            // uid appended directly. Loyalty vouchers and deal vouchers use different endpoints.
            url.append(voucher_uid);
        }

        if (item instanceof UAModelDealVoucherItem) {
            //get the voucher_uid
            String voucher_uid = ((UAModelDealVoucherItem) item).getUid();
            //Build together API url with variable added for voucher uid
            url.append(getString(R.string.base_api_url));
            url.append(getString(R.string.home_delete_voucher));
            url.append(voucher_uid);
        }

        //setup delete voucher handler
        Handler deleteVoucherHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.arg1 == 1) {

                    JSONObject obj = (JSONObject) msg.obj;

                    try {

                        //check for succes boolean
                        if (obj.getBoolean("success")) {
                            // No dismiss here: updateUvnD() ends in resetVouchers() and
                            // setDeals(), and setDeals() dismisses pDialog once the fresh list is
                            // in place.
                            updateUvnD();
                        } else {
                            if (pDialog != null) pDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }


                } else if (msg.arg1 == 0) {
                    if (pDialog != null) pDialog.dismiss();


                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;

                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , (error.getKey().equals(JSONObject.NULL) || error.getKey().equals("null")) ? getLanguageString(UALang.general_alert_errorserver_text) : getLanguageString(error.getKey())
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                } else {
                    //something has gone wrong, notify the user
                    if (pDialog != null) pDialog.dismiss();
                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , getLanguageString(UALang.general_alert_errorserver_text)
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                }

            }
        };

        ApiWithoutPostRequest.makeRequestForResponse(false, url.toString(), getActivity(), "basic", deleteVoucherHandler);

    }

    private void useVoucher(Object item) {
        StringBuilder url = new StringBuilder();

        //CHECK WHICH TYPE OF VOUCHER, AND USE CORRECT ONE
        if (item instanceof UAModelLoyaltyVoucherItem) {
            //get the voucher_uid
            String voucher_uid = ((UAModelLoyaltyVoucherItem) item).getUid();
            //Build together API url with variable added for voucher uid
            url.append(getString(R.string.base_api_url));
            url.append(getString(R.string.clientcard_use_voucher));
            // Built the same way as deleteVoucher(): base URL, then the endpoint for the voucher
            // type, then the uid. The two voucher types use different endpoints.
            url.append(voucher_uid);
        }

        if (item instanceof UAModelDealVoucherItem) {
            //get the voucher_uid
            String voucher_uid = ((UAModelDealVoucherItem) item).getUid();
            //Build together API url with variable added for voucher uid
            url.append(getString(R.string.base_api_url));
            url.append(getString(R.string.home_use_voucher));
            url.append(voucher_uid);
        }

        //setup use voucher handler
        Handler useVoucherHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.arg1 == 1) {

                    JSONObject obj = (JSONObject) msg.obj;

                    try {

                        //check for succes boolean
                        if (obj.getBoolean("success")) {
                            updateUvnD();

                        } else {
                            if (pDialog != null) pDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }

                } else if (msg.arg1 == 0) {
                    pDialog.dismiss();


                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;

                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , (error.getKey().equals(JSONObject.NULL) || error.getKey().equals("null")) ? getLanguageString(UALang.general_alert_errorserver_text) : getLanguageString(error.getKey())
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                } else {

                    //something has gone wrong, notify the user
                    if (pDialog != null) pDialog.dismiss();
                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , getLanguageString(UALang.general_alert_errorserver_text)
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                }

            }
        };

        ApiWithoutPostRequest.makeRequestForResponse(false, url.toString(), getActivity(), "basic", useVoucherHandler);
    }

    private void purchaseDeal(final UAModelLoyaltyDealItem item) {
        //initialise handler
        Handler purchaseHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.arg1 == 1) {

                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        if (obj.getBoolean("success")) {

                            //get new vouchers with new deal added and display deals
                            updateUvnD();
                            // Credits are subtracted locally so the new instance shows the new
                            // balance right away. For example, 120 credits minus a 50-credit deal
                            // shows 070.
                            getUserModel().setCredits(getUserModel().getCredits() - item.getCredits());

                            //pass a flag so the new fragment refreshes the deals
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(UPDATE_DEALS, true);

                            // The unit is replaced with a fresh instance flagged with
                            // UPDATE_DEALS, so its setVouchers() asks the server for the new list
                            // instead of relying on cached vouchers.
                            navigateWithNewPrimary(new UAFragClientcardRegistered(), bundle, false);
                        } else {
                            //unsuccesful
                            if (pDialog != null) pDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }

                } else if (msg.arg1 == 0) {
                    //hide progress dialog
                    if (pDialog != null) pDialog.dismiss();

                    //there has been a problem with the request
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;

                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title),
                            (error.getKey().equals(JSONObject.NULL) || error.getKey().equals("null")) ?
                                    getLanguageString(UALang.general_alert_errorserver_text) : getLanguageString(error.getKey()),
                            getLanguageString(UALang.general_alert_errorserver_button_ok),
                            null);
                } else {
                    //something has gone wrong, notify the user
                    if (pDialog != null) pDialog.dismiss();
                    UAMessage.showAlert(getActivity(), getLanguageString(UALang.general_alert_errorserver_title)
                            , getLanguageString(UALang.general_alert_errorserver_text)
                            , getLanguageString(UALang.general_alert_errorserver_button_ok)
                            , null);
                }

            }
        };

        //create json for post data
        JSONObject purchaseJson = new JSONObject();
        try {
            purchaseJson.put(USER_UID, getUserModel().getUserUid());
            // The request body pairs the user uid with the uid of the deal being bought.
            purchaseJson.put("deal_uid", item.getUid());
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        //make post request
        ApiRequest.makeRequestForResponse(false, getString(R.string.base_api_url) + getString(R.string.clientcard_buy_deal), getActivity(), purchaseJson, "basic", purchaseHandle);
    }

    private void updateUvnD() {
        //UPDATE THE UVND CODE
        userVnD.requestServerUpdate(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                //reset the vouchers with new ones after request has come back
                resetVouchers();
            }
        }, getUserModel().getUserUid(), clientCardModel.getUid());

    }

    private void setDealAgreement() {
        //make sure the agree view is initially hidden
        dealAgreementWrapper.setVisibility(View.INVISIBLE);
        dealTermsWrapper.setVisibility(View.INVISIBLE);

        //set click Listener to hide everything
        agreementSpacer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide the agree view
                if (dealAgreementVisible) hideDealAgreement();
            }
        });

        //load animations
        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        bottomDown.setStartOffset(100);
        bottomUp.setStartOffset(100);

        setDealTermsAndConditions();

    }

    private void setDealTermsAndConditions() {
        //initialise close
        UAButton closeBtn = (UAButton) rootView.findViewById(R.id.cc_terms_close_btn);
        closeBtn.setText(getLanguageString(UALang.general_button_close));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDealTermsAndConditions();
            }
        });
    }

    private void hideDealTermsAndConditions() {

        //hide with anim
        Animation bottomDownTnC = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        bottomDownTnC.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is cleared when the slide starts, not when it ends, so a back press
                // during the animation already goes on to the agreement sheet.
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

        dealTermsWrapper.startAnimation(bottomDownTnC);
        //hide everything
        dealTermsWrapper.setVisibility(View.INVISIBLE);
        dealTermsWrapper.setClickable(false);
    }

    private void showDealTermsAndConditions() {

        //show with anim
        Animation bottomUpTnC = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        bottomUpTnC.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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
        dealTermsWrapper.startAnimation(bottomUpTnC);
        //show everything
        dealTermsWrapper.setVisibility(View.VISIBLE);
        dealTermsWrapper.setClickable(true);

    }

    private void hideDealAgreement() {

        //unregister listener so that this none of the functions are called
        ((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();


        Animation bottomDownAgree = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        bottomDownAgree.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                View layoutOverlay = rootView.findViewById(R.id.ccdv_layout_overlay);
                // Fades the dim overlay from 0.8 to 0 over 300 ms. setFillAfter keeps the final
                // alpha after the animation ends.
                AlphaAnimation overlayAnimation = new AlphaAnimation(0.8f, 0.0f);
                overlayAnimation.setDuration(300);
                // The overlay stays VISIBLE at alpha 0 after the fade, because the fill keeps the
                // end state.
                overlayAnimation.setFillAfter(true);
                layoutOverlay.setVisibility(View.VISIBLE);
                layoutOverlay.startAnimation(overlayAnimation);
                // The flag is cleared at animation start, so a second back press during the slide
                // leaves the unit instead of hiding the sheet again.
                dealAgreementVisible = false;

                //change menu button icon
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.ARROW, true);
                else
                    ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.BURGER, true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The checkbox is unticked on every close, so each deal needs a fresh agreement before
        // purchase.
        if (agreementAgreeCheckbox != null) agreementAgreeCheckbox.setChecked(false);
        dealAgreementWrapper.startAnimation(bottomDownAgree);
        //hide everything
        dealAgreementWrapper.setVisibility(View.INVISIBLE);
        dealAgreementWrapper.setClickable(false);
    }

    private void showDealAgreement() {

        //show with anim
        Animation bottomUpAgree = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);

        //create on click message handler for the menu button
        Handler menuButtonhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (dealAgreementVisible) hideDealAgreement();

            }
        };

        ((Template) getActivity()).getUaNavigation().registerMenuPressedListener(menuButtonhandler);


        bottomUpAgree.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Show overlay
                AlphaAnimation overlayAnimation = new AlphaAnimation(0.0f, 0.8f);
                overlayAnimation.setDuration(300);
                overlayAnimation.setFillAfter(true);
                View layoutOverlay = rootView.findViewById(R.id.ccdv_layout_overlay);
                layoutOverlay.setVisibility(View.VISIBLE);
                layoutOverlay.startAnimation(overlayAnimation);
                dealAgreementVisible = true;

                //change menu button icon
                ((Template) getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.X, true);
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

    @Override
    public void onPause() {
        super.onPause();
        // Hides the reader and resets the menu icon and listener whenever the unit is paused.
        stopQRScanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((Template) getActivity()).getSupportActionBar().setElevation(elevation);
    }

    private void setDisclaimer(String disclaimer) {

        // A null disclaimer hides the whole agreement section.
        if (disclaimer != null) {
            UATextView disclaimerHeaderText = (UATextView) rootView.findViewById(R.id.cc_deal_terms_header_text);
            disclaimerHeaderText.setTextColor(getResources().getColor(R.color.ua_primary));
            disclaimerHeaderText.setText(getLanguageString(UALang.home_deal_voucher_terms));

            //show body text and required agreement section
            rootView.findViewById(R.id.cc_agreement_terms_wrapper).setVisibility(View.VISIBLE);

            //INIT CLICK AND TEXT
            UATextView disclaimerBody = (UATextView) rootView.findViewById(R.id.cc_deal_terms_body_text);
            disclaimerBody.setText(disclaimer);
            //agreement text with html for hyperlink
            agreementAgreeText.setText(Html.fromHtml(getLanguageString(UALang.home_deal_voucher_terms_agree) + " " + "<font color='#0645AD'><u>"
                    + getLanguageString(UALang.home_deal_voucher_terms) + "<u></font>"), TextView.BufferType.SPANNABLE);


            //change the text colour when pushed
            agreementAgreeText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the finger is down, the plain text without the link styling is shown
                    // as pressed feedback. Lifting the finger restores the styled link.
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        agreementAgreeText.setText(getLanguageString(UALang.home_deal_voucher_terms_agree)
                                + " " + getLanguageString(UALang.home_deal_voucher_terms));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        agreementAgreeText.setText(Html.fromHtml(getLanguageString(UALang.home_deal_voucher_terms_agree) + " " + "<font color='#0645AD'><u>"
                                + getLanguageString(UALang.home_deal_voucher_terms) + "<u></font>"), TextView.BufferType.SPANNABLE);
                    }

                    //return false to allow event to be consumed by other listeners
                    return false;
                }
            });

            agreementAgreeText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDealTermsAndConditions();
                }
            });

        } else {
            rootView.findViewById(R.id.cc_agreement_terms_wrapper).setVisibility(View.GONE);
        }

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        //sync swipe with tab selected
        clientcardViewpager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }
}
