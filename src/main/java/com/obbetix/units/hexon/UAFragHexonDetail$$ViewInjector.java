/*
 * Binds the eight views of the car detail screen into the fragment's fields by id: the detail
 * container, description text, previous and next arrows, scroll view, image carousel, single image
 * and detail header. Each lookup uses ButterKnife's required-view search, so a layout that lacks
 * any of these ids fails during injection rather than leaving a field null.
 */
package com.obbetix.units.hexon;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.obbetix.carousel.UACarousel;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.makeramen.RoundedImageView;
import com.obbetix.motoport.R;

public class UAFragHexonDetail$$ViewInjector<T extends com.obbetix.units.hexon.UAFragHexonDetail> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // One View variable is reused for every lookup, and castView then narrows it to the declared
    // type of the target field.
    View view;
    view = finder.findRequiredView(source, R.id.hexon_car_details_container, "field 'detailsContainer'");
    target.detailsContainer = finder.castView(view, R.id.hexon_car_details_container, "field 'detailsContainer'");
    view = finder.findRequiredView(source, R.id.hexon_detail_description, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.hexon_detail_description, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.hexon_detail_prev_arrow, "field 'leftArrow'");
    target.leftArrow = finder.castView(view, R.id.hexon_detail_prev_arrow, "field 'leftArrow'");
    view = finder.findRequiredView(source, R.id.hexon_detail_next_arrow, "field 'rightArrow'");
    target.rightArrow = finder.castView(view, R.id.hexon_detail_next_arrow, "field 'rightArrow'");
    view = finder.findRequiredView(source, R.id.hexon_detail_scrollView, "field 'hexonScrollView'");
    target.hexonScrollView = finder.castView(view, R.id.hexon_detail_scrollView, "field 'hexonScrollView'");
    view = finder.findRequiredView(source, R.id.hexon_detail_carousel, "field 'carousel'");
    target.carousel = finder.castView(view, R.id.hexon_detail_carousel, "field 'carousel'");
    view = finder.findRequiredView(source, R.id.hexon_detail_image, "field 'image'");
    target.image = finder.castView(view, R.id.hexon_detail_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.hexon_details_header, "field 'detailHeader'");
    target.detailHeader = finder.castView(view, R.id.hexon_details_header, "field 'detailHeader'");
  }

  /**
   * Nulling every field releases the fragment's references to the old view hierarchy; a later
   * inject call fills them again from the new layout.
   */
  @Override public void reset(T target) {
    target.detailsContainer = null;
    target.descriptionText = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.hexonScrollView = null;
    target.carousel = null;
    target.image = null;
    target.detailHeader = null;
  }
}
