/*
 * Shows one contact's location on an embedded Google map, with one button that offers a route to
 * it and one that moves the camera to the device's position. onCreateView inflates the layout and
 * injects the views, then initUnit creates the MapView from the saved state, configures the map
 * and calls initMap, which reads the contact from the arguments under CONTACT_DATA, pins it and
 * wires both buttons. The lifecycle overrides forward resume, pause, destroy and low-memory events
 * to the MapView, which does not follow the fragment on its own.
 */
package com.obbetix.units.contact;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obbetix.custom.Fontastic;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.HashMap;
import java.util.List;

public class UAFragContactMap extends Unit {

	private static final String TAG = UAFragContactMap.class.getName();
	public static final String CONTACT_DATA = "contactItems";

	@InjectView(R.id.mapNavigate) Fontastic navigate;
	@InjectView(R.id.mapLocation) Fontastic location;
	@InjectView(R.id.mapControlWrapper) RelativeLayout controlWrapper;
	@InjectView(R.id.mapview) MapView mapView;
	private Bundle mBundle;
	private GoogleMap map;
	private Bundle mSavedInstanceState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.unit_map, container, false);
		setNavigationParams();
		// Kept in a field because initUnit, called below, hands it to mapView.onCreate.
		mSavedInstanceState = savedInstanceState;
		rootView.setBackgroundColor(Color.WHITE);
		// Injection has to come before initUnit, which dereferences mapView, navigate, location
		// and controlWrapper.
		ButterKnife.inject(this, rootView);
		initUnit();
		return rootView;
	}

	@Override
	protected void initUnit() {
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override public void doBack() { backPressed(); }
		});
		// The MapView needs onCreate before getMap returns a usable map; the built-in my-location
		// button is hidden because the location control in the header bar does the same job.
		mapView.onCreate(mSavedInstanceState);
		map = mapView.getMap();
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(true);
		// A failure to initialise the maps library is logged and otherwise ignored, so the screen
		// still opens.
		try { MapsInitializer.initialize(getActivity()); } catch (Exception e) { UALogger.logException(TAG, e); }
		mBundle = getArguments();
		initMap();
	}

	private void initMap() {
		
		// The control icons and their bar take the header colours of the current colour scheme.
		navigate.setTextColor(getColorSchemeModel().getHeaderFGColour());  
		location.setTextColor(getColorSchemeModel().getHeaderFGColour());  
		controlWrapper.setBackgroundColor(getColorSchemeModel().getHeaderBGColour()); 
		
		// The contact is optional: without it no marker is placed and the navigate button gets no
		// click handler.
		final UAContactItem mItem = (UAContactItem) mBundle.getParcelable(CONTACT_DATA);

		if (mItem != null) {
			navigate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigate(mItem.getLatitude(), mItem.getLongitude());
				}
			});
			pinMarker(mItem);
		}
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMyLocation returns null until a fix is available, so a tap before then does
				// nothing; otherwise the camera zooms to level 18 on the user's position.
				Location location = map.getMyLocation();

				if(location != null) {
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
					map.animateCamera(update);
				}
			}
		});
	}

	private void pinMarker(final UAContactItem item){
		map.setMyLocationEnabled(true);
		HashMap<String, UAContactItem> markeritem = new HashMap<String, UAContactItem>();
		MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getName());
		markerOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapHelper.getMapIcon(getActivity(), R.drawable.icon)));
		final Marker markerIcon = map.addMarker(markerOpt);
		markeritem.put(markerIcon.getId(), item);
		// Bounds holding a single point, so animating to them with 50 px padding centres the
		// camera on the contact.
		final LatLngBounds.Builder bc = new LatLngBounds.Builder();
		bc.include(new LatLng(item.getLatitude(), item.getLongitude()));
		// The camera move waits for onMapLoaded because a bounds update needs the map view to have
		// been laid out first.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if(bc != null)
					map.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
			}
		});
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			// Tapping a marker toggles its info window; returning true consumes the event so the
			// map's default marker handling does not also run.
			@Override public boolean onMarkerClick(Marker marker) {
				if(marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				} else {
					marker.showInfoWindow();
				}
				return true;
			}
		});
	}

	private void navigate(final double latitude, final double longitude) {
		// Receives the user's answer from the alert below; arg1 equal to 1 is taken as
		// confirmation.
		Handler mapClickHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					// A URI such as google.navigation:q=52.1,4.3 asks a navigation app for a route
					// there; the activity is started only if at least one app can handle the
					// intent, which avoids an ActivityNotFoundException.
					Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
					List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(navigation, 0);
					if (infos.size() > 0) {
						startActivity(navigation);
					}
				}
			}
		};
		// Asks the user to confirm the route with localized title, text and yes and cancel labels,
		// delivering the answer to mapClickHandle.
		UAMessage.showAlert(getActivity(), getLanguageString(UALanguage.UALang.contact_maps_alert_route_title),
				getLanguageString(UALanguage.UALang.contact_maps_alert_route_text), getLanguageString(UALanguage.UALang.contact_maps_alert_route_yes),
				getLanguageString(UALanguage.UALang.contact_maps_alert_route_cancel), mapClickHandle);
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		// Destroying the map here rather than in onDestroy ties it to the view, which is recreated
		// on each onCreateView.
		mapView.onDestroy();
		super.onDestroyView();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
}
