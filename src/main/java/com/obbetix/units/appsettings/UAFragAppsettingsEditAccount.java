/*
 * Shows the signed-in user's account details and lets the user switch between a read-only view and
 * an edit mode through two option menu items. In edit mode, each text change asks the view holder
 * whether anything changed, and that answer enables or disables the save item. Saving, either from
 * the menu or from the back-button dialog, sends the holder's updated fields as JSON to the user
 * update request. On success the returned user is stored and the screen returns to view mode by
 * resetting edits and running initUnit again. Tapping the photo in edit mode opens a
 * take-or-choose dialog whose result arrives through onActivityResult and onImageChosen and is
 * shown by setImageSelected. The editMode flag is shared by back handling, photo clicks, the menu
 * items and the photo overlay.
 */
package com.obbetix.units.appsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nispok.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UANetwork;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.motoport.ObbeTix;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ImageChooserListener so chosen images and chooser errors come back here, and
 * TextWatcher so this one instance can watch every editable field.
 */
public class UAFragAppsettingsEditAccount extends Unit implements ImageChooserListener, TextWatcher {

    private final static String TAG = UAFragAppsettingsEditAccount.class.getName();

    // menu options id's
    private static final int MENU_OPTION_EDIT_ID = Menu.FIRST;
    /**
     * The two ids must differ so onOptionsItemSelected can tell edit from save; anything else goes
     * to the superclass.
     */
    private static final int MENU_OPTION_SAVE_ID = Menu.FIRST + 1;

    /**
     * Compared in onActivityResult, where the image chooser's own request codes 291 and 294 are
     * handled in a separate branch.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Both items are created in onCreateOptionsMenu and stay null until then, which is why
     * afterTextChanged checks saveButton for null.
     */
    private MenuItem editButton;
    private MenuItem saveButton;

    /**
     * Built once and reused, because initUnit runs again each time the screen leaves edit mode.
     */
    private UAHolderAppsettingsEditAccount viewHolder;
    private UserModel usrModel;
    /**
     * Holds either a web address from the user model or a local file path from the picker, and an
     * empty string when there is no photo; setImageSelected decides how to load it from its form.
     */
    private String photo;
    /**
     * Kept so reinitializeImageChooser can rebuild the chooser manager with the same target path
     * if the manager is gone when the result returns.
     */
    private String chooseFilePath;
    /**
     * Stays -1 until captureRequest stores the chooser code the user picked.
     */
    private int chooserType = -1;
    private ImageChooserManager imageChooserManager;

