/*
 * Binds a DealHolder to its day, hour and minute labels, its arrows, title and take-deal button.
 * Clicks from both arrows, the take-deal wrapper and the share view all go to the holder's single
 * onClick. Each click passes through a debouncing listener that hands over the clicked view, so
 * onClick must tell the views apart by that argument.
 */
package com.obbetix.units.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

public class UAFragHome$DealHolder$$ViewInjector<T extends UAFragHome.DealHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup throws if its id is absent from the layout, naming the field in the message.
    view = finder.findRequiredView(source, R.id.dayTagTV, "field 'dayText'");
    target.dayText = finder.castView(view, R.id.dayTagTV, "field 'dayText'");
    view = finder.findRequiredView(source, R.id.hourTagTV, "field 'hourText'");
    target.hourText = finder.castView(view, R.id.hourTagTV, "field 'hourText'");
    view = finder.findRequiredView(source, R.id.minTagTV, "field 'minText'");
    target.minText = finder.castView(view, R.id.minTagTV, "field 'minText'");
    view = finder.findRequiredView(source, R.id.deal_arrow_left, "field 'leftArrow' and method 'onClick'");
    target.leftArrow = finder.castView(view, R.id.deal_arrow_left, "field 'leftArrow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.deal_arrow_right, "field 'rightArrow' and method 'onClick'");
    target.rightArrow = finder.castView(view, R.id.deal_arrow_right, "field 'rightArrow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dealTitle, "field 'dealTitle'");
    target.dealTitle = finder.castView(view, R.id.dealTitle, "field 'dealTitle'");
    // The label and its clickable wrapper are separate views: the text view gets only a field,
    // while the wrapper gets both a field and a listener.
    view = finder.findRequiredView(source, R.id.doenText, "field 'takeDealBtnText'");
    target.takeDealBtnText = finder.castView(view, R.id.doenText, "field 'takeDealBtnText'");
    view = finder.findRequiredView(source, R.id.doenDeal, "field 'takeDealBtnWrapper' and method 'onClick'");
    target.takeDealBtnWrapper = finder.castView(view, R.id.doenDeal, "field 'takeDealBtnWrapper'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The share view has no field, so reset has nothing to clear for it, and its listener is set
    // only here.
    view = finder.findRequiredView(source, R.id.shareDeal, "method 'onClick'");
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
   * Fields are nulled in the order they were bound; the listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.dayText = null;
    target.hourText = null;
    target.minText = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.dealTitle = null;
    target.takeDealBtnText = null;
    target.takeDealBtnWrapper = null;
  }
}
