/*
 * Binds the cart fragment's four view fields, the empty-cart text, item list, order button and
 * total-price label, to their ids in the source view, and nulls all four on reset.
 */
package com.obbetix.units.webshop;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragWebshopShoppingCart$$ViewInjector<T extends UAFragWebshopShoppingCart> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing any of these ids fails here instead of leaving
    // a null field for the fragment to hit later.
    view = finder.findRequiredView(source, R.id.webshop_cart_empty_text, "field 'cartEmptyText'");
    target.cartEmptyText = finder.castView(view, R.id.webshop_cart_empty_text, "field 'cartEmptyText'");
    view = finder.findRequiredView(source, R.id.webshop_cart_list, "field 'cartItemList'");
    target.cartItemList = finder.castView(view, R.id.webshop_cart_list, "field 'cartItemList'");
    view = finder.findRequiredView(source, R.id.webshop_button_order, "field 'orderButt'");
    target.orderButt = finder.castView(view, R.id.webshop_button_order, "field 'orderButt'");
    view = finder.findRequiredView(source, R.id.webshop_cart_price_label, "field 'priceText'");
    target.priceText = finder.castView(view, R.id.webshop_cart_price_label, "field 'priceText'");
  }

  @Override public void reset(T target) {
    // Nulling the fields drops the fragment's references to the old views.
    target.cartEmptyText = null;
    target.cartItemList = null;
    target.orderButt = null;
    target.priceText = null;
  }
}
