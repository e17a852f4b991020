/*
 * Binds the rotated client card fragment's fields to views in its layout, and clears them again.
 * inject looks up each of the seventeen views by id in the given source, casts it to the field's
 * type and stores it on the target. It also sends clicks on the shrink layout to the target's
 * onClick. reset sets the same seventeen fields back to null. inject has to run before the
 * fragment reads any of these fields; its onCreateView calls it right after inflating the layout.
 */
package com.obbetix.units.clientcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

/**
 * T is bounded by the fragment class, so inject and reset can write its package-private view
 * fields directly.
 */
public class UAFragClientcardRotated$$ViewInjector<T extends com.obbetix.units.clientcard.UAFragClientcardRotated> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each lookup overwrites it before the cast.
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error. castView uses the same text if the view has a different type.
    view = finder.findRequiredView(source, R.id.ccrot_client_card, "field 'cardLayout'");
    target.cardLayout = (RelativeLayout) finder.castView(view, R.id.ccrot_client_card, "field 'cardLayout'");
    view = finder.findRequiredView(source, R.id.ccrot_header, "field 'cardHeader'");
    target.cardHeader = (RelativeLayout) finder.castView(view, R.id.ccrot_header, "field 'cardHeader'");
    view = finder.findRequiredView(source, R.id.ccrot_logo, "field 'logo'");
    target.logo = (ImageView) finder.castView(view, R.id.ccrot_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.ccrot_card_separator, "field 'cardSeparator'");
    target.cardSeparator = (RelativeLayout) finder.castView(view, R.id.ccrot_card_separator, "field 'cardSeparator'");
    view = finder.findRequiredView(source, R.id.ccrot_user_pic, "field 'photo'");
    target.photo = (RoundedImageView) finder.castView(view, R.id.ccrot_user_pic, "field 'photo'");
    view = finder.findRequiredView(source, R.id.ccrot_code, "field 'code'");
    target.code = (UATextView) finder.castView(view, R.id.ccrot_code, "field 'code'");
    view = finder.findRequiredView(source, R.id.ccrot_code_tag, "field 'codeTag'");
    target.codeTag = (UATextView) finder.castView(view, R.id.ccrot_code_tag, "field 'codeTag'");
    view = finder.findRequiredView(source, R.id.ccrot_email, "field 'email'");
    target.email = (UATextView) finder.castView(view, R.id.ccrot_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.ccrot_email_tag, "field 'emailTag'");
    target.emailTag = (UATextView) finder.castView(view, R.id.ccrot_email_tag, "field 'emailTag'");
    view = finder.findRequiredView(source, R.id.ccrot_name, "field 'name'");
    target.name = (UATextView) finder.castView(view, R.id.ccrot_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.ccrot_name_tag, "field 'nameTag'");
    target.nameTag = (UATextView) finder.castView(view, R.id.ccrot_name_tag, "field 'nameTag'");
    // The description names both the field and the click method, because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.ccrot_shrinkLayout, "field 'shrinkLayout' and method 'onClick'");
    target.shrinkLayout = (RelativeLayout) finder.castView(view, R.id.ccrot_shrinkLayout, "field 'shrinkLayout'");
    // The listener goes on the looked-up view itself, so clicks anywhere on the shrink layout
    // reach the fragment. The debouncing base class drops rapid repeat clicks, so a double tap
    // does not call onClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed unchanged to the fragment's handler.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ccrot_shrinkBtn, "field 'shrinkBtn'");
    target.shrinkBtn = (Fontastic) finder.castView(view, R.id.ccrot_shrinkBtn, "field 'shrinkBtn'");
    view = finder.findRequiredView(source, R.id.ccrot_barcode_wrapper, "field 'barcodeWrapper'");
    target.barcodeWrapper = (RelativeLayout) finder.castView(view, R.id.ccrot_barcode_wrapper, "field 'barcodeWrapper'");
    view = finder.findRequiredView(source, R.id.ccrot_barcode, "field 'barcode'");
    target.barcode = (ImageView) finder.castView(view, R.id.ccrot_barcode, "field 'barcode'");
    view = finder.findRequiredView(source, R.id.ccrot_card_image, "field 'cardImage'");
    target.cardImage = (RoundedImageView) finder.castView(view, R.id.ccrot_card_image, "field 'cardImage'");
    view = finder.findRequiredView(source, R.id.ccrot_card_overlay, "field 'cardOverlay'");
    target.cardOverlay = (LinearLayout) finder.castView(view, R.id.ccrot_card_overlay, "field 'cardOverlay'");
  }

  /**
   * Clears all seventeen view fields that inject set, after which reading any of them gives null.
   * The click listener attached in inject stays on the view.
   */
  @Override public void reset(T target) {
    target.cardLayout = null;
    target.cardHeader = null;
    target.logo = null;
    target.cardSeparator = null;
    target.photo = null;
    target.code = null;
    target.codeTag = null;
    target.email = null;
    target.emailTag = null;
    target.name = null;
    target.nameTag = null;
    target.shrinkLayout = null;
    target.shrinkBtn = null;
    target.barcodeWrapper = null;
    target.barcode = null;
    target.cardImage = null;
    target.cardOverlay = null;
  }
}
