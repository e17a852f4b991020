/*
 * Binds the views of the list detail layout into the matching fields of a list detail fragment,
 * and clears them again. inject looks up each view id in the given source, casts it to the field's
 * type and assigns it. The first four lookups are required and the rest are optional. reset nulls
 * every one of those ten fields, so the fragment no longer holds the views after they are dropped.
 */
package com.obbetix.units.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.obbetix.carousel.UACarousel;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

public class UAFragListDetail$$ViewInjector<T extends com.obbetix.units.list.UAFragListDetail> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws an exception that names the field from the description string when
    // the id is missing from the source. The layout must therefore contain the container, image,
    // carousel and scroll view.
    view = (View) finder.findRequiredView(source, R.id.lud_container, "field 'detailsContainer'");
    target.detailsContainer = (LinearLayout) finder.castView(view, R.id.lud_container, "field 'detailsContainer'");
    view = (View) finder.findRequiredView(source, R.id.lud_image, "field 'image'");
    target.image = (RoundedImageView) finder.castView(view, R.id.lud_image, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.lud_carousel, "field 'carousel'");
    target.carousel = (UACarousel) finder.castView(view, R.id.lud_carousel, "field 'carousel'");
    view = (View) finder.findRequiredView(source, R.id.lud_sv, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.lud_sv, "field 'scrollView'");
    // An optional lookup passes no description and yields null when the id is missing, which
    // leaves the field null.
    view = (View) finder.findOptionalView(source, R.id.lud_title, null);
    target.title = (UATextView) finder.castView(view, R.id.lud_title, "field 'title'");
    view = (View) finder.findOptionalView(source, R.id.lud_subtitle, null);
    target.subtitle = (UATextView) finder.castView(view, R.id.lud_subtitle, "field 'subtitle'");
    view = (View) finder.findOptionalView(source, R.id.lud_prev_arrow, null);
    target.leftArrow = (Fontastic) finder.castView(view, R.id.lud_prev_arrow, "field 'leftArrow'");
    view = (View) finder.findOptionalView(source, R.id.lud_next_arrow, null);
    target.rightArrow = (Fontastic) finder.castView(view, R.id.lud_next_arrow, "field 'rightArrow'");
    view = (View) finder.findOptionalView(source, R.id.lud_action_wrapper, null);
    target.actionWrapper = (RelativeLayout) finder.castView(view, R.id.lud_action_wrapper, "field 'actionWrapper'");
    view = (View) finder.findOptionalView(source, R.id.lud_action_button, null);
    target.actionButton = (UAButton) finder.castView(view, R.id.lud_action_button, "field 'actionButton'");
  }

  /**
   * Nulls the same ten fields that inject sets.
   */
  @Override public void reset(T target) {
    target.detailsContainer = null;
    target.image = null;
    target.carousel = null;
    target.scrollView = null;
    target.title = null;
    target.subtitle = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.actionWrapper = null;
    target.actionButton = null;
  }
}
