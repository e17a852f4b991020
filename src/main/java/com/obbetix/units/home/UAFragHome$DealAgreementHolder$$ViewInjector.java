/*
 * Wires a DealAgreementHolder to its agreement views: title, price, description, deal button,
 * terms checkbox and text, disclaimer text and two scroll views. The deal button's clicks go to
 * the holder's onClick through a debouncing listener. Touches on the terms text go to the holder's
 * onTouch, whose result decides whether the touch is consumed. reset nulls every field it set.
 */
package com.obbetix.units.home;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragHome$DealAgreementHolder$$ViewInjector<T extends UAFragHome.DealAgreementHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_agreement_header_title, "field 'agreementTitle'");
    target.agreementTitle = finder.castView(view, R.id.home_agreement_header_title, "field 'agreementTitle'");
    view = finder.findRequiredView(source, R.id.home_agreement_header_price, "field 'agreementCost'");
    target.agreementCost = finder.castView(view, R.id.home_agreement_header_price, "field 'agreementCost'");
    view = finder.findRequiredView(source, R.id.home_agreement_description, "field 'agreementDescription'");
    target.agreementDescription = finder.castView(view, R.id.home_agreement_description, "field 'agreementDescription'");
    // The deal button is both stored and listened to, so one lookup serves both the field and the
    // handler; a missing id throws with this description.
    view = finder.findRequiredView(source, R.id.home_agreement_body_deal_btn, "field 'agreementDoBtn' and method 'onClick'");
    target.agreementDoBtn = finder.castView(view, R.id.home_agreement_body_deal_btn, "field 'agreementDoBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // No listener is attached to the checkbox here.
    view = finder.findRequiredView(source, R.id.home_agreement_terms_chkbox, "field 'agreementAgreeCheckbox'");
    target.agreementAgreeCheckbox = finder.castView(view, R.id.home_agreement_terms_chkbox, "field 'agreementAgreeCheckbox'");
    view = finder.findRequiredView(source, R.id.home_agreement_terms_text, "field 'agreementAgreeText' and method 'onTouch'");
    target.agreementAgreeText = finder.castView(view, R.id.home_agreement_terms_text, "field 'agreementAgreeText'");
    // Only the MotionEvent is forwarded, not the view; returning true from the holder's onTouch
    // stops the text from handling the touch itself.
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0,
          MotionEvent p1
        ) {
          return target.onTouch(p1);
        }
      });
    // The disclaimer and the terms scroll view use deal_terms ids, so the holder's layout must
    // include that terms section.
    view = finder.findRequiredView(source, R.id.deal_terms_body_text, "field 'disclaimerText'");
    target.disclaimerText = finder.castView(view, R.id.deal_terms_body_text, "field 'disclaimerText'");
    view = finder.findRequiredView(source, R.id.deal_terms_scrollview, "field 'termsScrollView'");
    target.termsScrollView = finder.castView(view, R.id.deal_terms_scrollview, "field 'termsScrollView'");
    view = finder.findRequiredView(source, R.id.agreement_scrollview, "field 'agreementScrollView'");
    target.agreementScrollView = finder.castView(view, R.id.agreement_scrollview, "field 'agreementScrollView'");
  }

  /**
   * Listeners set in inject remain attached to the views after the fields are cleared.
   */
  @Override public void reset(T target) {
    target.agreementTitle = null;
    target.agreementCost = null;
    target.agreementDescription = null;
    target.agreementDoBtn = null;
    target.agreementAgreeCheckbox = null;
    target.agreementAgreeText = null;
    target.disclaimerText = null;
    target.termsScrollView = null;
    target.agreementScrollView = null;
  }
}
