/*
 * Binds the detail fragment's pager field to the view with id webshop_item_detail_pager in the
 * given source, failing if that view is absent, and clears the field again on reset.
 */
package com.obbetix.units.webshop;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.custom.CustomViewPager;
import com.obbetix.motoport.R;

public class UAFragWebshopProductDetail$$ViewInjector<T extends UAFragWebshopProductDetail> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webshop_item_detail_pager, "field 'detailsPager'");
    target.detailsPager = finder.castView(view, R.id.webshop_item_detail_pager, "field 'detailsPager'");
  }

  @Override public void reset(T target) {
    target.detailsPager = null;
  }
}
