/*
 * Binds the map screen's views to fields of a UAFragListMap and wires its clicks. inject looks up
 * each view by id in source, casts it to the field's type and stores it on the target. reset
 * clears the same four fields so the fragment no longer holds the views. The navigate and location
 * views both forward clicks to the target's single onClick, which tells them apart by view id.
 */
package com.obbetix.units.list;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;
import com.obbetix.custom.Fontastic;
import com.obbetix.motoport.R;

public class UAFragListMap$$ViewInjector<T extends UAFragListMap> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field and method that need this view, for the library's error if
    // the id is missing from the layout.
    view = (View) finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = (MapView) finder.castView(view, R.id.mapview, "field 'mapView'");
    view = (View) finder.findRequiredView(source, R.id.mapNavigate, "field 'navigate' and method 'onClick'");
    target.navigate = (Fontastic) finder.castView(view, R.id.mapNavigate, "field 'navigate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.mapLocation, "field 'location' and method 'onClick'");
    target.location = (Fontastic) finder.castView(view, R.id.mapLocation, "field 'location'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.mapControlWrapper, "field 'controlWrapper'");
    target.controlWrapper = (RelativeLayout) finder.castView(view, R.id.mapControlWrapper, "field 'controlWrapper'");
  }

  @Override public void reset(T target) {
    target.mapView = null;
    target.navigate = null;
    target.location = null;
    target.controlWrapper = null;
  }
}