    /**
     * False means view mode; set true only by the edit menu item and back to false by
     * backpressedNoChanges.
     */
    private boolean editMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife injection and rootView must both be ready before initUnit, since the view
        // holder is built from rootView.
        rootView = inflater.inflate(R.layout.settings_edit_account, container, false);
        ButterKnife.inject(this, rootView);
        setNavigationParams();
        initUnit();
        return rootView;
    }

    /**
     * Runs on creation and again after every return to view mode, so it rebuilds every section
     * from the current user model; the null check on viewHolder and the child-count check in
     * setUnitUsages stop these repeats from creating duplicates.
     */
    @Override
    protected void initUnit(){
        usrModel = getUserModel();
        UALogger.log(TAG, "user_uid: " + usrModel.getUserUid());

        setUnitTitle(getUALanguage().getString(UALanguage.UALang.settings_main_account_label_changeinfo));

        setHasOptionsMenu(true);

        if (viewHolder == null) {
            viewHolder = new UAHolderAppsettingsEditAccount(getActivity(), rootView);
        }

        viewHolder.setPhotoSection();

        // With no stored image, the placeholder is shown and the tag is set to an empty string;
        // changePhotoOverlay casts the tag to String and uses its emptiness to pick between choose
        // and change text.
        if(!getUserModel().getUserImage().isEmpty()){
            photo = usrModel.getUserImage();
            setImageSelected();
        }
        else {

            viewHolder.photo.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_male));
            viewHolder.photo.setTag("");

            changePhotoOverlay();
        }

        viewHolder.setClientcodeSection();
        viewHolder.setFirstnameSection();
        viewHolder.setLastnameSection();
        viewHolder.setEmailSection();
        viewHolder.setPhoneNumberSection();
        viewHolder.setStreetNameSection();
        viewHolder.setStreetNumberSection();
        viewHolder.setPostalcodeSection();
        viewHolder.setCitySection();
        viewHolder.setCountrySection();

        // The unit-use section is set up from the unit model manager before setUnitUsages fills
        // its layout.
        viewHolder.setUnitUseSection(getUnitModelManager());

        setChangeListener();

        setPhotoView();

        setUnitUsages();

        ((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                handleBackPressed(false);
            }
        });

        ((Template)getActivity()).getUaNavigation().registerMenuPressedListener(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                handleBackPressed(true);
            }
        });
    }

    /**
     * One watcher instance is attached to every edit view in the holder, so any field change
     * rechecks the save state.
     */
    private void setChangeListener(){
        for(Map.Entry<String, UAEditText> entry : viewHolder.editViews.entrySet()){
            entry.getValue().addTextChangedListener(this);
        }
    }

    /**
     * Adds one row for each webshop or clientcard unit, in the ordered unit list. Each new row
     * hides its own separator, and the next matching row makes the previous one visible, so
     * separators appear only between rows. For units A, B and C, adding B shows A's separator and
     * adding C shows B's, while C's stays hidden.
     */
    private void setUnitUsages(){
        ArrayList<UnitItem> unitList = getUAModel().getUnitModelManager().getOrderedUnitsArray();

        // The layout is filled only once, because initUnit calls this again each time edit mode
        // ends.
        if(viewHolder.unitsUseLayout.getChildCount() == 0) {
            LinearLayout previousSeparator = null;
            for (UnitItem unit : unitList) {
                if(unit.getType().equals("webshop") || unit.getType().equals("clientcard")) {
                    // make previous separator visible
                    if(previousSeparator != null){
                        previousSeparator.setVisibility(View.VISIBLE);
                    }

                    View layout = getActivity().getLayoutInflater().inflate(R.layout.settings_edit_unit_use_item, null);

                    Fontastic icon = (Fontastic) layout.findViewById(R.id.settings_unitUse_icon);
                    UATextView title = (UATextView) layout.findViewById(R.id.settings_unitUse_title);

                    icon.setText(unit.getIcon());
                    title.setText(unit.getName());
                    // apply color
                    int color = getResources().getColor(R.color.ua_primary);
                    icon.setTextColor(color);
                    title.setTextColor(color);

                    // set separator,
                    previousSeparator = (LinearLayout) layout.findViewById(R.id.settings_unitUse_separator);
                    // hide separator
                    previousSeparator.setVisibility(View.INVISIBLE);
                    viewHolder.unitsUseLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Outside edit mode it simply goes back. In edit mode the menu button discards edits at once,
     * while the back button asks first, but only when the holder reports changes.
     */
    private void handleBackPressed(boolean menuButtonPressed){
        if(editMode){
            if(menuButtonPressed){
                backpressedNoChanges();
            } else {
                if (viewHolder.hasChanges()) {
                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALanguage.UALang.settings_account_alert_back_title),
                            getLanguageString(UALanguage.UALang.settings_account_alert_back_text),
                            getLanguageString(UALanguage.UALang.settings_account_alert_back_save),
                            getLanguageString(UALanguage.UALang.settings_account_alert_back_cancel),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    // An arg1 of 1 means save; any other value discards the edits
                                    // and returns to view mode.
                                    if (msg.arg1 == 1) {
                                        // Save was pressed, first confirm all required fields are complete
                                        if (UANetwork.isAvailable(getActivity())) {
                                            // If required fields are incomplete, nothing is sent
                                            // and the screen stays in edit mode.
                                            if (viewHolder.hasRequired()) {
                                                makeUserRequest(viewHolder.getUpdatedFields());
                                            }
                                        } else {
                                            UANetwork.noNetworkPopup(getActivity());
                                        }

                                    } else {
                                        backpressedNoChanges();
                                    }
                                }
                            });
                } else{
                    backpressedNoChanges();
                }
            }
        }
        else{
            backPressed();
        }
    }

    /**
     * Returns to view mode. editMode is cleared before invalidateOptionsMenu and
     * changeRequiredStrings so that the rebuilt menu and the field labels reflect view mode. Edits
     * are reset before initUnit re-reads the user model and registers the navigation listeners
     * again.
     */
    private void backpressedNoChanges(){
        ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
        editMode = false;
        getActivity().invalidateOptionsMenu();
        changeRequiredStrings();
        ((Template)getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.ARROW, true);

        // clear the picasso cache to display photo from server again
        ((ObbeTix)getActivity().getApplication()).clearPicassoCache();

        viewHolder.resetEdits();

        initUnit();
    }

    private void setPhotoView(){

        // Taps outside edit mode are ignored, so the photo cannot be changed in view mode.
        viewHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode) {
                    imageAdderHandler();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This also runs after invalidateOptionsMenu, which puts the items back to edit visible
        // and save hidden and disabled whenever view mode is restored.
        editButton = menu.add(Menu.NONE, MENU_OPTION_EDIT_ID, Menu.NONE, getUALanguage().getString(UALanguage.UALang.settings_account_button_edit));
        editButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        editButton.setVisible(true);

        saveButton = menu.add(Menu.NONE, MENU_OPTION_SAVE_ID, Menu.NONE+1, getUALanguage().getString(UALanguage.UALang.settings_account_button_save));
        saveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveButton.setVisible(false);
        saveButton.setEnabled(false);

        editButton.setIcon(getActionButtonDrawable(getString(R.string.ft_edit)));
        // The two-argument form with false is the same call afterTextChanged uses whenever save is
        // disabled.
        saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk), false));

        rootView.requestFocus();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;

         // Entering edit mode shows save, but leaves it disabled until afterTextChanged or a new
         // photo enables it.
         if(id == MENU_OPTION_EDIT_ID){
             viewHolder.prepareForEditing();
             ((Template)getActivity()).getUaNavigation().changeMenuState(MaterialMenuDrawable.IconState.X, true);
             editMode = true;
             changeRequiredStrings();
             editButton.setVisible(false);
             saveButton.setVisible(true);
             saveButton.setEnabled(false);

             handled = true;
         }
        else if(id == MENU_OPTION_SAVE_ID && saveButton.isEnabled()){
             if(UANetwork.isAvailable(getActivity())) {
                 // Without changes or with required fields missing, the request is skipped and the
                 // superclass decides the return value.
                 if (viewHolder.hasChanges() && viewHolder.hasRequired()) {
                     makeUserRequest(viewHolder.getUpdatedFields());
                     handled = true;
                 } else {
                     // required fields not yet complete or no changes made
                     handled = super.onOptionsItemSelected(item);
                 }
             }
             else{
                 UANetwork.noNetworkPopup(getActivity());
                 // When offline, a popup is shown and the item is reported as not handled.
                 handled = false;
             }
         } else{
             handled = super.onOptionsItemSelected(item);
         }

        return handled;
    }

    /**
     * setRequired must run before the first name, last name and email sections are rebuilt so
     * their labels pick up the required state; callers set editMode first.
     */
    private void changeRequiredStrings(){
        viewHolder.setRequired(editMode);
        viewHolder.setFirstnameSection();
        viewHolder.setLastnameSection();
        viewHolder.setEmailSection();

        changePhotoOverlay();
    }

    /**
     * The update handler treats arg1 1 as success, 0 as a non-success status whose payload in
     * msg.obj is passed to a popup, and any other value as a server error.
     */
    private void makeUserRequest(final JSONObject user){

        // Used as the OK handler of the success alert, so confirming it returns to view mode, as
        // dismissing the alert does through its dismiss listener.
        final Handler repsonseHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                // go back to non editing mode
                backpressedNoChanges();
            }
        };

        UAUserRequest.update(getActivity(), usrModel.getUserUid(), user, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);

                if (msg.arg1 == 1) {
                    try {
                        // store the returned user
                        if (UAUserRequest.setUser(getActivity(), (JSONObject) msg.obj)) {
                            // show successful popup
                            UAMessage.showAlert(getActivity(),
                                    getLanguageString(UALanguage.UALang.settings_account_update_successful_title),
                                    getLanguageString(UALanguage.UALang.settings_account_update_successful_text),
                                    getLanguageString(UALanguage.UALang.settings_account_update_successful_button_ok),
                                    repsonseHandler)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            backpressedNoChanges();
                                        }
                                    });
                        }

                    } catch (Exception e) {
                        // A failed cast of msg.obj or a failure while storing the user is logged,
                        // and edit mode is left as it is.
                        UALogger.logException(TAG, e, "Exception when trying to access user object");
                    }
                } else if (msg.arg1 == 0) {
                    // status not success
                    ApiRequest.noSuccessRequestPopup(getActivity(), msg.obj);
                } else {
                    // server error
                    ApiRequest.serverErrorPopup(getActivity());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the menu-pressed handler that initUnit registered.
        super.onDestroy();

        ((Template)getActivity()).getUaNavigation().de_registerMenuPressedListener();
    }

    /**
     * TextWatcher implementation
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after every edit in any watched field, so the save item always follows the holder's
     * current hasChanges result.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (saveButton == null) return;
        if(viewHolder.hasChanges()){
            saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk)));
            saveButton.setEnabled(true);
        }
        else{
            saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk), false));
            saveButton.setEnabled(false);
        }
    }

    /**
     * Offers two choices; position 0 starts a camera capture and position 1 a library pick.
     */
    private void imageAdderHandler(){
        String[] imageOptions;

        imageOptions = new String[]{
                getLanguageString(UALanguage.UALang.clientcard_photo_button_take),
                getLanguageString(UALanguage.UALang.clientcard_photo_button_choose)};

        //Button Wiring
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String pickerTitle;
        pickerTitle = getLanguageString(UALanguage.UALang.clientcard_photo_button_choose_or_take);

        builder.setTitle(pickerTitle);
        builder.setItems(imageOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                // image chooser request codes: 294 take photo, 291 pick from library
                if (pos == 0) {
                    captureRequest(294);
                }
                if (pos == 1) {
                    captureRequest(291);
                }
            }
        });
        builder.show();
    }

    /**
     * Remembers the chooser type and the path returned by choose so the manager can be rebuilt
     * later; an exception from choose is only logged, and the picture arrives later through
     * onActivityResult.
     */
    private void captureRequest(int chooserType) {
        this.chooserType = chooserType;
        imageChooserManager = new ImageChooserManager(this, chooserType, getUAModel().getSlug(), true);
        imageChooserManager.setImageChooserListener(this);
        try {
            chooseFilePath = imageChooserManager.choose();
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo is cleared before any branch runs, so a cancelled or failed result leaves it
        // empty.
        photo = "";

        if (requestCode == REQUEST_CODE_CAMERA) { // image picked from the gallery
            if (resultCode == Activity.RESULT_OK) {

                // Looks up the DATA column of the returned content URI and reads the file path
                // from the first row.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photo = cursor.getString(columnIndex);
                setImageSelected();

                saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk)));
                saveButton.setEnabled(true);

                cursor.close();
            }

        } else if (resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) { // imagechooser codes

            // If the manager no longer exists when the result arrives, it is rebuilt from
            // chooserType and chooseFilePath before the result is submitted.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);

        } else {
            UALogger.log(TAG, "image chooser failed", UALogger.ERROR);
        }

    }
    /**
     * Uses the same constructor arguments as captureRequest, then restores the file path the
     * earlier choose call produced.
     */
    private void reinitializeImageChooser() {

        imageChooserManager = new ImageChooserManager(this,
                chooserType, getUAModel().getSlug(), true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(chooseFilePath);
    }

    /**
     * The photo field, the save item and the image view are all updated inside runOnUiThread
     * because they touch views. The original file path becomes the new photo, and a new photo
     * counts as a change, so save is enabled without consulting the holder.
     */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photo = chosenImage.getFilePathOriginal();

                saveButton.setIcon(getActionButtonDrawable(getString(R.string.ft_save_disk)));
                saveButton.setEnabled(true);

                setImageSelected();
            }
        });
    }

    /**
     * Only this exact message text leads to the unsupported-file alert; every other error message
     * shows a generic error snackbar.
     */
    @Override
    public void onError(String s) {
        if(s.equals("Corrupt or deleted file???")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    UAMessage.showAlert(getActivity(),
                            getLanguageString(UALanguage.UALang.general_alert_title),
                            getLanguageString(UALanguage.UALang.clientcard_image_file_not_supported),
                            getLanguageString(UALanguage.UALang.general_alert_button_ok),
                            null);
                }
            });
        }
        else {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // display a snackbar with the general error string
                    UAMessage.showErrorSnackbar(getActivity(), getLanguageString(UALanguage.UALang.general_alert_text), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
                }
            });
        }
    }

    /**
     * A value that matches Patterns.WEB_URL is loaded by Picasso, with an error drawable if
     * loading fails. Any other value, such as an absolute file path from the picker, is decoded
     * into a bitmap by BitmapHelper.
     */
    private void setImageSelected() {
        viewHolder.photo.setVisibility(View.VISIBLE);
        UALogger.log(TAG, "setImageSelected --> photo" + photo);

        if(Patterns.WEB_URL.matcher(photo).matches()){
            //URL
            Picasso.with(getActivity()).load(photo).error(R.drawable.image_error).into(viewHolder.photo);
        }
        else {
            //Not a URL, probably a path to a recent image
            viewHolder.photo.setImageDrawable(new BitmapDrawable(getResources(), BitmapHelper.getDecodedBitmap(getActivity(), photo)));
        }
        // The tag stores the photo value so changePhotoOverlay can tell whether a photo exists.
        viewHolder.photo.setTag(photo);

        changePhotoOverlay();
    }

    /**
     * Changes photo text upon edit mode toggle
     */
    private void changePhotoOverlay()
    {
        // In edit mode the overlay prompts to choose a photo when the tag is empty, or to change
        // it otherwise. In view mode the text is cleared and the overlay is hidden.
        if(editMode) {
            if(((String) viewHolder.photo.getTag()).isEmpty()) {
                viewHolder.photoText.setText(getLanguageString(UALanguage.UALang.clientcard_photo_button_choose));
            } else {
                viewHolder.photoText.setText(getLanguageString(UALanguage.UALang.clientcard_photo_button_change));
            }

            viewHolder.photoOverlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.photoText.setText("");
            viewHolder.photoOverlay.setVisibility(View.INVISIBLE);
        }
    }
}
