/*
 * Binds the account-settings form views, fills each field from the shared user model, switches the
 * fields between read-only display and editing, and reports what the user changed. Each
 * set...Section call writes a field's text and records, under the same key in editViews and
 * startingValues, the model value it started from. prepareForEditing and resetEdits swap a
 * hint-as-text placeholder out of and back into the fields. hasChanges compares the fields and the
 * photo tag against those recorded values, and getUpdatedFields builds a JSON object holding only
 * the differing fields. The section setters must run first, and the photo view's tag must hold a
 * String before hasChanges or getUpdatedFields read it.
 */
package com.obbetix.units.appsettings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAFont;
import com.obbetix.logging.UALogger;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UnitModelManager;
import com.obbetix.model.UserModel;
import com.obbetix.motoport.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UAHolderAppsettingsEditAccount {
    /**
     * Log tag passed to every UALogger call in this holder.
     */
    private static final String TAG = UAHolderAppsettingsEditAccount.class.getName();
    private static final String STRING_TEMP = "temp";
    /**
     * All field keys share the "temp:" prefix. The same key is used in editViews and
     * startingValues, so each view pairs with the value it started from.
     */
    private static final String KEY_FIRSTNAME = STRING_TEMP + ":firstname";
    private static final String KEY_LASTNAME = STRING_TEMP + ":lastname";
    private static final String KEY_EMAIL = STRING_TEMP + ":email";
    private static final String KEY_PHONE = STRING_TEMP + ":phone";
    private static final String KEY_STREET = STRING_TEMP + ":street";
    private static final String KEY_HOUSENUMBER = STRING_TEMP + ":houseNum";
    private static final String KEY_CITY = STRING_TEMP + ":city";
    private static final String KEY_POSTALCODE = STRING_TEMP + ":postalCode";
    private static final String KEY_COUNTRY = STRING_TEMP + ":country";
    /**
     * Filled only by the section setters, one entry per field they set up. hasChanges looks up
     * views here by the keys found in startingValues.
     */
    public HashMap<String, UAEditText> editViews;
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
    @InjectView(R.id.settingsAcc_clientcode_tag)
    UATextView clientcodeTag;
    /**
     * The client code view is set read-only in setClientcodeSection and is never put in editViews.
     * It therefore never reaches hasChanges or getUpdatedFields.
     */
    @InjectView(R.id.settingsAcc_clientcode)
    UAEditText clientcode;
    /**
     * The photo view's tag carries the image path as a String. setPhotoSection sets it to an empty
     * string, and hasChanges and getUpdatedFields cast it back to String.
     */
    @InjectView(R.id.settingsAcc_photo)
    RoundedImageView photo;
    @InjectView(R.id.settingsAcc_photo_text)
    UATextView photoText;
    @InjectView(R.id.settingsAcc_photo_overlay)
    View photoOverlay;
    // unit info elements
    @InjectView(R.id.settingsEditAccUnitUseTitle)
    UATextView settingsEditAccUnitUseTitle;
    @InjectView(R.id.settingsEditAccUnitUseValueRoot)
    LinearLayout unitsUseLayout;
    /**
     * Hidden by setUnitUseSection when neither unit type applies. Nothing here makes it visible
     * again.
     */
    @InjectView(R.id.settingsEditAcc_UnitUseWrapper)
    LinearLayout unitUseWrapper;
    /**
     * Kept for resources, fonts and toasts in every setter and check.
     */
    private Context mContext;
    private UALanguage language;
    private UserModel usrModel;
    /**
     * For each key, this holds the model value the field started with. It holds an empty string
     * when the model had no value and the hint was written into the field instead.
     */
    private HashMap<String, String> startingValues;
    /**
     * Selects the "required" title strings for first name, last name and email only. Call
     * setRequired before those three setters, because the title is chosen when the setter runs.
     */
    private boolean withRequired = false;

    /**
     * Holder for the edit account settings views.
     */
    public UAHolderAppsettingsEditAccount(Context mContext, View view) {
        this.mContext = mContext;
        // Views are bound before any setter runs. initHolder then creates the maps and fetches the
        // shared language and user model instances.
        ButterKnife.inject(this, view);

        initHolder();
    }

    /**
     * Each holder gets fresh, empty maps. Fields are only tracked once their section setter has
     * been called.
     */
    private void initHolder() {
        language = UALanguage.getInstance(mContext);
        editViews = new HashMap<>();
        usrModel = UserModel.getInstance(mContext);
        startingValues = new HashMap<>();
    }

    public void setRequired(boolean required) {
        this.withRequired = required;
    }

    /**
     * The empty tag marks that no new photo was picked. getUpdatedFields skips the photo whenever
     * the tag is empty.
     */
    public void setPhotoSection() {
        photoText.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        photoText.setTextColor(Color.WHITE);
        photoText.setVisibility(View.VISIBLE);
        photoText.setText(language.getString(UALanguage.UALang.settings_account_button_upload));
        photo.setTag(""); // clear out tag
    }

    /**
     * Shows the model's client code in a disabled field. It is display only, with no required
     * variant and no change tracking.
     */
    public void setClientcodeSection() {
        clientcodeTag.setText(language.getString(UALanguage.UALang.settings_account_label_clientcode));
        clientcodeTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        clientcode.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        clientcode.setText(usrModel.getClientcode());
        clientcode.setHint(language.getString(UALanguage.UALang.settings_account_label_clientcode));
        clientcode.setEnabled(false);
    }

    /**
     * The same pattern repeats for every editable field below. A non-empty model value becomes
     * both the text and the starting value. An empty one leaves the starting value "" and writes
     * the hint as visible text. This setter alone sets IME_ACTION_NEXT.
     */
    public void setFirstnameSection() {
        if (withRequired) {
            firstnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_firstname_title_required));
        } else {
            firstnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_firstname_title));
        }
        firstnameTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        firstnameTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        firstname.setHint(language.getString(UALanguage.UALang.settings_account_label_firstname_subtitle));
        firstname.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        firstname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        String startingValue = "";
        // Example: the model first name is empty and the hint is "First name". The field then
        // shows "First name" and stores "" as its starting value. prepareForEditing later clears
        // the field because its text equals the hint.
        if (!usrModel.getFirstname().isEmpty()) {
            firstname.setText(usrModel.getFirstname());
            startingValue = usrModel.getFirstname();
        } else {
            firstname.setText(firstname.getHint());
        }
        // Registering the view together with its starting value lets hasChanges compare this field
        // by key.
        editViews.put(KEY_FIRSTNAME, firstname);
        startingValues.put(KEY_FIRSTNAME, startingValue);
    }

    /**
     * Same flow as the first name section, with the required variant chosen by withRequired.
     */
    public void setLastnameSection() {
        if (withRequired) {
            lastnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_lastname_title_required));
        } else {
            lastnameTag.setText(language.getString(UALanguage.UALang.settings_account_label_lastname_title));
        }
        lastnameTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        lastnameTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        lastname.setHint(language.getString(UALanguage.UALang.settings_account_label_lastname_subtitle));
        lastname.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getLastname().isEmpty()) {
            lastname.setText(usrModel.getLastname());
            startingValue = usrModel.getLastname();
        } else {
            lastname.setText(lastname.getHint());
        }
        editViews.put(KEY_LASTNAME, lastname);
        startingValues.put(KEY_LASTNAME, startingValue);
    }

    /**
     * Same flow as the first name section. The value is checked against the email pattern only in
     * hasRequired.
     */
    public void setEmailSection() {
        if (withRequired) {
            emailTag.setText(language.getString(UALanguage.UALang.settings_account_label_email_title_required));
        } else {
            emailTag.setText(language.getString(UALanguage.UALang.settings_account_label_email_title));
        }
        emailTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        emailTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        email.setHint(language.getString(UALanguage.UALang.settings_account_label_email_subtitle));
        email.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getEmail().isEmpty()) {
            email.setText(usrModel.getEmail());
            startingValue = usrModel.getEmail();
        } else {
            email.setText(email.getHint());
        }
        editViews.put(KEY_EMAIL, email);
        startingValues.put(KEY_EMAIL, startingValue);
    }

    /**
     * From here on, the titles have no required variant, whatever setRequired was given.
     */
    public void setPhoneNumberSection() {
        phoneNumberTag.setText(language.getString(UALanguage.UALang.settings_account_label_phone_title));
        phoneNumberTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        phoneNumberTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        phoneNumber.setHint(language.getString(UALanguage.UALang.settings_account_label_phone_subtitle));
        phoneNumber.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getPhone().isEmpty()) {
            phoneNumber.setText(usrModel.getPhone());
            startingValue = usrModel.getPhone();
        } else {
            phoneNumber.setText(phoneNumber.getHint());
        }
        editViews.put(KEY_PHONE, phoneNumber);
        startingValues.put(KEY_PHONE, startingValue);
    }

    /**
     * Street field, filled and registered like the others.
     */
    public void setStreetNameSection() {
        streetTag.setText(language.getString(UALanguage.UALang.settings_account_label_streetname_title));
        streetTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        streetTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        street.setHint(language.getString(UALanguage.UALang.settings_account_label_streetname_subtitle));
        street.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getStreet().isEmpty()) {
            street.setText(usrModel.getStreet());
            startingValue = usrModel.getStreet();
        } else {
            street.setText(street.getHint());
        }
        editViews.put(KEY_STREET, street);
        startingValues.put(KEY_STREET, startingValue);
    }

    /**
     * House number field, filled and registered like the others.
     */
    public void setStreetNumberSection() {
        houseNumberTag.setText(language.getString(UALanguage.UALang.settings_account_label_housenumber_title));
        houseNumberTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        houseNumberTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        houseNumber.setHint(language.getString(UALanguage.UALang.settings_account_label_housenumber_subtitle));
        houseNumber.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getHousenumber().isEmpty()) {
            houseNumber.setText(usrModel.getHousenumber());
            startingValue = usrModel.getHousenumber();
        } else {
            houseNumber.setText(houseNumber.getHint());
        }
        editViews.put(KEY_HOUSENUMBER, houseNumber);
        startingValues.put(KEY_HOUSENUMBER, startingValue);
    }

    /**
     * Postal code field, filled and registered like the others.
     */
    public void setPostalcodeSection() {
        postalCodeTag.setText(language.getString(UALanguage.UALang.settings_account_label_postalcode_title));
        postalCodeTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        postalCodeTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        postalCode.setHint(language.getString(UALanguage.UALang.settings_account_label_postalcode_subtitle));
        postalCode.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getPostalcode().isEmpty()) {
            postalCode.setText(usrModel.getPostalcode());
            startingValue = usrModel.getPostalcode();
        } else {
            postalCode.setText(postalCode.getHint());
        }
        editViews.put(KEY_POSTALCODE, postalCode);
        startingValues.put(KEY_POSTALCODE, startingValue);
    }

    /**
     * City field, filled and registered like the others.
     */
    public void setCitySection() {
        cityTag.setText(language.getString(UALanguage.UALang.settings_account_label_city_title));
        cityTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        cityTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        city.setHint(language.getString(UALanguage.UALang.settings_account_label_city_subtitle));
        city.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getCity().isEmpty()) {
            city.setText(usrModel.getCity());
            startingValue = usrModel.getCity();
        } else {
            city.setText(city.getHint());
        }
        editViews.put(KEY_CITY, city);
        startingValues.put(KEY_CITY, startingValue);
    }

    /**
     * Country field, the last one registered.
     */
    public void setCountrySection() {
        countryTag.setText(language.getString(UALanguage.UALang.settings_account_label_country_title));
        countryTag.setCustomTypeface(UAFont.getFontName(mContext), Typeface.BOLD);
        countryTag.setTextColor(mContext.getResources().getColor(R.color.ua_primary));

        country.setHint(language.getString(UALanguage.UALang.settings_account_label_country_subtitle));
        country.setTextColor(mContext.getResources().getColor(R.color.ua_secondary));
        String startingValue = "";
        if (!usrModel.getCountry().isEmpty()) {
            country.setText(usrModel.getCountry());
            startingValue = usrModel.getCountry();
        } else {
            country.setText(country.getHint());
        }
        editViews.put(KEY_COUNTRY, country);
        startingValues.put(KEY_COUNTRY, startingValue);
    }

    /**
     * Sets the usage-info header, then hides the whole usage block unless the manager's unit types
     * include "webshop" or "clientcard".
     */
    public void setUnitUseSection(UnitModelManager unitModelManager) {
        //header
        settingsEditAccUnitUseTitle.setText(language.getString(UALanguage.UALang.settings_account_label_usageinfo));
        int colorPrimary = mContext.getResources().getColor(R.color.ua_primary);
        settingsEditAccUnitUseTitle.setTextColor(colorPrimary);

        // hide section if we don't have clientcard or webshop
        Set<String> unitTypes = unitModelManager.getUnitTypes();
        // The wrapper stays visible if either type is present. It is hidden only when both are
        // absent.
        if (!unitTypes.contains("webshop") && !unitTypes.contains("clientcard")) {
            unitUseWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Enables all nine editable fields in a fixed order, from first name to country. Any field
     * whose text equals its hint is cleared, and the first such field gets focus. Example: first
     * name holds "Anna" and last name shows its hint. Last name is cleared and focused, and later
     * placeholder fields are cleared without taking focus. A typed value that matches the hint
     * exactly is cleared too.
     */
    public void prepareForEditing() {
        // Once set, this stops later cleared fields from taking the focus.
        boolean focusSet = false;
        firstname.setEnabled(true);
        // Comparing with the hint text is what separates the placeholder from real data, since the
        // section setters wrote the hint as text.
        if (firstname.getText().toString().equals(firstname.getHint().toString()))
        {
            firstname.setText("");
            firstname.requestFocus();
            focusSet = true;
        }

        lastname.setEnabled(true);
        if (lastname.getText().toString().equals(lastname.getHint().toString()))
        {
            lastname.setText("");
            if (!focusSet) {
                lastname.requestFocus();
                focusSet = true;
            }
        }

        email.setEnabled(true);
        if (email.getText().toString().equals(email.getHint().toString()))
        {
            email.setText("");
            if (!focusSet) {
                email.requestFocus();
                focusSet = true;
            }
        }

        phoneNumber.setEnabled(true);
        if (phoneNumber.getText().toString().equals(phoneNumber.getHint().toString()))
        {
            phoneNumber.setText("");
            if (!focusSet) {
                phoneNumber.requestFocus();
                focusSet = true;
            }
        }

        street.setEnabled(true);
        if (street.getText().toString().equals(street.getHint().toString()))
        {
            street.setText("");
            if (!focusSet) {
                street.requestFocus();
                focusSet = true;
            }
        }

        houseNumber.setEnabled(true);
        if (houseNumber.getText().toString().equals(houseNumber.getHint().toString()))
        {
            houseNumber.setText("");
            if (!focusSet) {
                houseNumber.requestFocus();
                focusSet = true;
            }
        }

        postalCode.setEnabled(true);
        if (postalCode.getText().toString().equals(postalCode.getHint().toString()))
        {
            postalCode.setText("");
            if (!focusSet) {
                postalCode.requestFocus();
                focusSet = true;
            }
        }

        city.setEnabled(true);
        if (city.getText().toString().equals(city.getHint().toString()))
        {
            city.setText("");
            if (!focusSet) {
                city.requestFocus();
                focusSet = true;
            }
        }

        country.setEnabled(true);
        if (country.getText().toString().equals(country.getHint().toString()))
        {
            country.setText("");
            if (!focusSet) {
                // Country is the last field, so focusSet is not updated afterwards.
                country.requestFocus();
            }
        }
    }

    /**
     * Reverses prepareForEditing: each field is disabled, and an empty field gets its hint back as
     * visible text. Edited values are kept, not restored to their starting values.
     */
    public void resetEdits() {
        firstname.setEnabled(false);
        if (firstname.getText().toString().isEmpty())
        {
            firstname.setText(firstname.getHint().toString());
        }
        lastname.setEnabled(false);
        if (lastname.getText().toString().isEmpty())
        {
            lastname.setText(lastname.getHint().toString());
        }
        email.setEnabled(false);
        if (email.getText().toString().isEmpty())
        {
            email.setText(email.getHint().toString());
        }
        phoneNumber.setEnabled(false);
        if (phoneNumber.getText().toString().isEmpty())
        {
            phoneNumber.setText(phoneNumber.getHint().toString());
        }
        street.setEnabled(false);
        if (street.getText().toString().isEmpty())
        {
            street.setText(street.getHint().toString());
        }
        houseNumber.setEnabled(false);
        if (houseNumber.getText().toString().isEmpty())
        {
            houseNumber.setText(houseNumber.getHint().toString());
        }
        postalCode.setEnabled(false);
        if (postalCode.getText().toString().isEmpty())
        {
            postalCode.setText(postalCode.getHint().toString());
        }
        city.setEnabled(false);
        // Comparing with "" here has the same effect as the isEmpty checks used for the other
        // fields.
        if (city.getText().toString().equals(""))
        {
            city.setText(city.getHint().toString());
        }
        country.setEnabled(false);
        if (country.getText().toString().isEmpty())
        {
            country.setText(country.getHint().toString());
        }
    }

    /**
     * Returns true at once when the photo tag differs from the model's image. Otherwise a field
     * counts as changed only when its trimmed text differs from both its starting value and its
     * trimmed hint. The photo tag must be a non-null String here, or the equals call throws.
     */
    public boolean hasChanges() {
        // check photo change
        String photoPath = (String) photo.getTag();
        if (photoPath.equals(usrModel.getUserImage())) {
            // loop through user data to check for changes via startingValues map
            for (Map.Entry<String, String> entry : startingValues.entrySet()) {
                // Trimming means trailing spaces alone are not a change. Example: starting value
                // "Anna" and text "Anna " compare equal.
                String editTextValue = editViews.get(entry.getKey()).getText().toString().trim();
                String editTexHint = editViews.get(entry.getKey()).getHint().toString().trim();
                UALogger.log(TAG, editTextValue + " == " + entry.getValue());
                // Example: starting value "" with text equal to the hint "City" is not counted.
                // Starting value "Bern" with text "Berlin" returns true.
                if (!editTextValue.equals(entry.getValue())) {
                    // not equal to starting value or hint so it's changed
                    if (!editTextValue.equals(editTexHint)) {
                        return true;
                    }
                }
            }
        } else {
            // Logs both paths for debugging before reporting the photo change.
            String photoUser = usrModel.getUserImage();
            UALogger.log(TAG, photoPath + " == " + photoUser);
            return true;
        }
        return false;
    }

    /**
     * Shows one long toast for each problem found, which can be several at once, and then returns
     * whether all checks passed. Email gets either the missing toast or the invalid-format toast,
     * never both. The checks read whatever text is currently in the fields.
     */
    public boolean hasRequired() {
        String mEmail = email.getText().toString().trim();

        if (firstname.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_name_text), Toast.LENGTH_LONG).show();
        }
        if (lastname.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_surname_text), Toast.LENGTH_LONG).show();
        }
        // The pattern check runs only on non-empty email, so an empty email shows just the missing
        // toast.
        if (mEmail.isEmpty()) {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_inputmissing_email_text), Toast.LENGTH_LONG).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            Toast.makeText(mContext, language.getString(UALanguage.UALang.clientcard_alert_email_invalid), Toast.LENGTH_LONG).show();
        }

        // The same conditions as the toasts above, computed again to give the result.
        return !firstname.getText().toString().trim().isEmpty()
                && !lastname.getText().toString().trim().isEmpty()
                && !mEmail.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(mEmail).matches();
    }

    /**
     * Builds a JSON object holding only the values that differ from the starting values, under the
     * UserDetail keys. The photo is included only when its tag is non-empty, differs from the
     * model image, does not match the web URL pattern, and names an existing file. In that case it
     * is sent as Base64 from BitmapHelper.
     */
    public JSONObject getUpdatedFields() {
        JSONObject user = new JSONObject();

        try {
            // check changed photo
            if (!((String) photo.getTag()).isEmpty()) {
                String photoPath = (String) photo.getTag();
                String photoUser = usrModel.getUserImage();
                if (!photoPath.equals(photoUser)) {
                    // A tag that matches the URL pattern is not read as a local file, so it is
                    // never encoded.
                    if (!Patterns.WEB_URL.matcher((String) photo.getTag()).matches()) {
                        File file = new File((String) photo.getTag());
                        if (file.exists()) {
                            UALogger.log(TAG, "Image (before encode): " + photo.getTag());
                            UALogger.log(TAG, "Image (after encode): " + BitmapHelper.getBase64StringFromPath((String) photo.getTag()));
                            user.put(UserModel.UserDetail.USER_IMAGE.key(), BitmapHelper.getBase64StringFromPath((String) photo.getTag()));
                        }
                    }
                }
            }

            String firstName = firstname.getText().toString().trim();
            // Example: the model first name is "Anna" and the field holds "Ann". FIRST_NAME is put
            // as "Ann". A field emptied by the user is put as "", because "" differs from the
            // starting value.
            if (!firstName.equals(startingValues.get(KEY_FIRSTNAME))) {
                user.put(UserModel.UserDetail.FIRST_NAME.key(), firstName);
            }
            String lastName = lastname.getText().toString().trim();
            if (!lastName.equals(startingValues.get(KEY_LASTNAME))) {
                user.put(UserModel.UserDetail.LAST_NAME.key(), lastName);
            }
            String eMail = email.getText().toString().trim();
            if (!eMail.equals(startingValues.get(KEY_EMAIL))) {
                user.put(UserModel.UserDetail.EMAIL.key(), eMail);
            }
            String phone = phoneNumber.getText().toString().trim();
            if (!phone.equals(startingValues.get(KEY_PHONE))) {
                user.put(UserModel.UserDetail.PHONE.key(), phone);
            }
            String streetname = street.getText().toString().trim();
            if (!streetname.equals(startingValues.get(KEY_STREET))) {
                user.put(UserModel.UserDetail.STREET.key(), streetname);
            }
            String housenumber = houseNumber.getText().toString().trim();
            if (!housenumber.equals(startingValues.get(KEY_HOUSENUMBER))) {
                user.put(UserModel.UserDetail.HOUSENUMBER.key(), housenumber);
            }
            String postalcode = postalCode.getText().toString().trim();
            if (!postalcode.equals(startingValues.get(KEY_POSTALCODE))) {
                user.put(UserModel.UserDetail.POSTALCODE.key(), postalcode);
            }
            String mCity = city.getText().toString().trim();
            if (!mCity.equals(startingValues.get(KEY_CITY))) {
                user.put(UserModel.UserDetail.CITY.key(), mCity);
            }
            String mCountry = country.getText().toString().trim();
            if (!mCountry.equals(startingValues.get(KEY_COUNTRY))) {
                user.put(UserModel.UserDetail.COUNTRY.key(), mCountry);
            }
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
        // The final object is logged whole, including any Base64 image string.
        UALogger.log(TAG, "user: "+ user.toString());

        return user;
    }
}
