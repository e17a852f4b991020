/*
 * Backs an add-account settings screen whose views ButterKnife injects from a root view passed in
 * by the caller. Each set*Section method styles one label and edit field, prefills the field from
 * the shared UserModel, and registers the field and its starting value under the same "temp:" key.
 * hasChanges, hasRequired, submitUserCreate and saveDataToUserModel then read the fields through
 * those maps or injected views. The section methods must run first: hasChanges and
 * saveDataToUserModel only see registered fields, and hasChanges casts the photo tag that
 * setPhotoSection sets to "".
 */
package com.obbetix.units.appsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.helpers.UAUserRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UAHolderAppsettingsAddAccount
{
    /**
     * Looked up in initHolder; every label, hint and alert text in this holder is read from it by
     * UALang key.
     */
    private UALanguage language;
    /**
     * Context used for resources, fonts, toasts, alerts and the model and request helpers.
     */
    private Context mContext;
    /**
     * Shared model obtained through UserModel.getInstance; sections read prefill values from it
     * and saveDataToUserModel writes edited values back into it.
     */
    private UserModel usrModel;

    /**
     * Maps each SETTINGS_ADD_USER_* key to its edit field, filled only by the section methods; its
     * key set decides which fields saveDataToUserModel copies into the model.
     */
    private HashMap<String, UAEditText> editViews;
    private static final String TAG = UAHolderAppsettingsAddAccount.class.getName();
    /**
     * Keeps the first non-null tag handed to setOriginalTag; later calls leave it unchanged.
     */
    private String originalTag = null;
    /**
     * Receives an empty message when the success alert is clicked or dismissed; may stay null, and
     * both callers check for that.
     */
    private Handler backHandler;
    /**
     * Holds each registered field's value at setup time, or "" when the model had none, under the
     * same keys as editViews so hasChanges can look up the field for every entry.
     */
    private HashMap<String, String> startingValues;
    // keys for the edit fields
    public static final String
            SETTINGS_ADD_USER_FIRSTNAME = "temp:firstname",
            SETTINGS_ADD_USER_LASTNAME = "temp:lastname",
            SETTINGS_ADD_USER_EMAIL = "temp:email",
            SETTINGS_ADD_USER_PHONE = "temp:phone",
            SETTINGS_ADD_USER_STREET_NAME = "temp:street",
            SETTINGS_ADD_USER_HOUSE_NUMBER = "temp:houseNum",
            SETTINGS_ADD_USER_POSTALCODE = "temp:postalCode",
            SETTINGS_ADD_USER_CITY = "temp:city",
            SETTINGS_ADD_USER_COUNTRY = "temp:country";
    // photo
    @InjectView(R.id.settingsAcc_photo_overlay)
    View photoOverlay;
    /**
     * The photo's tag is read as a String image reference: setPhotoSection sets it to "",
     * hasChanges compares it with the model's user image, and saveDataToUserModel stores it only
     * when non-empty.
     */
    @InjectView(R.id.settingsAcc_photo)
    RoundedImageView photo;
    @InjectView(R.id.settingsAcc_photo_text)
    UATextView photoText;

    // Details textviews
    @InjectView(R.id.settingsAcc_firstname_tag)
    UATextView firstnameTag;
    @InjectView(R.id.settingsAcc_lastname_tag)
    UATextView lastnameTag;
    @InjectView(R.id.settingsAcc_email_tag)
    UATextView emailTag;
    @InjectView(R.id.settingsAcc_phone_tag)
    UATextView phoneNumberTag;
    @InjectView(R.id.settingsAcc_street_tag)
    UATextView streetTag;
    @InjectView(R.id.settingsAcc_house_num_tag)
    UATextView houseNumberTag;
    @InjectView(R.id.settingsAcc_postalcode_tag)
    UATextView postalCodeTag;
    @InjectView(R.id.settingsAcc_city_tag)
    UATextView cityTag;
    @InjectView(R.id.settingsAcc_country_tag)
    UATextView countryTag;

    // edit views
    @InjectView(R.id.settingsAcc_firstname)
    UAEditText firstname;
    @InjectView(R.id.settingsAcc_lastname)
    UAEditText lastname;
    @InjectView(R.id.settingsAcc_email)
    UAEditText email;
    @InjectView(R.id.settingsAcc_phone)
    UAEditText phoneNumber;
    @InjectView(R.id.settingsAcc_street)
    UAEditText street;
    @InjectView(R.id.settingsAcc_house_num)
    UAEditText houseNumber;
    @InjectView(R.id.settingsAcc_postalcode)
    UAEditText postalCode;
    @InjectView(R.id.settingsAcc_city)
    UAEditText city;
    @InjectView(R.id.settingsAcc_country)
    UAEditText country;

    // clientcodeToggle
    @InjectView(R.id.settingsAcc_clientcode_wrapper)
    LinearLayout clientcodeWrapper;

    /**
     * Holder for the profile settingsfragment
     * @param context
     * @param rootView
     */
    public UAHolderAppsettingsAddAccount(Context context,View rootView) {
        // Kept for the section methods and for the result handler built in submitUserCreate.
        this.mContext = context;
        // Injection has to come before initHolder, because initHolder hides clientcodeWrapper,
        // which is only assigned by this call.
        ButterKnife.inject(this, rootView);
        // After this the maps are empty; fields appear in them only as each set*Section method is
        // called.
        this.initHolder();
    }

    /**
     * initialize the default data
     */
    private void initHolder(){
        // Both language and usrModel come from getInstance calls, so this holder reads and writes
        // the same model instance those calls hand out elsewhere.
        this.language =  UALanguage.getInstance(mContext);
        // prepare the edittexts
        this.editViews = new HashMap<>();
        // and the usermodel
        this.usrModel = UserModel.getInstance(mContext);
        // hide clientcode fields
        this.clientcodeWrapper.setVisibility(View.GONE);
        // set the starting values
        this.startingValues = new HashMap<>();
    }

    /**
     * Store the given tag, only the first one is kept
     * @param tag
     */
    public void setOriginalTag(String tag) {
        // A null tag leaves the field null, so a later call can still set it; after the first
        // non-null tag, further calls are ignored.
        if(this.originalTag == null) this.originalTag = tag;
    }

    /**
     * set the callback which is called whenever the user wants no more
     *
     * @param callback
     */
    public void setCallback(Handler callback) {
        // Replaces any earlier handler; the success alert in submitUserCreate dispatches to
        // whichever one is set at that moment.
        this.backHandler = callback;
    }

    /**
     * Prepare the photo section
     */
    public void setPhotoSection(){
        // Styles the upload prompt in bold with the app font and a grey colour, and makes it
        // visible.
        this.photoText.setCustomTypeface( UAFont.getFontName( mContext ), Typeface.BOLD );
        this.photoText.setTextColor( mContext.getResources().getColor(R.color.settings_select_grey) );
        this.photoText.setVisibility(View.VISIBLE);
        this.photoText.setText(this.language.getString(UALanguage.UALang.settings_account_button_upload));
        // An empty tag marks that no image has been chosen yet; hasChanges treats a difference
        // from the model's image as a change, and saveDataToUserModel skips an empty tag.
        photo.setTag("");
    }

    /**
     * Method to set the firstname field
     */
    public void setFirstnameSection(){
        // Stays "" unless the model already has a first name, so hasChanges compares against ""
        // for a new account.
        String startingValue = "";
        // prepare
        firstnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_firstname_title_required));
        firstnameTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        firstnameTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        firstname.setHint(language.getString(UALanguage.UALang.settings_account_label_firstname_subtitle));
        firstname.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        firstname.setEnabled(true);
        // Only the first name section requests focus, so it is the field the keyboard starts on
        // when this section is set up.
        firstname.requestFocus();
        // add auto next on keyboard
        firstname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // otherwise, load the text from the model
        if( !this.usrModel.getFirstname().isEmpty() ) {
            // Only a non-empty model value is copied into the field; otherwise the field keeps
            // whatever text it had and shows the hint when blank.
            firstname.setText( this.usrModel.getFirstname());
            startingValue = this.usrModel.getFirstname();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_FIRSTNAME, this.firstname);
        // Field and starting value are stored under the same key; hasChanges depends on every
        // startingValues key also being in editViews.
        this.startingValues.put( SETTINGS_ADD_USER_FIRSTNAME,startingValue);
    }

    /**
     * Method to set the lastname field
     */
    public void setLastnameSection(){
        // Same pattern as the first name section, without requesting focus or setting an IME
        // action.
        String startingValue = "";
        // prepare
        lastnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_lastname_title_required));
        lastnameTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        lastnameTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        lastname.setHint(language.getString(UALanguage.UALang.settings_account_label_lastname_subtitle));
        lastname.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        lastname.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getLastname().isEmpty() ) {
            lastname.setText( this.usrModel.getLastname());
            startingValue = this.usrModel.getLastname();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_LASTNAME, this.lastname);
        // Registers the last name under its key so hasChanges and saveDataToUserModel include it.
        this.startingValues.put( SETTINGS_ADD_USER_LASTNAME,startingValue);
    }

    /**
     * Method to set the email field
     */
    public void setEmailSection(){
        // Starting value for the email check in hasChanges; "" when the model has no email.
        String startingValue = "";
        // prepare
        emailTag.setText(language.getString(UALanguage.UALang.settings_account_label_email_title_required));
        emailTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        emailTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        email.setHint(language.getString(UALanguage.UALang.settings_account_label_email_subtitle));
        email.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        email.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getEmail().isEmpty() ) {
            email.setText(this.usrModel.getEmail());
            startingValue = this.usrModel.getEmail();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_EMAIL, this.email);
        // Registers the email field; hasRequired reads the injected view directly, not this map
        // entry.
        this.startingValues.put( SETTINGS_ADD_USER_EMAIL,startingValue);
    }

    /**
     * Method to set the phone number field
     */
    public void setPhoneNumberSection(){
        // Phone is optional: its label uses the non-required title, and hasRequired never checks
        // it.
        String startingValue = "";
        // prepare
        phoneNumberTag.setText(language.getString(UALanguage.UALang.settings_account_label_phone_title));
        phoneNumberTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        phoneNumberTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        phoneNumber.setHint(language.getString(UALanguage.UALang.settings_account_label_phone_subtitle));
        phoneNumber.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        phoneNumber.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getPhone().isEmpty() ) {
            phoneNumber.setText(this.usrModel.getPhone());
            startingValue = this.usrModel.getPhone();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_PHONE, this.phoneNumber);
        // Registers the phone field for change detection and for saving.
        this.startingValues.put( SETTINGS_ADD_USER_PHONE,startingValue);
    }

    /**
     * Method to set the streetname field
     */
    public void setStreetNameSection(){
        // Street section, optional and prefilled from the model the same way.
        String startingValue = "";
        // prepare
        streetTag.setText(language.getString(UALanguage.UALang.settings_account_label_streetname_title));
        streetTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        streetTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        street.setHint(language.getString(UALanguage.UALang.settings_account_label_streetname_subtitle));
        street.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        street.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getStreet().isEmpty() ) {
            street.setText(this.usrModel.getStreet());
            startingValue = this.usrModel.getStreet();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_STREET_NAME, this.street);
        // Registers the street field under SETTINGS_ADD_USER_STREET_NAME.
        this.startingValues.put( SETTINGS_ADD_USER_STREET_NAME,startingValue);
    }

    /**
     * Method to set the housenumber field
     */
    public void setStreetNumberSection(){
        // Fills the house number field, despite the method name mentioning street.
        String startingValue = "";
        // prepare
        houseNumberTag.setText(language.getString(UALanguage.UALang.settings_account_label_housenumber_title));
        houseNumberTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        houseNumberTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        houseNumber.setHint(language.getString(UALanguage.UALang.settings_account_label_housenumber_subtitle));
        houseNumber.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        houseNumber.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getHousenumber().isEmpty() ) {
            houseNumber.setText(this.usrModel.getHousenumber());
            startingValue = this.usrModel.getHousenumber();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_HOUSE_NUMBER, this.houseNumber);
        // Registers the house number field under SETTINGS_ADD_USER_HOUSE_NUMBER.
        this.startingValues.put( SETTINGS_ADD_USER_HOUSE_NUMBER,startingValue);
    }

    /**
     * Method to set the postal code field
     */
    public void setPostalcodeSection(){
        // Postal code section, optional and prefilled from the model.
        String startingValue = "";
        // prepare
        postalCodeTag.setText(language.getString(UALanguage.UALang.settings_account_label_postalcode_title));
        postalCodeTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        postalCodeTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        postalCode.setHint(language.getString(UALanguage.UALang.settings_account_label_postalcode_subtitle));
        postalCode.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        postalCode.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getPostalcode().isEmpty() ) {
            postalCode.setText(this.usrModel.getPostalcode());
            startingValue = this.usrModel.getPostalcode();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_POSTALCODE, this.postalCode);
        // Registers the postal code field for change detection and for saving.
        this.startingValues.put( SETTINGS_ADD_USER_POSTALCODE,startingValue);
    }

    /**
     * Method to set the city field
     */
    public void setCitySection(){
        // City section, optional and prefilled from the model.
        String startingValue = "";
        // prepare
        cityTag.setText(language.getString(UALanguage.UALang.settings_account_label_city_title));
        cityTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        cityTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        city.setHint(language.getString(UALanguage.UALang.settings_account_label_city_subtitle));
        city.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        city.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getCity().isEmpty() ) {
            city.setText(this.usrModel.getCity());
            startingValue = this.usrModel.getCity();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_CITY, this.city);
        // Registers the city field for change detection and for saving.
        this.startingValues.put( SETTINGS_ADD_USER_CITY,startingValue);
    }

    /**
     * Method to set the country field
     */
    public void setCountrySection(){
        // Country section, the last address field, optional and prefilled from the model.
        String startingValue = "";
        // prepare
        countryTag.setText(language.getString(UALanguage.UALang.settings_account_label_country_title));
        countryTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        countryTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));
        // set the placeholder
        country.setHint(language.getString(UALanguage.UALang.settings_account_label_country_subtitle));
        country.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        country.setEnabled(true);
        // otherwise, load the text from the model
        if( !this.usrModel.getCountry().isEmpty() ) {
            country.setText( this.usrModel.getCountry());
            startingValue = this.usrModel.getCountry();
        }
        // store the value
        this.editViews.put( SETTINGS_ADD_USER_COUNTRY, this.country);
        // Registers the country field for change detection and for saving.
        this.startingValues.put( SETTINGS_ADD_USER_COUNTRY,startingValue);
    }

    /**
     * Method submits and create the user based on their inputs
     */
    public void submitUserCreate(){
        // Nothing is sent when validation fails; hasRequired has already shown a toast for each
        // problem it found.
        if(hasRequired()){
            // Result handler passed to UAUserRequest.register; arg1 == 1 carries a JSONObject in
            // obj, -1 marks a server error, and any other value is shown with obj by
            // noSuccessRequestPopup.
            Handler resultHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // check if we need to fill usermodel
                    if( msg.arg1 == 1 ){
                        // cast the msg
                        JSONObject result = (JSONObject) msg.obj;
                        // check if request was successfuly
                        try {
                            // Because of short-circuit evaluation, setUser runs only when the
                            // response's "success" flag is true; the alert appears only if setUser
                            // also returns true, otherwise nothing is shown.
                            if (result.getBoolean("success") && UAUserRequest.setUser(mContext,result))
                            {
                                // Shows a success alert whose button handler and dismiss listener
                                // both notify backHandler, so either way of leaving the alert
                                // leads back.
                                UAMessage.showAlert(mContext,
                                        language.getString(UALanguage.UALang.settings_account_register_successful_title),
                                        language.getString(UALanguage.UALang.settings_account_register_successful_text),
                                        language.getString(UALanguage.UALang.settings_account_register_successful_button_ok),
                                        new Handler() {
                                                @Override
                                                public void dispatchMessage(Message msg) {
                                                    super.dispatchMessage(msg);
                                                    // go back on custom click
                                                    if (backHandler != null)
                                                    {
                                                        // dispatchMessage runs backHandler's handling at
                                                        // once on the current thread instead of posting to
                                                        // its queue.
                                                        backHandler.dispatchMessage(new Message());
                                                    }
                                                }
                                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                // Covers closing the alert without its button.
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // go back on default click
                                                    if (backHandler != null)
                                                    {
                                                        // Notifies backHandler the same way as the button
                                                        // path.
                                                        backHandler.dispatchMessage(new Message());
                                                    }
                                                }
                                            }); // end of showAlert method
                                }
                        } catch (JSONException e) {
                            // A missing or mistyped "success" field ends up here; it is logged and
                            // no popup is shown.
                            UALogger.logException(TAG, e);
                        }
                    } else {
                        // check for errors
                        if(msg.arg1 == -1){
                            // arg1 == -1 is treated as a server error with a generic popup.
                            ApiRequest.serverErrorPopup(mContext);
                        } else {
                            // Any arg1 other than 1 or -1 is treated as an unsuccessful request,
                            // and msg.obj is handed to the popup.
                            ApiRequest.noSuccessRequestPopup(mContext,msg.obj);
                        }

                    }
                }
            };
            // send the request
            UAUserRequest.register(this.mContext,resultHandler);
        }
    }
    /**
     * Check if we have any changes
     *
     * @return boolean has changes
     */
    public boolean hasChanges(){
        //check if photo is changed
        String photoTag = (String) photo.getTag();
        // A photo tag that differs from the model's image, including "" versus a stored image,
        // counts as a change before any field is checked.
        if(!photoTag.equals(usrModel.getUserImage()))
        {
            return true;
        }
        // Walks the starting values; each key is expected to have a matching field in editViews
        // from the same section method.
        Iterator it = this.startingValues.entrySet().iterator();
        Map.Entry key;
        String tag;
        UAEditText field;
        String value;
        String tagHint;
        // loop over the entries
        while (it.hasNext()) {
            key = (Map.Entry) it.next();
            // process the field
            tag = (String) key.getKey();
            // check if starting name is different from current name
           field = editViews.get(tag);
            // Values are trimmed, so whitespace-only edits do not count as changes.
            value = field.getText().toString().trim();
            // The hint is read so that a field whose text equals its hint is not treated as
            // changed.
            tagHint = field.getHint().toString().trim();
            // Example: starting value "Anna", field "Anna " trims to "Anna" and is unchanged;
            // field "Ann" differs from both "Anna" and the hint, so the method returns true at
            // once.
            if(!value.equals(key.getValue()) && !value.equals(tagHint) )
            {
                return true;
            }
        }
        // Reached when the photo matches and every registered field equals its starting value or
        // its hint.
        return false;
    }


    /**
     * Checks if we have the required information
     */
    public boolean hasRequired(){
        // Starts true and is cleared by the combined check below; the toasts above are only
        // feedback.
        boolean hasRequired = true;
        // Trimmed once and reused for the empty check, the pattern checks and the final decision.
        String mEmail = email.getText().toString().trim();
        // Each failing check shows its own long toast, so an empty form can show up to three
        // toasts in a row.
        if (firstname.getText().toString().trim().isEmpty())
        {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_name_text), Toast.LENGTH_LONG).show();
        }

        // Last name must be non-blank after trimming.
        if (lastname.getText().toString().trim().isEmpty())
        {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_surname_text), Toast.LENGTH_LONG).show();
        }
        // An empty email gets the missing-input toast; only a non-empty one is matched against
        // Patterns.EMAIL_ADDRESS, so a value such as "name.example" without an at sign gets the
        // invalid-email toast.
        if (mEmail.isEmpty())
        {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_email_text), Toast.LENGTH_LONG).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches())
        {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_email_invalid), Toast.LENGTH_LONG).show();
        }
        // if we dont have everything, return false
        if(firstname.getText().toString().trim().isEmpty() ||
                lastname.getText().toString().trim().isEmpty() ||
                mEmail.isEmpty() ||
                !Patterns.EMAIL_ADDRESS.matcher(mEmail).matches())
        {
            // we are done, invalid information
            hasRequired = false;
        }
        // return
        return hasRequired;
    }

    /**
     * Save all the data to the user model
     */
    public void saveDataToUserModel() {
        // A null or empty photo tag leaves the model's image untouched.
        if (photo.getTag() != null && !((String) photo.getTag()).isEmpty())
        {
            // The tag string is stored as the user image.
            this.usrModel.setUserImage((String) photo.getTag());
        }
        String edittextTitle;
        UAEditText edittext;
        String edittextValue;
        // loop through the edittexts
        for (Map.Entry<String, UAEditText> entry : this.editViews.entrySet()) {
            edittextTitle = entry.getKey();
            edittext = entry.getValue();
            // Trimmed the same way as in hasChanges and hasRequired.
            edittextValue = edittext.getText().toString().trim();
            // based on the title, set the value in the user model
            switch (edittextTitle){
                case SETTINGS_ADD_USER_FIRSTNAME:
                    // Each case writes only non-empty text, so clearing a field never blanks the
                    // model's value; for example, an emptied city leaves the old city stored.
                    if(!edittextValue.isEmpty()) this.usrModel.setFirstname(edittextValue);
                    break;
                case SETTINGS_ADD_USER_LASTNAME:
                    if(!edittextValue.isEmpty()) this.usrModel.setLastname(edittextValue);
                    break;
                case SETTINGS_ADD_USER_EMAIL:
                    if(!edittextValue.isEmpty()) this.usrModel.setEmail(edittextValue);
                    break;
                case SETTINGS_ADD_USER_PHONE:
                    if(!edittextValue.isEmpty()) this.usrModel.setPhone(edittextValue);
                    break;
                case SETTINGS_ADD_USER_STREET_NAME:
                    if(!edittextValue.isEmpty()) this.usrModel.setStreet(edittextValue);
                    break;
                case SETTINGS_ADD_USER_HOUSE_NUMBER:
                    if(!edittextValue.isEmpty()) this.usrModel.setHousenumber(edittextValue);
                    break;
                case SETTINGS_ADD_USER_POSTALCODE:
                    if(!edittextValue.isEmpty()) this.usrModel.setPostalcode(edittextValue);
                    break;
                case SETTINGS_ADD_USER_CITY:
                    if(!edittextValue.isEmpty()) this.usrModel.setCity(edittextValue);
                    break;
                case SETTINGS_ADD_USER_COUNTRY:
                    if(!edittextValue.isEmpty()) this.usrModel.setCountry(edittextValue);
                    break;
            }
        }

    }
}
