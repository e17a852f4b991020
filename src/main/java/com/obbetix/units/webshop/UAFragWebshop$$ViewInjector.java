/*
 * Binds seven views from a layout to fields of a UAFragWebshop target, then clears them again.
 * inject finds each view by resource id in source and casts it to its field's type, and reset sets
 * the same seven fields back to null.
 */
package com.obbetix.units.webshop;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragWebshop$$ViewInjector<T extends UAFragWebshop> implements ButterKnife.Injector<T> {
  /**
   * Each binding is a lookup followed by a cast. findRequiredView throws if the id is not in
   * source, so one missing view stops inject partway and leaves the fields above it already
   * assigned. The quoted field name is used only in the error message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.catalog_address_box, "field 'addressTextBox'");
    target.addressTextBox = finder.castView(view, R.id.catalog_address_box, "field 'addressTextBox'");
    view = finder.findRequiredView(source, R.id.catalog_address_box_clear, "field 'clearIcon'");
    target.clearIcon = finder.castView(view, R.id.catalog_address_box_clear, "field 'clearIcon'");
    view = finder.findRequiredView(source, R.id.location_suggestion_container, "field 'suggestionList'");
    target.suggestionList = finder.castView(view, R.id.location_suggestion_container, "field 'suggestionList'");
    view = finder.findRequiredView(source, R.id.webshop_location_progress, "field 'locationProgressWheel'");
    target.locationProgressWheel = finder.castView(view, R.id.webshop_location_progress, "field 'locationProgressWheel'");
    view = finder.findRequiredView(source, R.id.webshop_location_noresult, "field 'noResultText'");
    target.noResultText = finder.castView(view, R.id.webshop_location_noresult, "field 'noResultText'");
    view = finder.findRequiredView(source, R.id.webshop_location_button_layout, "field 'locationButtonLayout'");
    target.locationButtonLayout = finder.castView(view, R.id.webshop_location_button_layout, "field 'locationButtonLayout'");
    view = finder.findRequiredView(source, R.id.webshop_address_button_layout, "field 'storedAddressLayout'");
    target.storedAddressLayout = finder.castView(view, R.id.webshop_address_button_layout, "field 'storedAddressLayout'");
  }

  /**
   * Nulls exactly the fields that inject assigns. After this the target must run inject again
   * against a new source before it reads any of them.
   */
  @Override public void reset(T target) {
    target.addressTextBox = null;
    target.clearIcon = null;
    target.suggestionList = null;
    target.locationProgressWheel = null;
    target.noResultText = null;
    target.locationButtonLayout = null;
    target.storedAddressLayout = null;
  }
}
