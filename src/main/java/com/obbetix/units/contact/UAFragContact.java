/*
 * Drives a contact screen with a list of contacts, a newsletter/comment form and a floating share
 * menu. onCreate resolves the contact model and inflates the form and a padding footer once.
 * onCreateView then inflates the layout, binds views and calls initUnit, which fills the list,
 * wires the form and share buttons and installs back-press handling. That order matters: initUnit
 * reads the model and the two pre-inflated views, and the bound view fields. Sending the form
 * posts JSON to the API, and the location button appends a geocoded address to the comment; both
 * report back through Handler callbacks.
 */
package com.obbetix.units.contact;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amulyakhare.textdrawable.TextDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UAIconButton;
import com.obbetix.custom.UATextView;
import com.obbetix.geocoder.UAAddress;
import com.obbetix.geocoder.UAGeocodeLocator;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.share.EmailShare;
import com.obbetix.share.FacebookShare;
import com.obbetix.share.SmsShare;
import com.obbetix.share.TwitterShare;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragContact extends Unit {
    /**
     * Keys for the unit ID, email and comment sent in the newsletter request, plus the boolean key
     * read from its response.
     */
    private static final String CONTACT_NEWS_JSON_UNITUID_TAG = "unit_uid";
    private static final String CONTACT_NEWS_JSON_EMAIL_TAG = "email";
    private static final String CONTACT_NEWS_JSON_COMMENT_TAG = "comment";
    private static final String CONTACT_NEWS_JSON_RESPONSE_TAG = "success";

    /**
     * Fallback key passed to the model manager in onCreate when the unit's own model is not a
     * contact model.
     */
    public static final String UNIT_TYPE = "contact";
    private static final String TAG = UAFragContact.class.getName();

    /**
     * Assigned in onCreate and read by initUnit, initNewsletter and sendNewsletter, so those must
     * not run before onCreate.
     */
    private UAModelContact contactModel;
    @InjectView(R.id.contactList) ListView contactsLV;
    /**
     * Inflated once in onCreate and reused as list footers each time the view is built, so form
     * text persists on the same view objects.
     */
    private View newsletter;
    private View footer;
    /**
     * Holds the most recently appended geocoded address; it is written only when the address was
     * not already in the comment.
     */
    private String currentAddress;

    /**
     * Expandable share menu that the replacement button toggles and that a back press collapses
     * before leaving the screen.
     */
    @InjectView( R.id.menuShare)
    FloatingActionsMenu originalMenu;
    @InjectView( R.id.replacementButton)
    FloatingActionButton replacementButton;
    @InjectView( R.id.contactShareSms)
    FloatingActionButton sButton;
    @InjectView( R.id.contactShareFacebook)
    FloatingActionButton fButton;
    @InjectView( R.id.contactShareTwitter)
    FloatingActionButton tButton;
    @InjectView( R.id.contactShareEmail)
    FloatingActionButton eButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The cast fails if the unit model is some other model type; the catch then looks the
            // model up by this unit's type instead.
            this.contactModel = (UAModelContact)getUnitModel();
        } catch(ClassCastException e) {
            this.contactModel = (UAModelContact)getUnitModelManager().getUnitModelByType(UNIT_TYPE);
        }

        // Inflating these in onCreate, not in onCreateView, means initUnit can attach the same
        // instances again on later view rebuilds.
        setNewsletterLayout();
        setFooterPadding();
    }

    private void setNewsletterLayout() {
        this.newsletter = getActivity().getLayoutInflater().inflate(R.layout.contact_newsletter, null);
    }

    private void setFooterPadding() {
        this.footer = getActivity().getLayoutInflater().inflate(R.layout.contact_footer, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.contact_unit, container, false);

        setBackground();
        setNavigationParams();
        // Binding must come before the edge-effect call and initUnit, since both use contactsLV
        // and the share buttons.
        ButterKnife.inject(this,rootView);

        changeEdgeEffectLollipop(getActivity(), contactsLV);

        initUnit();

        ((Template) getActivity()).getUaNavigation().hideUnitLoader();

        return rootView;
    }

    @Override
    protected void initUnit() {
        // May be null or empty; the adapter branch below handles both alike.
        List<UAContactItem> contactList = this.contactModel.getContacts();

        // Callback for a tapped contact: msg.obj carries the UAContactItem, which goes to the map
        // fragment under key "contactItems". A null item does nothing.
        Handler mapHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle args = new Bundle();
                UAContactItem item = (UAContactItem)msg.obj;

                if (item != null) {
                    args.putParcelable("contactItems", item); //pass contact item to map

                    // Navigate to MAP
                    navigateTo(new UAFragContactMap(),args,true, true);
                }

                return false;
            }
        });

        UAAdapterContact adapter;
        // With no contacts, the adapter gets a null list and no handler, so no map navigation can
        // be triggered.
        if (contactList != null && contactList.size() > 0) {
            adapter = new UAAdapterContact(getActivity(), contactList, mapHandler);

        }else{
            adapter = new UAAdapterContact(getActivity(), null, null);
            View v = getActivity().getLayoutInflater().inflate(R.layout.contact_item, null);
            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.contactItemRoot);
            rl.setVisibility(View.GONE);

        }

        // Form and share buttons are set up before the list is filled, so the footers are
        // configured when first shown.
        initNewsletter();
        initSharing();

        // The footer count guard stops the same two views from being added twice when the view is
        // rebuilt. The footers also go in before setAdapter, which older Android versions require.
        if (contactsLV.getFooterViewsCount() == 0) {
            contactsLV.addFooterView(newsletter, null, false);
            contactsLV.addFooterView(footer, null, false);
        }

        contactsLV.setAdapter(adapter);

        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                if(originalMenu.isExpanded()){
                    originalMenu.collapse();
                }else {
                    backPressed();
                }
            }
        });
    }

    private void initNewsletter() {
        UATextView newsletterText = (UATextView)newsletter.findViewById(R.id.contactNewsletterText);
        // Form labels and hints come from the model and language strings, not from the layout.
        newsletterText.setText(this.contactModel.getNewsletterText());

        final UAEditText email = (UAEditText)newsletter.findViewById(R.id.contactNewsletterEmail);
        email.setHint(getLanguageString(UALang.contact_form_label_email));

        final UAEditText body = (UAEditText)newsletter.findViewById(R.id.contactNewsletterBody);
        body.setHint(getLanguageString(UALang.contact_form_label_text));

        UAIconButton ownLocationButton = (UAIconButton)newsletter.findViewById(R.id.contactLocationBtn);
        ownLocationButton.getLeftIcon().setText(getResources().getString(R.string.ft_location));
        ownLocationButton.getLeftIcon().setTextSize(16f);
        // Geocodes the device location and appends the address to the comment field.
        ownLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation(body);
            }
        });

        // With comments disallowed, the comment box and location button are hidden, but the send
        // handler still reads body, normally an empty string.
        if (!this.contactModel.getNewsletterCommentAllowed()) {
            body.setVisibility(View.GONE);
            ownLocationButton.setVisibility(View.GONE);
        }


        UAButton send = (UAButton)newsletter.findViewById(R.id.contactSendBtn);
        send.setText(getLanguageString(UALang.contact_button_send));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode nothing is sent, and only the unsupported message is shown.
                if(!isDemo()) {
                    // The one check on the email is that it is not empty; any non-empty text is
                    // sent as is.
                    if (!email.getText().toString().isEmpty())
                    {
                        sendNewsletter(email.getText().toString(), body.getText().toString());
                        // Both fields are cleared as soon as the request is started, before any
                        // response arrives, whether it succeeds or fails.
                        email.setText("");
                        body.setText("");
                    }
                    else
                    {
                        UAMessage.showAlert(getActivity(),
                                getLanguageString(UALang.contact_form_alert_unknownemail_title),
                                getLanguageString(UALang.contact_form_alert_unknownemail_text),
                                getLanguageString(UALang.contact_form_alert_unknownemail_button_ok), null);
                    }
                }
                else
                {
                    showDemoUnsupportedMessage();
                }
            }
        });
    }

    private void initSharing(){
        // setReplacementButton checks all four share channels, so it hides the whole menu on its
        // own, whatever order the per-channel setup runs in.
        setReplacementButton();
        setTwitterButton();
        setFacebookButton();
        setEmailButton();
        setSmsButton();
    }

    private void setReplacementButton(){
        // Raises the toggle button above its siblings so the menu's views do not cover it.
        replacementButton.bringToFront();
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
        // The icon is a glyph from the icon font drawn as text on a transparent round shape, white
        // at the configured size.
        TextDrawable ReplacementDraw = TextDrawable.builder()
                .beginConfig()
                .useFont(mTypeface)
                .fontSize((int) getResources().getDimension(R.dimen.textDrawable_size))
                .textColor(getResources().getColor(R.color.white))
                .endConfig()
                .buildRound(getString(R.string.ft_share), getResources().getColor(R.color.transparent));
        replacementButton.setIconDrawable(ReplacementDraw);
        replacementButton.setColorPressed(getColorSchemeModel().getButtPressedBG());
        replacementButton.setColorNormal(getColorSchemeModel().getButtDefaultBG());

        // If no channel is available, both the menu and its toggle are hidden, leaving no share UI
        // on the screen.
        if (!canShareByEmail() && !canShareByFacebook() && !canShareByTwitter() && !canShareBySms()){
            originalMenu.setVisibility(View.GONE);
            replacementButton.setVisibility(View.GONE);
        }
    }

    @OnClick({  R.id.replacementButton,
                R.id.contactShareSms,
                R.id.contactShareTwitter,
                R.id.contactShareFacebook,
                R.id.contactShareEmail})
    public void submit(View v) {
        // Each branch tests one ID, and the IDs differ, so each click runs at most one branch. The
        // toggle flips the menu; each channel button collapses the menu, then shares or shows the
        // demo message.
        if (v.getId() == R.id.replacementButton){
            if(this.originalMenu.isExpanded()){
                this.originalMenu.collapse();
            }else{
                this.originalMenu.expand();
            }
        }

        if (v.getId() == R.id.contactShareSms){
            if(this.originalMenu!= null) {
                this.originalMenu.collapse();
            }
            if(!isDemo()){
                new SmsShare(getActivity()).shareApp();
            }
            else{
                showDemoUnsupportedMessage();
            }

        }
        if (v.getId() == R.id.contactShareTwitter){
            if(this.originalMenu!= null) {
                this.originalMenu.collapse();
            }
            if(!isDemo()){
                new TwitterShare(getActivity()).shareApp();
            }else{
                showDemoUnsupportedMessage();
            }

        }
        if (v.getId() == R.id.contactShareFacebook){
            if(this.originalMenu!= null) {
                this.originalMenu.collapse();
            }
            if(!isDemo()) {
                new FacebookShare(getActivity()).shareApp();
            }else{
                showDemoUnsupportedMessage();
            }

        }
        if (v.getId() == R.id.contactShareEmail){
            if(this.originalMenu!= null) {
                this.originalMenu.collapse();
            }
            if(!isDemo()) {
                new EmailShare(getActivity()).shareApp();
            }else{
                showDemoUnsupportedMessage();
            }

        }
    }

    private void setSmsButton(){
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
        // The SMS icon uses a round shape like the toggle, while the Facebook, Twitter and email
        // icons below use buildRect.
        TextDrawable smsDraw = TextDrawable.builder()
                .beginConfig()
                .useFont(mTypeface)
                .textColor(getResources().getColor(R.color.white))
                .fontSize((int) getResources().getDimension(R.dimen.textDrawable_size))
                .endConfig()
                .buildRound(getString(R.string.ft_sms), getResources().getColor(R.color.transparent));
        sButton.setIconDrawable(smsDraw);
        sButton.setColorNormal(getResources().getColor(R.color.sms));
        sButton.setColorPressed(getResources().getColor(R.color.sms_selected));
        sButton.setTitle(getLanguageString(UALang.general_sms_title));
        // Each channel button is hidden on its own when that channel is unavailable; the menu
        // itself stays visible while at least one remains.
        if(!canShareBySms()) {
            sButton.setVisibility(View.GONE);
        }
    }

    private void setFacebookButton(){
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
        TextDrawable facebookDraw = TextDrawable.builder()
                .beginConfig()
                .useFont(mTypeface)
                .textColor(getResources().getColor(R.color.white))
                .fontSize((int) getResources().getDimension(R.dimen.textDrawable_size))
                .endConfig()
                .buildRect(getString(R.string.ft_facebook), getResources().getColor(R.color.transparent));
        fButton.setIconDrawable(facebookDraw);
        fButton.setColorNormal(getResources().getColor(R.color.com_facebook_blue));
        fButton.setColorPressed(getResources().getColor(R.color.facebook_selected));
        fButton.setTitle(getLanguageString(UALang.images_alert_share_facebook));
        if(!canShareByFacebook()) {
            fButton.setVisibility(View.GONE);
        }
    }

    private void setTwitterButton(){
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
        TextDrawable twitterDraw = TextDrawable.builder()
                .beginConfig()
                .useFont(mTypeface)
                .textColor(getResources().getColor(R.color.white))
                .fontSize((int) getResources().getDimension(R.dimen.textDrawable_size))
                .endConfig()
                .buildRect(getString(R.string.ft_twitter), getResources().getColor(R.color.transparent));
        tButton.setIconDrawable(twitterDraw);
        tButton.setColorNormal(getResources().getColor(R.color.twitter));
        tButton.setColorPressed(getResources().getColor(R.color.twitter_selected));
        tButton.setTitle(getLanguageString(UALang.images_alert_share_Twitter));
        if(!canShareByTwitter()) {
            tButton.setVisibility(View.GONE);
        }
    }

    private void setEmailButton(){
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), Fontastic.getFontName());
        TextDrawable emailDraw = TextDrawable.builder()
                .beginConfig()
                .useFont(mTypeface)
                .textColor(getResources().getColor(R.color.white))
                .fontSize((int) getResources().getDimension(R.dimen.textDrawable_size))
                .endConfig()
                .buildRect(getString(R.string.ft_email), getResources().getColor(R.color.transparent));
        eButton.setIconDrawable(emailDraw);
        eButton.setColorNormal(getResources().getColor(R.color.gmail));
        eButton.setColorPressed(getResources().getColor(R.color.gmail_selected));
        eButton.setTitle(getLanguageString(UALang.images_alert_share_email));
        if(!canShareByEmail()) {
            eButton.setVisibility(View.GONE);
        }
    }


    private void sendNewsletter(String email, String body) {
        try {
            // arg1 == 1 means msg.obj is the JSON response; any other value means it is an
            // ApiRequest.ApiError. The error's details are not used, and the generic failure alert
            // is shown.
            Handler newsHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        JSONObject response = (JSONObject)msg.obj;

                        try {
                            // The "success" boolean picks the confirmation or the failure alert.
                            // If the key is missing, getBoolean throws, which is only logged, so
                            // no alert appears.
                            if (response.getBoolean(CONTACT_NEWS_JSON_RESPONSE_TAG)) {
                                UAMessage.showAlert(getActivity(),
                                                    getLanguageString(UALang.contact_alert_request_sent_title),
                                                    getLanguageString(UALang.contact_alert_request_sent_text),
                                                    getLanguageString(UALang.contact_alert_request_sent_ok), null);
                            } else {
                                UAMessage.showAlert(getActivity(),
                                                    getLanguageString(UALang.contact_form_alert_fail_title),
                                                    getLanguageString(UALang.contact_form_alert_fail_text),
                                                    getLanguageString(UALang.contact_form_alert_fail_button_ok), null);
                            }
                        } catch (JSONException e) {
                            UALogger.logException(TAG, e);
                        }
                    }
                    else {
                        ApiRequest.ApiError error = (ApiRequest.ApiError)msg.obj;
                        UAMessage.showAlert(getActivity(),
                                            getLanguageString(UALang.contact_form_alert_fail_title),
                                            getLanguageString(UALang.contact_form_alert_fail_text),
                                            getLanguageString(UALang.contact_form_alert_fail_button_ok), null);
                    }

                    return false;
                }
            });

            JSONObject newsJson = new JSONObject();
            newsJson.put(CONTACT_NEWS_JSON_UNITUID_TAG, this.contactModel.getUnitUid());
            newsJson.put(CONTACT_NEWS_JSON_EMAIL_TAG, email);
            newsJson.put(CONTACT_NEWS_JSON_COMMENT_TAG, body);

            // The endpoint is the two string resources joined, base URL then path; newsHandler
            // receives the outcome.
            ApiRequest.makeRequestForResponse(true, getString(R.string.base_api_url) + getString(R.string.newsletter_url), getActivity(), newsJson, "basic", newsHandler);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Shows a spinner, asks UAGeocodeLocator for the current address, and on reply merges it into
     * edit and dismisses the spinner.
     */
    protected void getCurrentLocation(final UAEditText edit) {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());

        Handler locationHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UAAddress address = (UAAddress)msg.obj;
                String displayText = edit.getText().toString();
                String newAddress = address.getFormattedAddress();


                // compare by the address prefix (at most 10 chars) to avoid duplicates
                if(!displayText.contains(newAddress.substring(0, Math.min(10, newAddress.length())))){
                    currentAddress = newAddress;

                    // An empty field takes the address alone; otherwise the address goes on a new
                    // line after the existing text.
                    if (displayText.equals("")) {
                        displayText = currentAddress;
                    }
                    else {
                        displayText = displayText + "\n" + currentAddress;
                    }


                    edit.setText(displayText);
                }


                // Dismissed whether or not the text changed, so a duplicate address still ends the
                // spinner.
                pDialog.dismiss();

                return false;
            }
        });
        if(!isDemo()) {
            pDialog.setMessage(getLanguageString(UALang.general_alert_loading));
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelable lets the user close the spinner early, but the locator callback still
            // runs later and updates the field.
            pDialog.setCancelable(true);
            pDialog.show();
            UAGeocodeLocator locator = new UAGeocodeLocator(getActivity());
            locator.makeCurrentLocation(locationHandler);
        }
        else{
            // In demo mode no location is requested and the spinner is never shown. Instead, a
            // no-access alert appears with the app name filled into its text.
            UAMessage.showAlert(getActivity(),getLanguageString(UALang.general_location_alert_save_noaccess_title),
                    getUALanguage().getStringWithPlaceholder(UALang.general_location_alert_save_noaccess_text,new String[]{getUAModel().getAppName()}) ,
                    getLanguageString(UALang.demo_alert_functionality_error_button_label),null);
        }
    }
}
