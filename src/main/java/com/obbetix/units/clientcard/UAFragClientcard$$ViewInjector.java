/*
 * Binds the views of the client card layout to the fields of a UAFragClientcard, and reset clears
 * them again. inject looks up each view under source by its resource id through the finder, casts
 * it to the field's type and stores it. The quoted description names the field or method, so a
 * missing view or a wrong type can be reported. The preview button, the have-client-card button
 * and the photo background each get a DebouncingOnClickListener that forwards to target.onClick,
 * which tells them apart by view id. inject must run before any code reads these fields.
 */
package com.obbetix.units.clientcard;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

public class UAFragClientcard$$ViewInjector<T extends UAFragClientcard> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cc_add_photo_text, "field 'addPhotoText'");
    target.addPhotoText = finder.castView(view, R.id.cc_add_photo_text, "field 'addPhotoText'");
    view = finder.findRequiredView(source, R.id.cc_photo_overlay, "field 'addPhotoOverlay'");
    // addPhotoOverlay is declared as a plain View, so the found view is stored without a cast.
    target.addPhotoOverlay = view;
    view = finder.findRequiredView(source, R.id.cc_add_photo_image, "field 'addPhotoImage'");
    target.addPhotoImage = finder.castView(view, R.id.cc_add_photo_image, "field 'addPhotoImage'");
    view = finder.findRequiredView(source, R.id.cc_tv_text, "field 'title'");
    target.title = finder.castView(view, R.id.cc_tv_text, "field 'title'");
    view = finder.findRequiredView(source, R.id.cc_voornaam, "field 'fNameET'");
    target.fNameET = finder.castView(view, R.id.cc_voornaam, "field 'fNameET'");
    view = finder.findRequiredView(source, R.id.cc_achternaam, "field 'lNameET'");
    target.lNameET = finder.castView(view, R.id.cc_achternaam, "field 'lNameET'");
    view = finder.findRequiredView(source, R.id.cc_email, "field 'emailET'");
    target.emailET = finder.castView(view, R.id.cc_email, "field 'emailET'");
    // The description names both the field and onClick because this one view is stored and also
    // given a click listener.
    view = finder.findRequiredView(source, R.id.cc_btn_preview, "field 'previewButton' and method 'onClick'");
    target.previewButton = finder.castView(view, R.id.cc_btn_preview, "field 'previewButton'");
    // view still holds the preview button at this point, so the listener is attached to it; moving
    // the next lookup above this call would attach the listener to the wrong view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ua_separator_text, "field 'haveClientcardSeparator'");
    target.haveClientcardSeparator = finder.castView(view, R.id.ua_separator_text, "field 'haveClientcardSeparator'");
    view = finder.findRequiredView(source, R.id.cc_text_haveClientCard, "field 'haveClientCardText'");
    target.haveClientCardText = finder.castView(view, R.id.cc_text_haveClientCard, "field 'haveClientCardText'");
    // Like the preview button, this view is both stored in a field and wired to onClick.
    view = finder.findRequiredView(source, R.id.cc_btn_haveClientCard, "field 'haveClientCardButton' and method 'onClick'");
    target.haveClientCardButton = finder.castView(view, R.id.cc_btn_haveClientCard, "field 'haveClientCardButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clientcard_scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.clientcard_scrollview, "field 'scrollView'");
    // The photo background only gets a listener and is never stored, which is why reset has no
    // field to clear for it.
    view = finder.findRequiredView(source, R.id.cc_add_photo_background, "method 'onClick'");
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
   * Nulls exactly the twelve fields that inject assigns; the listeners set on the views are left
   * in place.
   */
  @Override public void reset(T target) {
    target.addPhotoText = null;
    target.addPhotoOverlay = null;
    target.addPhotoImage = null;
    target.title = null;
    target.fNameET = null;
    target.lNameET = null;
    target.emailET = null;
    target.previewButton = null;
    target.haveClientcardSeparator = null;
    target.haveClientCardText = null;
    target.haveClientCardButton = null;
    target.scrollView = null;
  }
}
