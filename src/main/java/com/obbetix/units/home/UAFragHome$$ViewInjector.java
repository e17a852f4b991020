/*
 * Binds a UAFragHome's deal pager, agreement wrapper and terms wrapper from the inflated layout.
 * It also routes clicks on the agreement header spacer and the terms close button to the
 * fragment's onClick. reset clears the three view fields again.
 */
package com.obbetix.units.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.motoport.R;

public class UAFragHome$$ViewInjector<T extends UAFragHome> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and quotes the given description, so the
    // layout and these fields must stay in step.
    view = finder.findRequiredView(source, R.id.dealPager, "field 'dealPager'");
    target.dealPager = finder.castView(view, R.id.dealPager, "field 'dealPager'");
    view = finder.findRequiredView(source, R.id.deal_agreement_wrapper, "field 'dealAgreementWrapper'");
    target.dealAgreementWrapper = finder.castView(view, R.id.deal_agreement_wrapper, "field 'dealAgreementWrapper'");
    view = finder.findRequiredView(source, R.id.deal_terms_root, "field 'dealTermsWrapper'");
    target.dealTermsWrapper = finder.castView(view, R.id.deal_terms_root, "field 'dealTermsWrapper'");
    // The spacer gets a click handler but no field. The debouncing listener drops a click that
    // arrives while an earlier one is still pending. It passes the clicked view, so one onClick
    // serves both views.
    view = finder.findRequiredView(source, R.id.deal_agreement_header_spacer, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.home_terms_close_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.dealPager = null;
    target.dealAgreementWrapper = null;
    target.dealTermsWrapper = null;
  }
}
