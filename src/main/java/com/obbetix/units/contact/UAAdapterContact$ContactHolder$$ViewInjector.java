/*
 * Binds the nine view fields of a contact row holder to views found in the row layout, and clears
 * them again. inject looks up each id under source through the finder and casts the view to the
 * field's type. reset sets the same fields back to null, so the holder no longer refers to those
 * views.
 */
package com.obbetix.units.contact;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

/**
 * ButterKnife.inject, called from the holder's constructor, finds this class by the target type's
 * name and calls inject.
 */
public class UAAdapterContact$ContactHolder$$ViewInjector<T extends UAAdapterContact.ContactHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the field when the id is absent under
        // source, so every id listed here must exist in the row layout.
        view = finder.findRequiredView(source, R.id.contactLVName, "field 'name'");
        // castView also throws, naming the field, if the found view is not of the field's declared
        // type; for example, the map id must resolve to an ImageView.
        target.name = finder.castView(view, R.id.contactLVName, "field 'name'");
        view = finder.findRequiredView(source, R.id.contactLVStreet, "field 'address'");
        target.address = finder.castView(view, R.id.contactLVStreet, "field 'address'");
        view = finder.findRequiredView(source, R.id.contactLVPcCity, "field 'postcodeAndCity'");
        target.postcodeAndCity = finder.castView(view, R.id.contactLVPcCity, "field 'postcodeAndCity'");
        view = finder.findRequiredView(source, R.id.contactLVCountry, "field 'country'");
        target.country = finder.castView(view, R.id.contactLVCountry, "field 'country'");
        view = finder.findRequiredView(source, R.id.contactLVTelephone, "field 'phone'");
        target.phone = finder.castView(view, R.id.contactLVTelephone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.contactLVMobile, "field 'mobile'");
        target.mobile = finder.castView(view, R.id.contactLVMobile, "field 'mobile'");
        view = finder.findRequiredView(source, R.id.contactLVEmail, "field 'email'");
        target.email = finder.castView(view, R.id.contactLVEmail, "field 'email'");
        view = finder.findRequiredView(source, R.id.contactLVComment, "field 'comment'");
        target.comment = finder.castView(view, R.id.contactLVComment, "field 'comment'");
        view = finder.findRequiredView(source, R.id.contactLVMap, "field 'map'");
        target.map = finder.castView(view, R.id.contactLVMap, "field 'map'");
    }

    @Override
    public void reset(T target) {
        target.name = null;
        target.address = null;
        target.postcodeAndCity = null;
        target.country = null;
        target.phone = null;
        target.mobile = null;
        target.email = null;
        target.comment = null;
        target.map = null;
    }
}
