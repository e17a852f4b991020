/*
 * A Unit screen where a user who is not yet activated enters a first name, last name, email and
 * photo for a client card, then moves on to a preview or to an activation screen. onCreate picks
 * the client card model from the arguments or from the unit model lookups. onCreateView inflates
 * the layout, injects the views and calls initUnit, which either leaves at once for an activated
 * user or fills the form from the stored UserModel. The photo path comes in through
 * onActivityResult and onImageChosen and is kept in photo, which validateCredentials requires.
 * setCredentials then copies the photo, names and email into the UserModel singleton.
 * checkClientcardRegistration handles the next navigation and passes the arguments on only when
 * the userRegister flag is true.
 */
package com.obbetix.units.clientcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nispok.snackbar.Snackbar;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.regex.Matcher;

import static com.obbetix.model.UALanguage.UALang.*;

public class UAFragClientcard extends Unit implements ImageChooserListener {

    /**
     * Kept apart from the chooser codes 291 and 294, which onActivityResult handles in its own
     * branch.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Argument key for the model; when it holds a value that is not a UAModelClientcard,
     * setUnitModel logs an error and goes back.
     */
    public static final String UNIT_MODEL = UAFragClientcard.class.getSimpleName() + ":model";
    public static final String UNIT_TYPE = "clientcard";
    private static final String TAG = UAFragClientcard.class.getName();

    @InjectView(R.id.cc_add_photo_text)
    UATextView addPhotoText;
    @InjectView(R.id.cc_photo_overlay)
    View addPhotoOverlay;
    @InjectView(R.id.cc_add_photo_image)
    RoundedImageView addPhotoImage;
    @InjectView(R.id.cc_tv_text)
    UATextView title;
    @InjectView(R.id.cc_voornaam)
    UAEditText fNameET;
    @InjectView(R.id.cc_achternaam)
    UAEditText lNameET;
    @InjectView(R.id.cc_email)
    UAEditText emailET;
    @InjectView(R.id.cc_btn_preview)
    UAButton previewButton;
    @InjectView(R.id.ua_separator_text)
    UATextView haveClientcardSeparator;
    @InjectView(R.id.cc_text_haveClientCard)
    UATextView haveClientCardText;
    @InjectView(R.id.cc_btn_haveClientCard)
    UAButton haveClientCardButton;
    @InjectView(R.id.clientcard_scrollview)
    ScrollView scrollView;

    /**
     * Built once in setEditTextDrawable, and the same instance is set as the background of all
     * three edit texts.
     */
    private GradientDrawable ETDrawable;
    private UAModelClientcard clientCardModel;
    private ClientcardColourScheme ccs;
    private Bundle mBundle;

    /**
     * Path returned by ImageChooserManager.choose, kept so reinitializeImageChooser can rebuild
     * the manager when it is null by the time a result arrives.
     */
    private String chooseFilePath;
    /**
     * -1 until captureRequest stores the chooser code; reinitializeImageChooser reuses it.
     */
    private int chooserType = -1;
    /**
     * File path of the chosen image; null or empty means none, and validateCredentials rejects
     * both.
     */
    private String photo;

