/*
 * Shows the user's client card full screen in landscape, with name, email, client code, photo and
 * barcode drawn in the colours of the client card unit's scheme. onCreateView inflates the layout,
 * hides the action bar, binds the views and resolves the client card model. It then forces
 * landscape, hides the status bar and calls initUnit. initUnit reads the colour scheme into ccs
 * before the card, header and body setup that use it, and fills in the user data last. Both the
 * back key and the shrink button leave through the same three steps: restore the system UI, return
 * to portrait with the action bar shown, then go back.
 */
package com.obbetix.units.clientcard;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.ShapeMaker;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.ServerLog;
import com.obbetix.helpers.UAFont;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragClientcardRotated extends Unit {

    /**
     * Tag attached to the server log entry written when views are missing.
     */
    private static final String TAG = "UAFragClientcardRotated.class";
    private UAModelClientcard clientCardModel;
    /**
     * Colour scheme taken from the model by prepareClientCardColourScheme; it stays null until
     * initUnit runs that step.
     */
    private ClientcardColourScheme ccs;
    /**
     * Each view field is filled by ButterKnife.inject in onCreateView from the matching id in
     * cc_rotated, and cleared by the injector's reset.
     */
    @InjectView(R.id.ccrot_shrinkLayout) RelativeLayout shrinkLayout;
    @InjectView(R.id.ccrot_shrinkBtn) Fontastic shrinkBtn;
    @InjectView(R.id.ccrot_card_image) RoundedImageView cardImage;
    @InjectView(R.id.ccrot_card_overlay) LinearLayout cardOverlay;
    @InjectView(R.id.ccrot_client_card) RelativeLayout cardLayout;
    @InjectView(R.id.ccrot_header) RelativeLayout cardHeader;
    @InjectView(R.id.ccrot_name_tag) UATextView nameTag;
    @InjectView(R.id.ccrot_name) UATextView name;
    @InjectView(R.id.ccrot_email_tag) UATextView emailTag;
    @InjectView(R.id.ccrot_email) UATextView email;
    @InjectView(R.id.ccrot_code_tag) UATextView codeTag;
    @InjectView(R.id.ccrot_code) UATextView code;
    @InjectView(R.id.ccrot_barcode_wrapper) RelativeLayout barcodeWrapper;
    @InjectView(R.id.ccrot_barcode) ImageView barcode;
    @InjectView(R.id.ccrot_card_separator) RelativeLayout cardSeparator;
    @InjectView(R.id.ccrot_logo) ImageView logo;
    @InjectView(R.id.ccrot_user_pic) RoundedImageView photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.cc_rotated, container, false);

        // Paired with showActionBar in resetOrientation, which runs on the way out.
        hideActionBar();

        // Binding has to come before initUnit, which reads every injected view.
        ButterKnife.inject(this, rootView);

        try {
            // When the unit's own model is of another type the cast throws. The fallback then asks
            // the model manager for the model registered under the type clientcard.
            clientCardModel = (UAModelClientcard) getUnitModel();
        } catch (ClassCastException e) {
            clientCardModel = (UAModelClientcard) getUnitModelManager().getUnitModelByType("clientcard");
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The second request replaces the first, so the activity ends up locked to landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below Jelly Bean the window's fullscreen flag hides the status bar; from Jelly Bean on,
        // the decor view's system UI flag does it. restoreLayout undoes whichever branch ran here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        initUnit();

        return rootView;
    }

    @Override
    protected void initUnit() {

        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                restoreLayout();
                resetOrientation();
                backPressed();
            }
        });

        setBackgroundColour(Color.WHITE);
        // Must run before iniCard and iniCardBody, because both read ccs.
        prepareClientCardColourScheme();
        iniCard();
        iniCardHeader();
        iniCardBody();
        setUserInformation();
    }

    /**
     * The injector binds this to the shrink layout through a debouncing listener.
     */
    @OnClick(R.id.ccrot_shrinkLayout)
    public void onClick(View view) {
        restoreLayout();
        resetOrientation();
        backPressed();
    }

    private void resetOrientation() {
        // Ends the landscape lock set in onCreateView by requesting portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showActionBar();
    }

    private void iniCard() {
        GradientDrawable gd = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card_background);
        // mutate gives this drawable its own state, so the stroke change below does not show up on
        // other drawables loaded from client_card_background.
        gd.mutate();
        gd.setStroke(1, ccs.getSeparatorColour());
        cardLayout.setBackgroundDrawable(gd);
        cardLayout.setPadding(2,2,2,2);

        cardSeparator.setBackgroundColor(ccs.getSeparatorColour());

        // A second, separately mutated copy of the same background is used for the overlay, with
        // its stroke removed.
        gd = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.client_card_background);
        gd.mutate();
        gd.setStroke(0,0);
        // With no background URL, the overlay takes the scheme's card colour and the image view is
        // removed from the layout. Otherwise the overlay uses the content colour and Picasso loads
        // the URL into the image view.
        if (getResourcesModel().getBGUrl().isEmpty()) {
            gd.setColor(ccs.getCardBGColour());
            cardImage.setVisibility(View.GONE);
        } else {
            gd.setColor(getColorSchemeModel().getContentBGColour());
            Picasso.with(getActivity()).load(getResourcesModel().getBGUrl()).into(cardImage);
        }
        cardOverlay.setBackgroundDrawable(gd);
    }

    private void iniCardHeader() {

        cardHeader.setBackgroundDrawable(
                ShapeMaker.getRectangleShape(
                        getActivity(),                                                    // Context
                        new float[]{15, 15, 15, 15, 0, 0, 0, 0},                        // Corner Radius
                        0,                                                                // Stroke Weight
                        null,                                                            // Stroke Colour
                        getColorSchemeModel().getLogoBGColour()                            // Fill Colour
                )
        );

        // resize with centerInside scales the logo to fit inside 800 by 800 and keeps its aspect
        // ratio, so a 1600 by 400 image comes out 800 by 200.
        Picasso.with(getActivity())
                .load(getResourcesModel().getLogoUrl())
                .resize(800,800)
                .centerInside()
                .into(logo);
    }

    private void iniCardBody() {

        name.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        name.setTextColor(ccs.getCardFGColour());
        // The label text is the localised string followed by a colon and a space, so a label Name
        // shows as "Name: ".
        nameTag.setText(getLanguageString(UALang.clientcard_label_name) + ": ");
        nameTag.setTextColor(ccs.getCardFGColour());

        email.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        email.setTextColor(ccs.getCardFGColour());
        emailTag.setText(getLanguageString(UALang.clientcard_label_email) + ": ");
        emailTag.setTextColor(ccs.getCardFGColour());

        code.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
        code.setTextColor(ccs.getCardFGColour());
        codeTag.setText(getLanguageString(UALang.clientcard_label_code) + ": ");
        codeTag.setTextColor(ccs.getCardFGColour());

        GradientDrawable gdWrapper = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.barcode_wrapper);
        gdWrapper.setStroke(1, ccs.getSeparatorColour());
        barcodeWrapper.setBackgroundDrawable(gdWrapper);

        shrinkLayout.setBackgroundDrawable(
                ShapeMaker.getRectangleShape(
                        getActivity(),                                                    // Context
                        new float[]{100, 100, 100, 100, 100, 100, 100, 100},            // Corner Radius
                        0,                                                                // Stroke Weight
                        null,                                                            // Stroke Colour
                        getColorSchemeModel().getButtDefaultBG()                        // Fill Colour
                )
        );
        shrinkBtn.setTextColor(getColorSchemeModel().getButtDefaultFG());
    }

    private void restoreLayout() {

        // Mirrors the branch in onCreateView. Below Jelly Bean the fullscreen flag is cleared and
        // force-not-fullscreen is added; otherwise SYSTEM_UI_FLAG_VISIBLE drops the fullscreen
        // system UI flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void prepareClientCardColourScheme() {
        // Null when the model's JSON has no readable colorscheme object.
        ccs =   clientCardModel.getColourScheme();
    }

    private void setUserInformation() {

        // One flag collects every missing view, so each call sends at most one log entry.
        boolean errors = false;

        if (name != null) {
            // First and last name are joined by a single space, and a null part appears as the
            // text null.
            name.setText(getUserModel().getFirstname() + " " + getUserModel().getLastname());
        } else {
            errors = true;
        }

        if (email != null) {
            email.setText(getUserModel().getEmail());
        } else {
            errors = true;
        }

        if (code != null) {

            code.setText(getUserModel().getClientcode());
        } else {
            errors = true;
        }

        if (photo != null) {

            // Null, empty and the literal string "null" all count as no image and show the
            // placeholder.
            if (getUserModel().getUserImage() == null ||
                    getUserModel().getUserImage().equals("null") || getUserModel().getUserImage().isEmpty()) {

                Picasso.with(getActivity()).load(R.drawable.image_placeholder).into(photo);

            } else {

                // A string that matches Android's web URL pattern is loaded by Picasso with
                // placeholder and error images. Any other value goes to
                // BitmapHelper.getDecodedBitmap, and the result is set directly on the view.
                if (Patterns.WEB_URL.matcher(getUserModel().getUserImage()).matches()) {

                    Picasso.with(getActivity())
                            .load(getUserModel().getUserImage())
                            .error(R.drawable.image_error)
                            .placeholder(R.drawable.image_placeholder)
                            .into(photo);

                } else {

                    photo.setImageBitmap(
                            BitmapHelper.getDecodedBitmap(getUserModel().getUserImage())
                    );
                }
            }

        } else {
            errors = true;
        }

        if (barcode != null) {

            // A non-empty barcode string is loaded as an image source, with the bundled barcode
            // drawable shown while loading and on error. An empty string shows that drawable at
            // once.
            if (!getUserModel().getBarcode().isEmpty()) {
                Picasso.with(getActivity())
                        .load(getUserModel().getBarcode())
                        .placeholder(R.drawable.barcode)
                        .error(R.drawable.barcode)
                        .into(barcode);
            } else {
                Picasso.with(getActivity()).load(R.drawable.barcode).into(barcode);
            }
        } else {
            errors = true;
        }

        if (errors) {
            ServerLog.send(getActivity(), TAG, "setUserInformation", "Null pointers encountered while trying to apply the users information to the client card.", "error");
        }
    }
}
