/*
 * Wires an UAFragContact instance to its layout: for each bound field it looks up the required
 * view by resource ID in the given source, casts it to the field's type and stores it on the
 * target. The five share buttons also get debounced click listeners, and every one of them
 * forwards to the target's single submit method. inject has to run after the layout exists,
 * because each lookup is a required one. reset is the counterpart: it clears every field inject
 * assigned.
 */
package com.obbetix.units.contact;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.obbetix.motoport.R;

public class UAFragContact$$ViewInjector<T extends UAFragContact> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument names the field, and the method where there is one, so the error raised
    // for a missing view says which binding failed.
    view = finder.findRequiredView(source, R.id.menuShare, "field 'originalMenu'");
    target.originalMenu = finder.castView(view, R.id.menuShare, "field 'originalMenu'");
    view = finder.findRequiredView(source, R.id.contactList, "field 'contactsLV'");
    target.contactsLV = finder.castView(view, R.id.contactList, "field 'contactsLV'");
    view = finder.findRequiredView(source, R.id.replacementButton, "field 'replacementButton' and method 'submit'");
    target.replacementButton = finder.castView(view, R.id.replacementButton, "field 'replacementButton'");
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not reach
    // submit twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // submit tells the buttons apart by p0's ID, so all five listeners can be identical.
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contactShareSms, "field 'sButton' and method 'submit'");
    target.sButton = finder.castView(view, R.id.contactShareSms, "field 'sButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contactShareFacebook, "field 'fButton' and method 'submit'");
    target.fButton = finder.castView(view, R.id.contactShareFacebook, "field 'fButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contactShareTwitter, "field 'tButton' and method 'submit'");
    target.tButton = finder.castView(view, R.id.contactShareTwitter, "field 'tButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contactShareEmail, "field 'eButton' and method 'submit'");
    target.eButton = finder.castView(view, R.id.contactShareEmail, "field 'eButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submit(p0);
        }
      });
  }

  /**
   * This clears exactly the seven fields inject assigned, so the target stops holding the views;
   * they stay null until inject runs again.
   */
  @Override public void reset(T target) {
    target.originalMenu = null;
    target.contactsLV = null;
    target.replacementButton = null;
    target.sButton = null;
    target.fButton = null;
    target.tButton = null;
    target.eButton = null;
  }
}