    private ImageChooserManager imageChooserManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setUnitModel, which depends on mBundle.
        mBundle = getArguments();
        setUnitModel();
    }

    private void setUnitModel() {
        // With no model key, or a null value under it, the model comes from the unit itself
        // instead of the arguments.
        if (!mBundle.containsKey(UNIT_MODEL) || mBundle.getParcelable(UNIT_MODEL) == null) {
            try {
                clientCardModel = (UAModelClientcard) getUnitModel();
            } catch (ClassCastException e) {
                // If the unit's own model is not a UAModelClientcard, the cast throws and the
                // model is looked up by the "clientcard" type instead.
                clientCardModel = (UAModelClientcard) getUnitModelManager().getUnitModelByType(UNIT_TYPE);
            }
        } else {
            Parcelable ccModel = mBundle.getParcelable(UNIT_MODEL);
            if (ccModel instanceof UAModelClientcard) {
                clientCardModel = mBundle.getParcelable(UNIT_MODEL);
            } else {
                UALogger.log(TAG, "Trying to jump to clientcard with no/incorrect unit model", UALogger.ERROR);
                // clientCardModel stays null on this path.
                backPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.client_card_unit, container, false);
        setNavigationParams();
        // Injection must come before changeEdgeEffectLollipop and initUnit, because both use the
        // injected views.
        ButterKnife.inject(this, rootView);
        changeEdgeEffectLollipop(getActivity(), scrollView);
        initUnit();
        ((Template) getActivity()).getUaNavigation().hideUnitLoader();
        return rootView;
    }

    @OnClick({R.id.cc_add_photo_background, R.id.cc_btn_preview, R.id.cc_btn_haveClientCard})
    public void onClick(View v) {
        // One handler serves three views, so it branches on the clicked view's id.
        switch (v.getId()) {

            case R.id.cc_add_photo_background:
                imageAdderHandler();
                break;
            case R.id.cc_btn_preview:
                // The form goes to the UserModel and the screen moves on only when every field
                // passes validation.
                if (validateCredentials()) {
                    setCredentials();
                    checkClientcardRegistration(new UAFragClientcardPreview());
                }
                break;
            case R.id.cc_btn_haveClientCard:
                checkClientcardRegistration(new UAFragClientcardActivation());
                break;
        }
    }

    @Override
    protected void initUnit() {
        // Three cases: in the registration flow an activated user is sent back with the loader
        // showing; any other activated user goes to the registered screen; otherwise the form is
        // built.
        if(mBundle != null && mBundle.containsKey("UAFragHome:userRegister") && getUserModel().getActivated()){
            ((Template) getActivity()).getUaNavigation().showUnitLoader();
            backPressed();
        }else if(getUserModel().getActivated()){
            goToRegistered();
        }else {
            ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
                @Override
                public void doBack() {
                    backPressed();
                }
            });

            setUnitTitle(clientCardModel.getName());
            setBackgroundColour(Color.WHITE);

            // ccs must be set before setEditTextDrawable, which takes the separator colour from
            // it.
            ccs = clientCardModel.getColourScheme();

            setViewTitle();
            setPhotoButton();
            setEditTextDrawable();
            setFirstNameEditText();
            setLastNameEditText();
            setEmailEditText();
            setPreviewButton();

            UserModel uModel = getUserModel();

            // A stored image is restored only when it is non-empty and does not match
            // Patterns.WEB_URL, so a web address is never passed to BitmapHelper.getDecodedBitmap
            // in setImageSelected.
            if (uModel != null && uModel.getUserImage() != null && !uModel.getUserImage().isEmpty() && !Patterns.WEB_URL.matcher(uModel.getUserImage()).matches()) {
                photo = uModel.getUserImage();
                setImageSelected();
            }

            setSeparator();
            setHaveClientcardButton();
        }
    }

    private void goToRegistered() {
        // Swaps in the registered screen as the new primary unit without arguments.
        navigateWithNewPrimary(new UAFragClientcardRegistered(), null, false);
    }

    private void setViewTitle() {
        title.setText(getLanguageString(clientcard_label_create_title));
        title.setTextColor(getResources().getColor(R.color.text_primary));
    }

    private void setPhotoButton() {
        addPhotoText.setTextColor(getResources().getColor(R.color.placeholder_grey_dark));
        addPhotoText.setText(getLanguageString(clientcard_photo_button_choose_or_take));
    }

    private void setEditTextDrawable() {

        if (ccs == null) {
            ccs = clientCardModel.getColourScheme();
        }

        // Later calls reuse the first drawable; the stroke is 3 wide in the scheme's separator
        // colour.
        if (ETDrawable == null) {
            ETDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.rounded_grey_box);
            ETDrawable.setStroke(3, ccs.getSeparatorColour());

        }

    }

    private void setFirstNameEditText() {
        fNameET.setHint(getLanguageString(clientcard_label_name));
        fNameET.setBackgroundDrawable(ETDrawable);
        // Prefills only a non-empty stored first name, so the hint stays visible otherwise.
        if(getUserModel().getFirstname() != null && !getUserModel().getFirstname().isEmpty()){
            fNameET.setText(getUserModel().getFirstname());
        }
    }

    private void setLastNameEditText() {
        lNameET.setHint(getLanguageString(clientcard_label_surname));
        lNameET.setBackgroundDrawable(ETDrawable);
        if(getUserModel().getLastname() != null && !getUserModel().getLastname().isEmpty()){
            lNameET.setText(getUserModel().getLastname());
        }
    }

    private void setEmailEditText() {
        emailET.setHint(getLanguageString(clientcard_label_email));
        emailET.setBackgroundDrawable(ETDrawable);
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action does the same as a preview click and then hides the
                // keyboard even when validation fails; other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (validateCredentials()) {
                        setCredentials();
                        checkClientcardRegistration(new UAFragClientcardPreview());
                    }
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        if(getUserModel().getEmail() != null && !getUserModel().getEmail().isEmpty()){
            emailET.setText(getUserModel().getEmail());
        }
    }

    public void checkClientcardRegistration(Fragment fragment){
        // Example: with the key set to true, the next screen gets mBundle; with the key set to
        // false, nothing happens; with no key, it navigates with null arguments.
        if(mBundle.containsKey("UAFragHome:userRegister")){
            if(mBundle.getBoolean("UAFragHome:userRegister")){
                navigateTo(fragment, mBundle, true, true);
            }
        }else{
            navigateTo(fragment, null, true, true);
        }
    }

    private void setPreviewButton() {
        previewButton.setText(getLanguageString(clientcard_button_preview));
    }

    /**
     * Decodes the photo path into the round image, switches the label to the change text and shows
     * the overlay.
     */
    private void setImageSelected() {
        addPhotoImage.setVisibility(View.VISIBLE);
        UALogger.log(TAG, "photo: " + photo);
        addPhotoImage.setImageBitmap(BitmapHelper.getDecodedBitmap(photo));
        addPhotoText.setText(getUALanguage().getString(clientcard_photo_button_change));
        addPhotoOverlay.setVisibility(View.VISIBLE);
    }

    private void setSeparator() {
        haveClientcardSeparator.setText(getLanguageString(catalog_order_overview_or_label));
    }

    private void setHaveClientcardButton() {
        haveClientCardText.setTextColor(getResources().getColor(R.color.text_primary));
        haveClientCardText.setText(getLanguageString(clientcard_button_retrieve));
        haveClientCardButton.setText(getLanguageString(clientcard_button_activate));
    }

    /**
     * A trimmed empty field leaves the stored value as it was; photo is copied whenever it is not
     * null.
     */
    private void setCredentials() {
        UserModel usrModel = UserModel.getInstance(getActivity());
        String firstName = getFirstName().toString().trim();
        if (!firstName.isEmpty()){
            usrModel.setFirstname(firstName);
        }
        String lastName = getLastName().toString().trim();
        if (!lastName.isEmpty()){
            usrModel.setLastname(lastName);
        }
        String email = getEmail().toString().trim();
        if(!email.isEmpty()){
            usrModel.setEmail(email);
        }
        if (photo != null) {
            usrModel.setUserImage(photo);
        }
    }

    private void imageAdderHandler() {
        // The order of the items fixes the positions checked below: take a photo is 0, choose one
        // is 1.
        final String[] imageOptions = {getLanguageString(clientcard_photo_button_take), getLanguageString(clientcard_photo_button_choose)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String pickerTitle = getLanguageString(clientcard_photo_button_choose_or_take);
        builder.setTitle(pickerTitle);
        builder.setItems(imageOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // 294: take a photo with the camera, 291: pick one from the gallery
                if (pos == 0) {
                    captureRequest(294);
                }
                if (pos == 1) {
                    captureRequest(291);
                }
            }
        }).show();
    }

    private void captureRequest(int type) {
        // Stored so reinitializeImageChooser can rebuild a manager of the same type.
        this.chooserType = type;
        imageChooserManager = new ImageChooserManager(this, type, getUAModel().getSlug(), true);
        imageChooserManager.setImageChooserListener(this);
        try {
            chooseFilePath = imageChooserManager.choose();
        } catch (Exception e) {
            // On failure the error is only logged, with no message to the user.
            UALogger.logException(TAG, e);
        }
    }

    /**
     * Checks run in order, and only the first failing one shows its toast. Example: a blank first
     * name and a bad email show only the name message. find() accepts the email text when an
     * address matches anywhere within it.
     */
    private boolean validateCredentials() {
        boolean valid = false;

        String firstName = getFirstName().toString().trim();
        String lastName = getLastName().toString().trim();
        String email = getEmail().toString().trim();

        if (firstName.isEmpty()) {
            Toast.makeText(getActivity(), getLanguageString(clientcard_alert_inputmissing_name_text), Toast.LENGTH_SHORT).show();
        } else if (lastName.isEmpty()) {
            Toast.makeText(getActivity(), getLanguageString(clientcard_alert_inputmissing_surname_text), Toast.LENGTH_SHORT).show();
        } else if (email.isEmpty()) {
            Toast.makeText(getActivity(), getLanguageString(clientcard_alert_inputmissing_email_text), Toast.LENGTH_SHORT).show();
        } else if (photo == null || photo.isEmpty()){
            Toast.makeText(getActivity(),getLanguageString(clientcard_alert_inputmissing_image_text) , Toast.LENGTH_SHORT).show();
        }else {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
            if (!matcher.find()) {
                Toast.makeText(getActivity(), getLanguageString(clientcard_alert_email_invalid), Toast.LENGTH_SHORT).show();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private CharSequence getFirstName() {
        return fNameET.getText();
    }

    private CharSequence getLastName() {
        return lNameET.getText();
    }

    private CharSequence getEmail() {
        return emailET.getText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null photo becomes "" before the result is handled; validateCredentials still rejects
        // it.
        if (photo == null) {
            photo = "";
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Turns the returned Uri into a file path by reading the MediaStore DATA column of
                // its first row.
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photo = cursor.getString(columnIndex);
                setImageSelected();
                cursor.close();
            }
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            if (imageChooserManager == null) {
                // Rebuilds the manager when it is null, so submit has a manager to call.
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else {
            // Any other request code, or a result that is not OK, is only logged.
            UALogger.log(TAG, "image chooser failed", UALogger.ERROR);
        }
    }

    /**
     * Uses the same arguments as captureRequest, then hands the manager the path saved from
     * choose.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, getUAModel().getSlug(), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(chooseFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // Posts to the UI thread, because setImageSelected changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photo = chosenImage.getFilePathOriginal();
                setImageSelected();
            }
        });
    }

    @Override
    public void onError(String s) {
        // Only this exact message shows the unsupported-file alert; any other error shows a
        // generic snackbar.
        if (s.equals("Corrupt or deleted file???")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UAMessage.showAlert(getActivity(), getLanguageString(general_alert_title), getLanguageString(clientcard_image_file_not_supported), getLanguageString(general_alert_button_ok), null);
                }
            });

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UAMessage.showErrorSnackbar(getActivity(), getLanguageString(general_alert_text), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
                }
            });
        }
    }
}
