/*
 * Binds the account-settings views of a layout to the fields of a UAHolderAppsettingsAddAccount
 * holder, and unbinds them again. inject looks up each view by its resource id in the source
 * through the ButterKnife Finder and stores it in the matching field of the target, casting it
 * where the field has a narrower type. reset sets the same fields back to null. inject must run
 * before the holder reads any of these fields, and after reset they stay null until inject runs
 * again.
 */
package com.obbetix.units.appsettings;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAHolderAppsettingsAddAccount$$ViewInjector<T extends UAHolderAppsettingsAddAccount> implements ButterKnife.Injector<T> {
    /**
     * Every lookup uses findRequiredView, so a source that lacks any of these ids makes inject
     * fail at that step, with the quoted field description in the error. Fields bound before the
     * failing lookup stay assigned.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One reused local holds each found view between its lookup and its cast or assignment.
        view = finder.findRequiredView(source, R.id.settingsAcc_photo_text, "field 'photoText'");
        // castView casts to the declared type of the field. A view of an incompatible type at this
        // id fails with the field description rather than a bare ClassCastException.
        target.photoText = finder.castView(view, R.id.settingsAcc_photo_text, "field 'photoText'");
        view = finder.findRequiredView(source, R.id.settingsAcc_photo, "field 'photo'");
        target.photo = finder.castView(view, R.id.settingsAcc_photo, "field 'photo'");
        view = finder.findRequiredView(source, R.id.settingsAcc_photo_overlay, "field 'photoOverlay'");
        // photoOverlay is stored without castView because its field accepts a plain View, so any
        // view type found at this id is taken as is.
        target.photoOverlay = view;
        view = finder.findRequiredView(source, R.id.settingsAcc_clientcode_wrapper, "field 'clientcodeWrapper'");
        target.clientcodeWrapper = finder.castView(view, R.id.settingsAcc_clientcode_wrapper, "field 'clientcodeWrapper'");
        // Each tag view below is followed by its value view, and every id shares the settingsAcc_
        // prefix. Adding a field means adding its lookup here and its null in reset, or the holder
        // keeps a stale view after reset.
        view = finder.findRequiredView(source, R.id.settingsAcc_firstname_tag, "field 'firstnameTag'");
        target.firstnameTag = finder.castView(view, R.id.settingsAcc_firstname_tag, "field 'firstnameTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_firstname, "field 'firstname'");
        target.firstname = finder.castView(view, R.id.settingsAcc_firstname, "field 'firstname'");
        view = finder.findRequiredView(source, R.id.settingsAcc_lastname_tag, "field 'lastnameTag'");
        target.lastnameTag = finder.castView(view, R.id.settingsAcc_lastname_tag, "field 'lastnameTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_lastname, "field 'lastname'");
        target.lastname = finder.castView(view, R.id.settingsAcc_lastname, "field 'lastname'");
        view = finder.findRequiredView(source, R.id.settingsAcc_email_tag, "field 'emailTag'");
        target.emailTag = finder.castView(view, R.id.settingsAcc_email_tag, "field 'emailTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_email, "field 'email'");
        target.email = finder.castView(view, R.id.settingsAcc_email, "field 'email'");
        view = finder.findRequiredView(source, R.id.settingsAcc_phone_tag, "field 'phoneNumberTag'");
        target.phoneNumberTag = finder.castView(view, R.id.settingsAcc_phone_tag, "field 'phoneNumberTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_phone, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.settingsAcc_phone, "field 'phoneNumber'");
        view = finder.findRequiredView(source, R.id.settingsAcc_street_tag, "field 'streetTag'");
        target.streetTag = finder.castView(view, R.id.settingsAcc_street_tag, "field 'streetTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_street, "field 'street'");
        target.street = finder.castView(view, R.id.settingsAcc_street, "field 'street'");
        view = finder.findRequiredView(source, R.id.settingsAcc_house_num_tag, "field 'houseNumberTag'");
        target.houseNumberTag = finder.castView(view, R.id.settingsAcc_house_num_tag, "field 'houseNumberTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_house_num, "field 'houseNumber'");
        target.houseNumber = finder.castView(view, R.id.settingsAcc_house_num, "field 'houseNumber'");
        view = finder.findRequiredView(source, R.id.settingsAcc_postalcode_tag, "field 'postalCodeTag'");
        target.postalCodeTag = finder.castView(view, R.id.settingsAcc_postalcode_tag, "field 'postalCodeTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_postalcode, "field 'postalCode'");
        target.postalCode = finder.castView(view, R.id.settingsAcc_postalcode, "field 'postalCode'");
        view = finder.findRequiredView(source, R.id.settingsAcc_city_tag, "field 'cityTag'");
        target.cityTag = finder.castView(view, R.id.settingsAcc_city_tag, "field 'cityTag'");
        view = finder.findRequiredView(source, R.id.settingsAcc_city, "field 'city'");
        target.city = finder.castView(view, R.id.settingsAcc_city, "field 'city'");
        view = finder.findRequiredView(source, R.id.settingsAcc_country_tag, "field 'countryTag'");
        target.countryTag = finder.castView(view, R.id.settingsAcc_country_tag, "field 'countryTag'");
        // country is the last lookup. If it succeeds, every field that reset clears has been
        // assigned.
        view = finder.findRequiredView(source, R.id.settingsAcc_country, "field 'country'");
        target.country = finder.castView(view, R.id.settingsAcc_country, "field 'country'");
    }

    /**
     * Nulls the same fields in the same order as inject, photoOverlay included, so the holder no
     * longer references the views of the old layout. The views themselves are left untouched.
     */
    public void reset(T target) {
        target.photoText = null;
        target.photo = null;
        target.photoOverlay = null;
        target.clientcodeWrapper = null;
        target.firstnameTag = null;
        target.firstname = null;
        target.lastnameTag = null;
        target.lastname = null;
        target.emailTag = null;
        target.email = null;
        target.phoneNumberTag = null;
        target.phoneNumber = null;
        target.streetTag = null;
        target.street = null;
        target.houseNumberTag = null;
        target.houseNumber = null;
        target.postalCodeTag = null;
        target.postalCode = null;
        target.cityTag = null;
        target.city = null;
        target.countryTag = null;
        target.country = null;
    }
}
