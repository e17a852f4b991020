package com.obbetix.units.face;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;
import com.obbetix.custom.Fontastic;
import com.obbetix.motoport.R;

public class UAFragFaceMap$$ViewInjector<T extends UAFragFaceMap> implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.mapNavigate, "field 'navigate'");
		target.navigate = (Fontastic) finder.castView(view, R.id.mapNavigate, "field 'navigate'");
		view = (View) finder.findRequiredView(source, R.id.mapLocation, "field 'location'");
		target.location = (Fontastic) finder.castView(view, R.id.mapLocation, "field 'location'");
		view = (View) finder.findRequiredView(source, R.id.mapControlWrapper, "field 'controlWrapper'");
		target.controlWrapper = (RelativeLayout) finder.castView(view, R.id.mapControlWrapper, "field 'controlWrapper'");
		view = (View) finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
		target.mapView = (MapView) finder.castView(view, R.id.mapview, "field 'mapView'");
	}

	@Override
	public void reset(T target) {
		target.navigate = null;
		target.location = null;
		target.controlWrapper = null;
		target.mapView = null;
	}
}
