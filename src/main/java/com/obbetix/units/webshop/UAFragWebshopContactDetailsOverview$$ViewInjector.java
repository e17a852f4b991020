/*
 * Binds the views of the contact-details overview fragment. inject looks up each layout id in the
 * given source through the ButterKnife finder and casts the found view into the matching target
 * field. reset sets every one of those fields back to null. The fields must exist on the target
 * with types the found views can be cast to. inject must run once the layout holding these ids is
 * in place, or the required lookups fail.
 */
package com.obbetix.units.webshop;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

/**
 * Typed on T so one binder serves the overview fragment and any subclass of it; the target's
 * fields are written directly from this class, so they cannot be private.
 */
public class UAFragWebshopContactDetailsOverview$$ViewInjector<T extends com.obbetix.units.webshop.UAFragWebshopContactDetailsOverview> implements ButterKnife.Injector<T> {
  /**
   * Runs the lookups in a fixed order, one field per pair of calls, against whatever root source
   * stands for. The first id that cannot be found or cast ends the method there, leaving earlier
   * fields set and later ones untouched.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries the found view from findRequiredView to castView.
    View view;
    // The quoted description is passed only so that a failed lookup or cast can name the field;
    // findRequiredView does not hand back null for a missing id.
    view = finder.findRequiredView(source, R.id.webshop_verify_name, "field 'nameVerify'");
    target.nameVerify = finder.castView(view, R.id.webshop_verify_name, "field 'nameVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_email, "field 'emailVerify'");
    target.emailVerify = finder.castView(view, R.id.webshop_verify_email, "field 'emailVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_telephone, "field 'telephoneVerify'");
    target.telephoneVerify = finder.castView(view, R.id.webshop_verify_telephone, "field 'telephoneVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_street, "field 'shippingStreetVerify'");
    target.shippingStreetVerify = finder.castView(view, R.id.webshop_verify_street, "field 'shippingStreetVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_postcode, "field 'shippingPostcodeVerify'");
    target.shippingPostcodeVerify = finder.castView(view, R.id.webshop_verify_postcode, "field 'shippingPostcodeVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_country, "field 'shippingCountryVerify'");
    target.shippingCountryVerify = finder.castView(view, R.id.webshop_verify_country, "field 'shippingCountryVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_deliverytime, "field 'deliveryTimeVerify'");
    target.deliveryTimeVerify = finder.castView(view, R.id.webshop_verify_deliverytime, "field 'deliveryTimeVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_payment, "field 'paymentOptionVerify'");
    target.paymentOptionVerify = finder.castView(view, R.id.webshop_verify_payment, "field 'paymentOptionVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_payment_value, "field 'paymentOptionVerifyValue'");
    target.paymentOptionVerifyValue = finder.castView(view, R.id.webshop_verify_payment_value, "field 'paymentOptionVerifyValue'");
    view = finder.findRequiredView(source, R.id.webshop_verify_order, "field 'orderHeader'");
    target.orderHeader = finder.castView(view, R.id.webshop_verify_order, "field 'orderHeader'");
    view = finder.findRequiredView(source, R.id.webshop_verify_orderlist_total_price, "field 'totalPrice'");
    target.totalPrice = finder.castView(view, R.id.webshop_verify_orderlist_total_price, "field 'totalPrice'");
    view = finder.findRequiredView(source, R.id.webshop_verify_remarks, "field 'remarksVerify'");
    target.remarksVerify = finder.castView(view, R.id.webshop_verify_remarks, "field 'remarksVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_remarks_value, "field 'remarksVerifyValue'");
    target.remarksVerifyValue = finder.castView(view, R.id.webshop_verify_remarks_value, "field 'remarksVerifyValue'");
    view = finder.findRequiredView(source, R.id.webshop_verify_coupon, "field 'discountCouponVerify'");
    target.discountCouponVerify = finder.castView(view, R.id.webshop_verify_coupon, "field 'discountCouponVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_coupon_value, "field 'discountCouponVerifyValue'");
    target.discountCouponVerifyValue = finder.castView(view, R.id.webshop_verify_coupon_value, "field 'discountCouponVerifyValue'");
    view = finder.findRequiredView(source, R.id.webshop_verify_additional_header, "field 'additionalCostsVerify'");
    target.additionalCostsVerify = finder.castView(view, R.id.webshop_verify_additional_header, "field 'additionalCostsVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_delivery_fee, "field 'deliveryFeeVerify'");
    target.deliveryFeeVerify = finder.castView(view, R.id.webshop_verify_delivery_fee, "field 'deliveryFeeVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_delivery_fee_amount, "field 'deliveryFeeAmountVerify'");
    target.deliveryFeeAmountVerify = finder.castView(view, R.id.webshop_verify_delivery_fee_amount, "field 'deliveryFeeAmountVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_payment_fee, "field 'paymentFeeVerify'");
    target.paymentFeeVerify = finder.castView(view, R.id.webshop_verify_payment_fee, "field 'paymentFeeVerify'");
    view = finder.findRequiredView(source, R.id.webshop_verify_payment_fee_amount, "field 'paymentFeeAmountVerify'");
    target.paymentFeeAmountVerify = finder.castView(view, R.id.webshop_verify_payment_fee_amount, "field 'paymentFeeAmountVerify'");
    // The delivery-time value view is bound well after its label. The order only matters for which
    // fields are already set when a later lookup fails.
    view = finder.findRequiredView(source, R.id.webshop_verify_deliverytime_value, "field 'deliveryTimeVerifyValue'");
    target.deliveryTimeVerifyValue = finder.castView(view, R.id.webshop_verify_deliverytime_value, "field 'deliveryTimeVerifyValue'");
    // The scroll container is bound like any other field; castView fits it to whatever type
    // scrollView is declared with.
    view = finder.findRequiredView(source, R.id.webshop_shipping_scroll, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.webshop_shipping_scroll, "field 'scrollView'");
    // The order-button id is stored in the field named agreed.
    view = finder.findRequiredView(source, R.id.webshop_form_order_button, "field 'agreed'");
    target.agreed = finder.castView(view, R.id.webshop_form_order_button, "field 'agreed'");
    view = finder.findRequiredView(source, R.id.webshop_overview_header, "field 'mainHeader'");
    target.mainHeader = finder.castView(view, R.id.webshop_overview_header, "field 'mainHeader'");
    view = finder.findRequiredView(source, R.id.webshop_verify_info_header, "field 'userInfoHeader'");
    target.userInfoHeader = finder.castView(view, R.id.webshop_verify_info_header, "field 'userInfoHeader'");
    // orderlist takes the order-list wrapper as the last binding, so it is set only if every
    // earlier lookup and cast succeeded.
    view = finder.findRequiredView(source, R.id.webshop_verify_orderlist_wrapper, "field 'orderlist'");
    target.orderlist = finder.castView(view, R.id.webshop_verify_orderlist_wrapper, "field 'orderlist'");
  }

  /**
   * Clears exactly the 26 fields that inject sets, in the same order. After this the target keeps
   * no references to the views it was bound to, and each field reads null until inject runs again.
   */
  @Override public void reset(T target) {
    target.nameVerify = null;
    target.emailVerify = null;
    target.telephoneVerify = null;
    target.shippingStreetVerify = null;
    target.shippingPostcodeVerify = null;
    target.shippingCountryVerify = null;
    target.deliveryTimeVerify = null;
    target.paymentOptionVerify = null;
    target.paymentOptionVerifyValue = null;
    target.orderHeader = null;
    target.totalPrice = null;
    target.remarksVerify = null;
    target.remarksVerifyValue = null;
    target.discountCouponVerify = null;
    target.discountCouponVerifyValue = null;
    target.additionalCostsVerify = null;
    target.deliveryFeeVerify = null;
    target.deliveryFeeAmountVerify = null;
    target.paymentFeeVerify = null;
    target.paymentFeeAmountVerify = null;
    target.deliveryTimeVerifyValue = null;
    target.scrollView = null;
    target.agreed = null;
    target.mainHeader = null;
    target.userInfoHeader = null;
    target.orderlist = null;
  }
}
