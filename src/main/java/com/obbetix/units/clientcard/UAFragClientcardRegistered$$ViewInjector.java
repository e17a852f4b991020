/*
 * Binds UAFragClientcardRegistered's view fields for the deal agreement and terms areas, the card
 * view pager and the QR reader, and clears them on reset. Each lookup goes through the ButterKnife
 * Finder by resource id and fails if the id is absent from the layout. Every field except
 * agreementSpacer is cast to its declared type. No click listeners are attached here.
 */
package com.obbetix.units.clientcard;

import android.view.View;

import butterknife.ButterKnife;

import com.obbetix.motoport.R;

public class UAFragClientcardRegistered$$ViewInjector<T extends com.obbetix.units.clientcard.UAFragClientcardRegistered> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // agreementSpacer is a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.cc_deal_agreement_header_spacer, "field 'agreementSpacer'");
    target.agreementSpacer = view;
    view = finder.findRequiredView(source, R.id.cc_deal_agreement_root, "field 'dealAgreementWrapper'");
    target.dealAgreementWrapper = finder.castView(view, R.id.cc_deal_agreement_root, "field 'dealAgreementWrapper'");
    view = finder.findRequiredView(source, R.id.cc_deal_terms_root, "field 'dealTermsWrapper'");
    target.dealTermsWrapper = finder.castView(view, R.id.cc_deal_terms_root, "field 'dealTermsWrapper'");
    view = finder.findRequiredView(source, R.id.ccdv_credits_wrapper, "field 'dealAgreementCreditsWrapper'");
    target.dealAgreementCreditsWrapper = finder.castView(view, R.id.ccdv_credits_wrapper, "field 'dealAgreementCreditsWrapper'");
    // The ccdv_bottom_bar id fills the field named dealAgreementHeader.
    view = finder.findRequiredView(source, R.id.ccdv_bottom_bar, "field 'dealAgreementHeader'");
    target.dealAgreementHeader = finder.castView(view, R.id.ccdv_bottom_bar, "field 'dealAgreementHeader'");
    view = finder.findRequiredView(source, R.id.ccdv_exp_wrapper, "field 'expWrapper'");
    target.expWrapper = finder.castView(view, R.id.ccdv_exp_wrapper, "field 'expWrapper'");
    view = finder.findRequiredView(source, R.id.cc_agreement_terms_text, "field 'agreementAgreeText'");
    target.agreementAgreeText = finder.castView(view, R.id.cc_agreement_terms_text, "field 'agreementAgreeText'");
    view = finder.findRequiredView(source, R.id.cc_agreement_terms_checkbox, "field 'agreementAgreeCheckbox'");
    target.agreementAgreeCheckbox = finder.castView(view, R.id.cc_agreement_terms_checkbox, "field 'agreementAgreeCheckbox'");
    view = finder.findRequiredView(source, R.id.clientcard_viewpager, "field 'clientcardViewpager'");
    target.clientcardViewpager = finder.castView(view, R.id.clientcard_viewpager, "field 'clientcardViewpager'");
    view = finder.findRequiredView(source, R.id.QRCode_reader, "field 'QRReader'");
    target.QRReader = finder.castView(view, R.id.QRCode_reader, "field 'QRReader'");
  }

  /**
   * Nulls all ten fields set by inject. Any field added to inject needs a matching line here, or
   * the fragment keeps the view after unbinding.
   */
  @Override public void reset(T target) {
    target.agreementSpacer = null;
    target.dealAgreementWrapper = null;
    target.dealTermsWrapper = null;
    target.dealAgreementCreditsWrapper = null;
    target.dealAgreementHeader = null;
    target.expWrapper = null;
    target.agreementAgreeText = null;
    target.agreementAgreeCheckbox = null;
    target.clientcardViewpager = null;
    target.QRReader = null;
  }
}
