/*
 * Binds UAFragClientcardPreview's annotated view fields to views in an inflated layout and clears
 * them again. inject looks up each view by resource id through the ButterKnife Finder, casts it to
 * the field's type and stores it on the target. For the activate button, the user picture and the
 * expand layout it also attaches a click listener that forwards to target.onClick. reset nulls
 * every field that inject set, so the fragment holds no views after unbinding.
 */
package com.obbetix.units.clientcard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.motoport.R;

/**
 * Typed to the preview fragment so inject and reset can write its package-visible view fields
 * directly.
 */
public class UAFragClientcardPreview$$ViewInjector<T extends com.obbetix.units.clientcard.UAFragClientcardPreview> implements ButterKnife.Injector<T> {
  /**
   * source is the root the Finder searches. Each findRequiredView call fails with the quoted field
   * description if its id is missing, so the layout must contain all nineteen ids.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused as scratch for each lookup. The cast result goes to the field, while the uncast View
    // is the one that receives click listeners.
    View view;
    view = finder.findRequiredView(source, R.id.ccp_card, "field 'cardView'");
    // cardView is declared as a plain View, so it is stored without a cast.
    target.cardView = view;
    view = finder.findRequiredView(source, R.id.ccp_btn_activate, "field 'activate' and method 'onClick'");
    target.activate = finder.castView(view, R.id.ccp_btn_activate, "field 'activate'");
    ((android.view.View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener ignores a repeat click that arrives before it re-enables
        // itself on the main thread, so a quick double tap does not run onClick twice.
        @Override public void doClick(
          android.view.View p0
        ) {
          // All three listeners route to the same onClick, which tells the views apart by id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ccp_header_text, "field 'cardPreviewHeader'");
    target.cardPreviewHeader = finder.castView(view, R.id.ccp_header_text, "field 'cardPreviewHeader'");
    view = finder.findRequiredView(source, R.id.card_header, "field 'cardHeader'");
    target.cardHeader = finder.castView(view, R.id.card_header, "field 'cardHeader'");
    view = finder.findRequiredView(source, R.id.card_logo, "field 'cardHeaderLogo'");
    target.cardHeaderLogo = finder.castView(view, R.id.card_logo, "field 'cardHeaderLogo'");
    view = finder.findRequiredView(source, R.id.card_separator, "field 'cardSeparator'");
    target.cardSeparator = finder.castView(view, R.id.card_separator, "field 'cardSeparator'");
    view = finder.findRequiredView(source, R.id.card_user_pic, "field 'userPic' and method 'onClick'");
    target.userPic = finder.castView(view, R.id.card_user_pic, "field 'userPic'");
    ((android.view.View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.card_code, "field 'clientCode'");
    target.clientCode = finder.castView(view, R.id.card_code, "field 'clientCode'");
    view = finder.findRequiredView(source, R.id.card_code_tag, "field 'clientCodeTag'");
    target.clientCodeTag = finder.castView(view, R.id.card_code_tag, "field 'clientCodeTag'");
    view = finder.findRequiredView(source, R.id.card_email, "field 'email'");
    target.email = finder.castView(view, R.id.card_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.card_email_tag, "field 'emailTag'");
    target.emailTag = finder.castView(view, R.id.card_email_tag, "field 'emailTag'");
    view = finder.findRequiredView(source, R.id.card_name, "field 'name'");
    target.name = finder.castView(view, R.id.card_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.card_name_tag, "field 'nameTag'");
    target.nameTag = finder.castView(view, R.id.card_name_tag, "field 'nameTag'");
    view = finder.findRequiredView(source, R.id.card_expandLayout, "field 'expand' and method 'onClick'");
    target.expand = finder.castView(view, R.id.card_expandLayout, "field 'expand'");
    ((android.view.View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.card_expandBtn, "field 'expandBtn'");
    target.expandBtn = finder.castView(view, R.id.card_expandBtn, "field 'expandBtn'");
    view = finder.findRequiredView(source, R.id.card_barcode_wrapper, "field 'barcodeWrapper'");
    target.barcodeWrapper = finder.castView(view, R.id.card_barcode_wrapper, "field 'barcodeWrapper'");
    view = finder.findRequiredView(source, R.id.card_barcode, "field 'barcode'");
    target.barcode = finder.castView(view, R.id.card_barcode, "field 'barcode'");
    view = finder.findRequiredView(source, R.id.card_image, "field 'cardBGImage'");
    target.cardBGImage = finder.castView(view, R.id.card_image, "field 'cardBGImage'");
    view = finder.findRequiredView(source, R.id.card_overlay, "field 'cardColourOverlay'");
    target.cardColourOverlay = finder.castView(view, R.id.card_overlay, "field 'cardColourOverlay'");
  }

  /**
   * Must mirror inject: every field assigned there is nulled here. A field added to inject but not
   * here would keep a view reference after unbinding.
   */
  @Override public void reset(T target) {
    target.cardView = null;
    target.activate = null;
    target.cardPreviewHeader = null;
    target.cardHeader = null;
    target.cardHeaderLogo = null;
    target.cardSeparator = null;
    target.userPic = null;
    target.clientCode = null;
    target.clientCodeTag = null;
    target.email = null;
    target.emailTag = null;
    target.name = null;
    target.nameTag = null;
    target.expand = null;
    target.expandBtn = null;
    target.barcodeWrapper = null;
    target.barcode = null;
    target.cardBGImage = null;
    target.cardColourOverlay = null;
  }
}
