/*
 * Presents a form for adding an account: the fragment inflates a layout and builds a view holder
 * that fills the photo, name, contact and address sections. A save menu item is enabled only while
 * first name, last name and email all have non-blank text; selecting it copies the holder's fields
 * into the user model and submits a create. The holder reports back through the static
 * backHandler, which pops this unit and opens the edit-account unit. A photo is taken or picked
 * through ImageChooserManager, whose result returns via onActivityResult and onImageChosen into
 * the photo field that setImageSelected renders. Leaving with unsaved changes, by back press or by
 * the navigation menu, first shows a save/cancel alert.
 */
package com.obbetix.units.appsettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nispok.snackbar.Snackbar;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragAppsettingsAddAccount extends Unit implements ImageChooserListener, TextWatcher {


    private final static String TAG = UAFragAppsettingsAddAccount.class.getName();
    private final static int REQUEST_CODE_CAMERA = 1;
    /**
     * Static, so it is shared by all instances, and each initUnit replaces it; it is handed to the
     * view holder as its callback.
     */
    public static Handler backHandler;

    private ImageChooserManager imageChooserManager;
    /**
     * Stays -1 until captureRequest runs, and is kept so that reinitializeImageChooser rebuilds
     * the manager with the same type.
     */
    private int chooserType = -1;
    /**
     * Path returned by choose(), which a rebuilt manager needs in order to resume the pending
     * request.
     */
    private String chooseFilePath;

    /**
     * Path of the image currently shown; onActivityResult clears it to an empty string before any
     * new path is set.
     */
    private String photo;

    private MenuItem saveButton;
    /**
     * True only when each of the three required fields has non-whitespace text; changeSaveButton
     * reads it.
     */
    private boolean requiredFilled = false;

    //View
    private UAHolderAppsettingsAddAccount viewHolder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView must be set before initUnit, because the view holder is built from it.
        rootView = inflater.inflate(R.layout.settings_add_account, container, false);

        // Needed so onCreateOptionsMenu runs and adds the save item.
        setHasOptionsMenu(true);

        // Views are bound here before initUnit uses them, and unbound in onDestroy.
        ButterKnife.inject(this, rootView);

        setNavigationParams();
        initUnit();


        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Added with item id 1 in group 0; onOptionsItemSelected does not check the id, so any
        // enabled item is treated as save.
        saveButton = menu.add(0, 1, 0, getUALanguage().getString(UALang.settings_account_button_save));
        saveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Starts disabled with the dimmed icon (false argument); saveButton is null until this
        // runs, which changeSaveButton guards against.
        saveButton.setEnabled(false);
        saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk), false));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Disabled items do nothing; the fields must be copied into the user model before the
        // create is submitted.
        if (item.isEnabled()) {
            viewHolder.saveDataToUserModel();
            viewHolder.submitUserCreate();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializes the unit: the back handler, the unit title, the view holder
     * sections and the back-press confirmation.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void initUnit() {


        // dispatchMessage is overridden rather than handleMessage, so every message, whatever its
        // content, pops this unit and navigates to the edit unit after the default handling.
        backHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                getFragmentManager().popBackStack();
                UAFragAppsettingsEditAccount frag = new UAFragAppsettingsEditAccount();
                navigateTo(frag, null, true, false);
            }
        };

        // The unit title matches the add-account label.
        setUnitTitle(getLanguageString(UALang.settings_main_account_label_add));

        // Guarded so the sections and text listeners are set up only on the first call for this
        // fragment instance.
        if (viewHolder == null) {
            viewHolder = new UAHolderAppsettingsAddAccount(getActivity(), rootView);
            viewHolder.setCallback(backHandler);
            viewHolder.setPhotoSection();


            // A non-empty image already on the user model is preloaded: it is stored as the
            // original tag and displayed; getUserImage must not return null here.
            if (!getUserModel().getUserImage().isEmpty()) {
                photo = getUserModel().getUserImage();
                viewHolder.setOriginalTag(photo);
                setImageSelected();
            }

            viewHolder.setFirstnameSection();
            viewHolder.setLastnameSection();
            viewHolder.setEmailSection();
            viewHolder.setPhoneNumberSection();

            viewHolder.setStreetNameSection();
            viewHolder.setStreetNumberSection();
            viewHolder.setPostalcodeSection();
            viewHolder.setCitySection();
            viewHolder.setCountrySection();

            // Only these three fields are watched, matching the fields setRequirementFilled
            // checks.
            viewHolder.firstname.addTextChangedListener(this);
            viewHolder.lastname.addTextChangedListener(this);
            viewHolder.email.addTextChangedListener(this);

            setPhotoView();
        }
        // arg1 == 1 from the alert saves the fields into the user model first; any other value
        // leaves without saving, and backPressed runs in both cases.
        final Handler menuPressedConfirmationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    viewHolder.saveDataToUserModel();
                }
                backPressed();
            }
        };
        ((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {

                // With no changes the unit is left directly, without an alert.
                if (viewHolder.hasChanges()) {

                    UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.settings_account_alert_back_title),
                            getLanguageString(UALang.settings_account_alert_back_text),
                            getLanguageString(UALang.settings_account_alert_back_save),
                            getLanguageString(UALang.settings_account_alert_back_cancel),
                            menuPressedConfirmationHandler
                    );
                } else {
                    UALogger.log(TAG, "no changes");
                    backPressed();
                }
            }
        });
    }

    private void setPhotoView() {
        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAdderHandler();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same save-or-discard logic as in initUnit, rebuilt on each resume for the menu path.
        final Handler menuPressedConfirmationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    viewHolder.saveDataToUserModel();
                }
                backPressed();
            }
        };
        // Registered on resume and de-registered in onPause, so menu presses reach this unit only
        // while it is resumed.
        final Handler menuClickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (viewHolder.hasChanges()) {
                    UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.settings_account_alert_back_title),
                            getLanguageString(UALang.settings_account_alert_back_text),
                            getLanguageString(UALang.settings_account_alert_back_save),
                            getLanguageString(UALang.settings_account_alert_back_cancel),
                            menuPressedConfirmationHandler
                    );
                } else {
                    backPressed();
                }
            }
        };
        ((Template) getActivity()).getUaNavigation().registerMenuPressedListener(menuClickHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Template) getActivity()).getUaNavigation().de_registerMenuPressedListener();
    }

    // ------------- Unit Breakdown ------------- //

    /**
     * Resets the binding of the ButterKnife views when the unit is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden before the ButterKnife views are unbound.
        hideSoftKeyboard();
        ButterKnife.reset(this);
    }

    private void imageAdderHandler() {
        // Order matters: position 0 takes a picture and position 1 picks one, matching the click
        // handler below.
        String[] options = {
                getLanguageString(UALang.clientcard_photo_button_take),
                getLanguageString(UALang.clientcard_photo_button_choose)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getLanguageString(UALang.clientcard_photo_button_choose_or_take);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // 294: capture a picture, 291: pick a picture
                if (pos == 0) {
                    captureRequest(294);
                }
                if (pos == 1) {
                    captureRequest(291);
                }
            }
        }).show();//set the selector that opens on click
    }


    private void captureRequest(int type) {
        // Stored before the manager is built so that a later rebuild uses the same type.
        chooserType = type;

        imageChooserManager = new ImageChooserManager(
                this,
                type,
                getUAModel().getSlug(),
                false
        );
        imageChooserManager.setImageChooserListener(this);
        try {
            // onImageChosen() is called when selection is complete
            chooseFilePath = imageChooserManager.choose();
        } catch (Exception e) {
            // A failure to launch the chooser is only logged; the user sees no message.
            UALogger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result, including cancelled or failed ones.
        photo = "";

        // Request code 1 reads the file path from the MediaStore DATA column of the returned URI
        // through a content resolver cursor, shows the image, then closes the cursor.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photo = cursor.getString(columnIndex);
                setImageSelected();
                cursor.close();
            }
        } else {
            // Codes 291 and 294 are handled only with RESULT_OK; the manager then delivers the
            // image through onImageChosen. For example, a cancelled pick (291, RESULT_CANCELED) is
            // logged as an error and photo stays empty.
            if (resultCode == Activity.RESULT_OK &&
                    (requestCode == 291 ||
                            requestCode == 294)) {
                // If no manager is held, one is rebuilt from chooserType and chooseFilePath before
                // the result is submitted.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            } else {
                UALogger.log(TAG, "image chooser failed", UALogger.ERROR);
            }
        }
    }

    private void reinitializeImageChooser() {
        // Unlike captureRequest, passes true as the last argument and then restores the saved path
        // through reinitialize.
        imageChooserManager = new ImageChooserManager(
                this,
                chooserType,
                getUAModel().getSlug(),
                true
        );
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(chooseFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // Posted to the UI thread because setImageSelected changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photo = chosenImage.getFilePathOriginal();

                setImageSelected();

            }
        });

    }

    @Override
    public void onError(final String errorMessage) {

        // Only this exact message text produces the file-not-supported alert; any other error
        // shows a generic long snackbar, also on the UI thread.
        if (errorMessage.equals("Corrupt or deleted file???")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UAMessage.showAlert(
                            getActivity(),
                            getLanguageString(UALang.general_alert_title),
                            getLanguageString(UALang.clientcard_image_file_not_supported),
                            getLanguageString(UALang.general_alert_button_ok),
                            null
                    );
                }
            });

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UAMessage.showErrorSnackbar(
                            getActivity(),
                            getLanguageString(UALang.general_alert_text),
                            Snackbar.SnackbarDuration.LENGTH_LONG.getDuration()
                    );
                }
            });

        }
    }

    private void setImageSelected() {

        viewHolder.photo.setVisibility(View.VISIBLE);
        // The view's tag holds the path of the shown image.
        viewHolder.photo.setTag(photo);
        viewHolder.photoText.setTextColor(getResources().getColor(R.color.white));

        viewHolder.photoText.setText(getUALanguage().getString(UALang.clientcard_photo_button_change));

        // The bitmap is decoded from the path by BitmapHelper and wrapped with the fragment's
        // resources.
        Bitmap bm = BitmapHelper.getDecodedBitmap(getActivity(), photo);
        BitmapDrawable d = new BitmapDrawable(getResources(), bm);
        viewHolder.photo.setImageDrawable(d);
        viewHolder.photoOverlay.setVisibility(View.VISIBLE);


    }

    private void setRequirementFilled() {
        // Trimming makes whitespace-only text count as empty. For example, first name "Ann", last
        // name "  ", email "a@b" gives a blank last name, so requiredFilled is false.
        requiredFilled = !(
                viewHolder.firstname.getText().toString().trim().isEmpty() ||
                        viewHolder.lastname.getText().toString().trim().isEmpty() ||
                        viewHolder.email.getText().toString().trim().isEmpty()
        );
    }

    private void changeSaveButton() {
        if (saveButton == null) return;
        if (requiredFilled) {
            saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk)));
            saveButton.setEnabled(true);
        } else {
            saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk), false));
            saveButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Here the text is still the old one; afterTextChanged recomputes the flag and is the only
        // callback that updates the button.
        setRequirementFilled();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from the new text, then applied to the save item's icon and enabled state.
        setRequirementFilled();
        changeSaveButton();
    }
}
