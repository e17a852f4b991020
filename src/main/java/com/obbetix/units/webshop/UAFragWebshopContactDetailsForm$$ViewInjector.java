/*
 * Binds twenty-one views from a form layout to fields of a UAFragWebshopContactDetailsForm target
 * and clears them again. inject finds each view by resource id in source and casts it into the
 * matching field, and reset nulls the same twenty-one fields. The target must run inject before it
 * reads any of these fields. After reset they stay null until the next inject.
 */
package com.obbetix.units.webshop;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragWebshopContactDetailsForm$$ViewInjector<T extends UAFragWebshopContactDetailsForm> implements ButterKnife.Injector<T> {
  /**
   * The local view is reused for every lookup. In each pair of calls the find and the cast must
   * use the same id, so that an error names the view that actually failed. Lookups run in the
   * order written and the first missing id throws. The fields above it stay assigned and the
   * fields below it stay unset.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webshop_edit_name, "field 'nameEdit'");
    // The type that castView checks comes from the declared type of the field being assigned.
    // Changing a field's type in the target therefore changes the check here with no edit to this
    // line. A layout view of an incompatible class makes castView throw.
    target.nameEdit = finder.castView(view, R.id.webshop_edit_name, "field 'nameEdit'");
    view = finder.findRequiredView(source, R.id.webshop_edit_surname, "field 'surnameEdit'");
    target.surnameEdit = finder.castView(view, R.id.webshop_edit_surname, "field 'surnameEdit'");
    view = finder.findRequiredView(source, R.id.webshop_edit_email, "field 'emailEdit'");
    target.emailEdit = finder.castView(view, R.id.webshop_edit_email, "field 'emailEdit'");
    view = finder.findRequiredView(source, R.id.webshop_edit_telephone, "field 'telephoneEdit'");
    target.telephoneEdit = finder.castView(view, R.id.webshop_edit_telephone, "field 'telephoneEdit'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_street, "field 'shippingStreetEdit'");
    target.shippingStreetEdit = finder.castView(view, R.id.webshop_shipping_street, "field 'shippingStreetEdit'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_housenumber, "field 'shippingHousenumberEdit'");
    target.shippingHousenumberEdit = finder.castView(view, R.id.webshop_shipping_housenumber, "field 'shippingHousenumberEdit'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_postcode, "field 'shippingPostalCodeEdit'");
    target.shippingPostalCodeEdit = finder.castView(view, R.id.webshop_shipping_postcode, "field 'shippingPostalCodeEdit'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_city, "field 'shippingCityEdit'");
    target.shippingCityEdit = finder.castView(view, R.id.webshop_shipping_city, "field 'shippingCityEdit'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_country, "field 'shippingCountryEdit'");
    target.shippingCountryEdit = finder.castView(view, R.id.webshop_shipping_country, "field 'shippingCountryEdit'");
    view = finder.findRequiredView(source, R.id.webshop_delivery_remarks, "field 'remarksEdit'");
    target.remarksEdit = finder.castView(view, R.id.webshop_delivery_remarks, "field 'remarksEdit'");
    view = finder.findRequiredView(source, R.id.webshop_delivery_discount_coupon, "field 'discountCouponEdit'");
    target.discountCouponEdit = finder.castView(view, R.id.webshop_delivery_discount_coupon, "field 'discountCouponEdit'");
    view = finder.findRequiredView(source, R.id.webshop_clientcode_edit, "field 'clientcodeEdit'");
    target.clientcodeEdit = finder.castView(view, R.id.webshop_clientcode_edit, "field 'clientcodeEdit'");
    view = finder.findRequiredView(source, R.id.webshop_form_delivery_time, "field 'deliveryTimeSpinner'");
    target.deliveryTimeSpinner = finder.castView(view, R.id.webshop_form_delivery_time, "field 'deliveryTimeSpinner'");
    view = finder.findRequiredView(source, R.id.webshop_form_payment_options, "field 'paymentOptionsSpinner'");
    target.paymentOptionsSpinner = finder.castView(view, R.id.webshop_form_payment_options, "field 'paymentOptionsSpinner'");
    // No view here is optional. A layout variant without the scroll container, or without any
    // other id listed here, makes inject throw rather than leave that field null.
    view = finder.findRequiredView(source, R.id.webshop_form_scroll, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.webshop_form_scroll, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.webshop_clientcode_header, "field 'clientcodeHeader'");
    target.clientcodeHeader = finder.castView(view, R.id.webshop_clientcode_header, "field 'clientcodeHeader'");
    view = finder.findRequiredView(source, R.id.webshop_shipping_header, "field 'shipping'");
    target.shipping = finder.castView(view, R.id.webshop_shipping_header, "field 'shipping'");
    view = finder.findRequiredView(source, R.id.webshop_personal_header, "field 'personalHead'");
    target.personalHead = finder.castView(view, R.id.webshop_personal_header, "field 'personalHead'");
    view = finder.findRequiredView(source, R.id.webshop_delivery_header, "field 'deliveryDetails'");
    target.deliveryDetails = finder.castView(view, R.id.webshop_delivery_header, "field 'deliveryDetails'");
    // The field agreed gets whatever view has the id webshop_form_order_button. The id decides
    // which view is bound, not the field name.
    view = finder.findRequiredView(source, R.id.webshop_form_order_button, "field 'agreed'");
    target.agreed = finder.castView(view, R.id.webshop_form_order_button, "field 'agreed'");
    view = finder.findRequiredView(source, R.id.webshop_clientcode_wrapper, "field 'clientcodeLayout'");
    target.clientcodeLayout = finder.castView(view, R.id.webshop_clientcode_wrapper, "field 'clientcodeLayout'");
  }

  /**
   * Nulls the same twenty-one fields that inject sets, in the same order. A field added to inject
   * needs a matching line here, or it keeps its old view after reset.
   */
  @Override public void reset(T target) {
    target.nameEdit = null;
    target.surnameEdit = null;
    target.emailEdit = null;
    target.telephoneEdit = null;
    target.shippingStreetEdit = null;
    target.shippingHousenumberEdit = null;
    target.shippingPostalCodeEdit = null;
    target.shippingCityEdit = null;
    target.shippingCountryEdit = null;
    target.remarksEdit = null;
    target.discountCouponEdit = null;
    target.clientcodeEdit = null;
    target.deliveryTimeSpinner = null;
    target.paymentOptionsSpinner = null;
    target.scrollView = null;
    target.clientcodeHeader = null;
    target.shipping = null;
    target.personalHead = null;
    target.deliveryDetails = null;
    target.agreed = null;
    target.clientcodeLayout = null;
  }
}
