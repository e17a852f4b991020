/*
 * Shows a preview of the client card for a user who has not activated it yet and lets them
 * register it. onCreate picks the card model from the arguments or from the unit model manager.
 * onCreateView inflates the layout, injects the views and runs initUnit, which builds the colour
 * scheme first and then fills the header, picture, name, email, code labels, enlarge button,
 * barcode and activate button. Pressing activate registers the user through UAUserRequest, stores
 * the returned user and refreshes vouchers and deals. After that it moves on to the registered
 * card screen or back to the caller.
 */
package com.obbetix.units.clientcard;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.ShapeMaker;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAProgressDialog;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UserModel;
import com.obbetix.model.UserVouchersAndDeals;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UAFragClientcardPreview extends Unit{

    /**
     * Fragment arguments captured in onCreate. They are read again in checkClientcardRegistration
     * to choose where to go after activation.
     */
    private Bundle mBundle;

    private static final String TAG = UAFragClientcardPreview.class.getName();

    /**
     * Created in onCreateView. pDialog is the dialog it shows when activation starts, and the
     * activation handler dismisses it.
     */
    private UAProgressDialog progDialog;
    private ProgressDialog pDialog;

    /**
     * Set by prepareClientCardColourScheme and read by every set* method that colours the card, so
     * that method must run first.
     */
    private ClientcardColourScheme ccs;
    /**
     * Card model resolved in setUnitModel. It supplies the colour scheme and the uid sent with the
     * vouchers and deals refresh.
     */
    private UAModelClientcard clientCardModel;


    /**
     * Assigned by the companion injector during ButterKnife.inject and null before it runs.
     */
    @InjectView(R.id.ccp_card) View cardView;
    @InjectView(R.id.ccp_btn_activate) UAButton activate;
    @InjectView(R.id.ccp_header_text) UATextView cardPreviewHeader;

    @InjectView(R.id.card_header) RelativeLayout cardHeader;
    @InjectView(R.id.card_logo) ImageView cardHeaderLogo;
    @InjectView(R.id.card_separator) RelativeLayout cardSeparator;
    @InjectView(R.id.card_user_pic) RoundedImageView userPic;
    @InjectView(R.id.card_code) UATextView clientCode;
    @InjectView(R.id.card_code_tag) UATextView clientCodeTag;
    @InjectView(R.id.card_email) UATextView email;
    @InjectView(R.id.card_email_tag) UATextView emailTag;
    @InjectView(R.id.card_name) UATextView name;
    @InjectView(R.id.card_name_tag) UATextView nameTag;
    @InjectView(R.id.card_expandLayout) RelativeLayout expand;
    @InjectView(R.id.card_expandBtn) Fontastic expandBtn;
    @InjectView(R.id.card_barcode_wrapper) RelativeLayout barcodeWrapper;
    @InjectView(R.id.card_barcode)  ImageView barcode;
    @InjectView(R.id.card_image) RoundedImageView cardBGImage;
    @InjectView(R.id.card_overlay) LinearLayout cardColourOverlay;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before setUnitModel, which looks up the model in them.
        mBundle = this.getArguments();
        setUnitModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cc_preview, container, false);
        // Injection has to happen before initUnit, since every setup method writes to the injected
        // views.
        ButterKnife.inject(this, rootView);

        progDialog = UAProgressDialog.init(getActivity(), null);

        setNavigationParams();

        initUnit();

        return rootView;
    }

    @OnClick({R.id.card_expandLayout, R.id.card_user_pic, R.id.ccp_btn_activate})
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ccp_btn_activate:
                // In demo mode activation is refused with a message and no dialog is shown.
                // Otherwise the dialog is shown before the request, so the handler has a pDialog
                // to dismiss.
                if(!isDemo()){
                    pDialog = progDialog.show();
                    activateClientcard();
                }else{
                    showDemoUnsupportedMessage();
                }
                break;

            case R.id.card_expandLayout:
                Fragment fCRF = new UAFragClientcardRotated();
                navigateTo(fCRF, null, true, false);
                break;

            case R.id.card_user_pic:
                // The image viewer takes a list of title and image pairs plus a starting index.
                // Here the list holds only the user's photo, so 0 is the only valid index.
                ArrayList<UAImagePair> imagesObjects = new ArrayList<UAImagePair>();
                imagesObjects.add(new UAImagePair("Your photo", getUserModel().getUserImage()));

                Bundle b = new Bundle();
                b.putParcelableArrayList("image_item_list", imagesObjects);
                b.putInt("index", 0);

                navigateTo(new UAFragImageViewer(), b, true, true);

                break;

        }
    }

    @Override
    protected void initUnit() {
        // An already activated user is sent straight to the registered card screen. The setup
        // below still runs for this fragment afterwards.
        if (getUserModel().getActivated()) navigateWithNewPrimary(new UAFragClientcardRegistered(), null, true);

        setUnitTitle(getLanguageString(UALang.clientcard_preview_title));
        setBackgroundColour(Color.WHITE);

        // Builds ccs and the card backgrounds. The setters that follow read ccs, so this call has
        // to stay ahead of them.
        prepareClientCardColourScheme();

        setCard();

        setUserPicture();

        setName();
        setEmail();
        setClientCode();
        setClientcardEnlargeButton();

        setBarcode();

        setActivateButton();

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            // Routes the activity's back handling to this unit's backPressed.
            @Override
            public void doBack() {
                backPressed();
            }
        });

    }


    private void setCard() {
        // The header background takes the logo background colour from the app colour scheme model,
        // while the separator below uses the card's own scheme.
        cardHeader.setBackgroundDrawable(ShapeMaker.getRectangleShape(
                                                                    getActivity(),
                                                                    new float[]{15, 15, 15, 15, 0, 0, 0, 0},
                                                                    0, null,
                                                                    getColorSchemeModel().getLogoBGColour()));

        cardSeparator.setBackgroundColor(ccs.getSeparatorColour());

        cardPreviewHeader.setText(getLanguageString(UALang.clientcard_label_preview));

        // Picasso loads the logo asynchronously and scales it to fit within 800 by 800 pixels
        // without cropping, keeping its aspect ratio.
        Picasso.with(getActivity())
                .load(getResourcesModel().getLogoUrl())
                .resize(800, 800)
                .centerInside()
                .into(cardHeaderLogo);
    }

    private void setActivateButton() {
        activate.setText(getLanguageString(UALang.clientcard_button_activate));
    }

    private void setBarcode() {
        GradientDrawable barcodeWrapperDrawable = (GradientDrawable) getActivity().getResources().
                getDrawable(R.drawable.barcode_wrapper);
        // A 1-pixel border in the card's separator colour frames the barcode.
        barcodeWrapperDrawable.setStroke(1, ccs.getSeparatorColour());
        barcodeWrapper.setBackgroundDrawable(barcodeWrapperDrawable);

        // The barcode is a bundled drawable, loaded through Picasso like the remote images.
        Picasso.with(getActivity())
                .load(R.drawable.barcode)
                .into(barcode);
    }

    private void setClientcardEnlargeButton() {
        // Uses the default button background and text colours from the app scheme, not the card
        // scheme.
        expand.setBackgroundDrawable(ShapeMaker.getRectangleShape(
                getActivity(),
                new float[]{100, 100, 100, 100, 100, 100, 100, 100},
                0, null,
                getColorSchemeModel().getButtDefaultBG()));

        expandBtn.setTextColor(getColorSchemeModel().getButtDefaultFG());
    }

    private void setName() {
        // Java string concatenation turns a null first or last name into the text null. For
        // example, a null last name shows the first name, a space and null.
        name.setText(getUserModel().getFirstname()+" "+getUserModel().getLastname());
        name.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        name.setTextColor(ccs.getCardFGColour());

        nameTag.setText(getLanguageString(UALang.clientcard_label_name)+": ");
        nameTag.setTextColor(ccs.getCardFGColour());
    }

    private void setEmail() {
        email.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        email.setTextColor(ccs.getCardFGColour());
        email.setText(getUserModel().getEmail());

        emailTag.setText(getLanguageString(UALang.clientcard_label_email)+": ");
        emailTag.setTextColor(ccs.getCardFGColour());
    }

    private void setClientCode() {
        clientCode.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        clientCode.setTextColor(ccs.getCardFGColour());

        clientCodeTag.setText(getLanguageString(UALang.clientcard_label_code)+": ");
        clientCodeTag.setTextColor(ccs.getCardFGColour());
    }

    private void setUnitModel() {
        // A model passed in the arguments takes priority. It must be a UAModelClientcard;
        // otherwise the error is logged and the fragment goes back.
        if(mBundle.containsKey("UAFragClientcard:model") && mBundle.getParcelable("UAFragClientcard:model") != null){
            Parcelable ccModel = mBundle.getParcelable("UAFragClientcard:model");
            if(ccModel instanceof UAModelClientcard){
                clientCardModel = (UAModelClientcard) mBundle.getParcelable("UAFragClientcard:model");
            } else {
                UALogger.log(TAG, "Trying to jump to clientcard with no/incorrect unit model", UALogger.ERROR);
                backPressed();
            }
        }else{
            // With no model in the arguments, the unit's own model is used if it is a client card
            // model. If that cast fails, the model registered under the type clientcard is looked
            // up instead.
            try {
                clientCardModel = (UAModelClientcard) getUnitModel();
            } catch (ClassCastException e){
                clientCardModel = (UAModelClientcard) getUnitModelManager().getUnitModelByType("clientcard");
            }
        }
    }

    private void setUserPicture() {
        // BitmapHelper decodes the user model's stored image into the bitmap shown here.
        userPic.setImageBitmap(BitmapHelper.getDecodedBitmap(getUserModel().getUserImage()));
    }

    private void activateClientcard(){
        // The handler is created on the calling thread, which is the main thread when reached from
        // onClick, so its callbacks may touch views and dialogs. arg1 carries the outcome: 1 for a
        // JSON response, -1 for a server error, and anything else for an API error object.
        Handler ccHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1){
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        // Processing continues only when the success flag is true and
                        // UAUserRequest.setUser accepts the data. In any other case the dialog
                        // just closes with no message.
                        if(obj.getBoolean("success")) {
                            if (UAUserRequest.setUser(getActivity(), obj)) {
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        checkClientcardRegistration();
                                    }
                                };
                                UserVouchersAndDeals userVnD = UserVouchersAndDeals.getInstance(getActivity());
                                // Refreshes vouchers and deals for the user and this card.
                                // Navigation happens only when that request calls back, through
                                // checkClientcardRegistration.
                                userVnD.requestServerUpdate(handler, UserModel.getInstance(getActivity()).getUserUid(), clientCardModel.getUid());
                            }
                        }
                    } catch (JSONException e) {
                        UALogger.logException(TAG, e);
                    }
                } else if (msg.arg1 == -1){
                    UAMessage.showAlert
                            (
                                    getActivity(),
                                    getLanguageString(UALang.general_alert_errorserver_title),
                                    getLanguageString(UALang.general_alert_errorserver_text),
                                    getLanguageString(UALang.general_alert_errorserver_button_ok),
                                    null);
                } else {
                    // An error key that is null or the literal text null falls back to the generic
                    // server error text. Any other key is looked up as a language string.
                    ApiRequest.ApiError error = (ApiRequest.ApiError) msg.obj;
                    UAMessage.showAlert
                            (
                                    getActivity(),
                                    getLanguageString(UALang.general_alert_errorserver_title),
                                    (error.getKey() != null && !error.getKey().equals("null")) ? getLanguageString(error.getKey()) : getLanguageString(UALang.general_alert_errorserver_text),
                                    getLanguageString(UALang.general_alert_errorserver_button_ok),
                                    null);
                }
                // Runs after each of the three branches, including after a caught JSONException.
                // The vouchers refresh may still be pending when the dialog closes.
                pDialog.dismiss();
            }
        };
        UAUserRequest.register(getActivity(), ccHandler, true);
    }

    private void prepareClientCardColourScheme() {
        ccs = clientCardModel.getColourScheme();

        GradientDrawable roundGreyBox = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.rounded_grey_box);
        roundGreyBox.setStroke(2, ccs.getSeparatorColour());

        GradientDrawable cardDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card);
        // mutate gives this drawable its own state, so the stroke and colour set below do not
        // spread to other uses of the client_card resource. That includes the overlay loaded next
        // from the same resource.
        cardDrawable.mutate();
        cardDrawable.setStroke(1, ccs.getSeparatorColour());
        cardView.setBackgroundDrawable(cardDrawable);
        // Padding of 2 pixels keeps the card's children from covering the 1-pixel border.
        cardView.setPadding(2, 2, 2, 2);

        GradientDrawable cardOverlayDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card);
        cardOverlayDrawable.mutate();
        // The same shape without a border, used as the overlay behind the card content.
        cardOverlayDrawable.setStroke(0, 0);

        // Without a background image URL, the overlay takes the card's background colour and the
        // image view is removed from the layout. With a URL, the overlay uses the content
        // background colour and Picasso fills the image view.
        if(getResourcesModel().getBGUrl().isEmpty()){
            cardOverlayDrawable.setColor(ccs.getCardBGColour());
            cardBGImage.setVisibility(View.GONE);
        }else{
            cardOverlayDrawable.setColor(getColorSchemeModel().getContentBGColour());
            Picasso.with(getActivity())
                    .load(getResourcesModel().getBGUrl())
                    .into(cardBGImage);
        }

        cardColourOverlay.setBackgroundDrawable(cardOverlayDrawable);
    }

    public void checkClientcardRegistration() {
        // With no arguments or no UAFragHome:userRegister key, the registered card screen becomes
        // the new primary unit and receives the same arguments. With the key present, the
        // navigation shows its unit loader and this fragment goes back instead.
        if(mBundle == null || !mBundle.containsKey("UAFragHome:userRegister")) {
            navigateWithNewPrimary(new UAFragClientcardRegistered(), mBundle, true);
        } else {
            ((Template) getActivity()).getUaNavigation().showUnitLoader();
            backPressed();
        }
    }
}
