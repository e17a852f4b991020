/*
 * Shows list items as markers on a Google map inside a unit screen. onCreate picks the list model
 * and reads the arguments, and onCreateView inflates the layout, binds the views and calls
 * initUnit. initUnit sets up the map, the info window look and the back handler, then initMap
 * loads the items and pinMarker adds the markers and fits the camera. The items come either from a
 * single item passed in the arguments or from internal storage keyed by the model's uid. Tapping
 * an info window opens that item's detail, or goes back when only one item is shown. The fragment
 * passes its lifecycle calls on to the MapView.
 */
package com.obbetix.units.list;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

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
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.BitmapHelper;
import com.obbetix.helpers.UAFont;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.InternalStorage;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.LinkedList;
import java.util.List;

public class UAFragListMap extends Unit {
    private static final String TAG = UAFragListMap.class.getName();

    @InjectView(R.id.mapview) MapView mapView;
    @InjectView(R.id.mapNavigate) Fontastic navigate;
    @InjectView(R.id.mapLocation) Fontastic location;
    @InjectView(R.id.mapControlWrapper) RelativeLayout controlWrapper;
    /**
     * Taken from mapView in initUnit and null before that, so every method that uses it must run
     * after initUnit.
     */
    private GoogleMap map;
    private Bundle mBundle;
    private Bundle mSavedInstanceState;
    private UAModelList lModel;
    /**
     * Items shown as markers, in the same order the markers were added, which the info window
     * click handler relies on for its index lookup.
     */
    private LinkedList<UAListItem> mItems;
    /**
     * Holds the bounds of all pinned positions; it is filled in pinMarker and read once the map
     * has loaded, to fit the camera.
     */
    private LatLngBounds.Builder bc;

    public static final String LIST_DATA = "listItems";
    public static final String LIST_TITLE = "listTitle";
    /**
     * When this key is in the arguments, initMap does not turn on the options menu, so the list
     * button is not shown.
     */
    public static final String REQUEST_RETURN = "UAFragListMap:REQUEST_RETURN";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mBundle = this.getArguments();

        // If this unit's own model is not a list model, the cast fails and the manager's model of
        // type "list" is used instead.
        try {
            this.lModel = (UAModelList)this.getUnitModel();
        }
        catch (ClassCastException e) {
            this.lModel = (UAModelList)this.getUnitModelManager().getUnitModelByType("list");
        }

        if(this.mBundle != null) {
            if (this.mBundle.containsKey(UAFragListMap.LIST_DATA)) {
                UAListItem item = this.mBundle.getParcelable(UAFragListMap.LIST_DATA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflate, bind, then initUnit: initUnit uses mapView and the control views, so they must
        // already be bound.
        this.rootView = inflater.inflate(R.layout.unit_map, container, false);
        this.setNavigationParams();
        ButterKnife.inject(this, this.rootView);
        // Kept for initUnit, which passes it to mapView.onCreate.
        this.mSavedInstanceState = bundle;
        rootView.setBackgroundColor(Color.WHITE);

        this.initUnit();

        return this.rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 1 is the value onOptionsItemSelected checks to switch to the plain list screen.
        MenuItem item = menu.add(0, 1, 0, this.getUALanguage().getString(UALanguage.UALang.list_button_list_title));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(getActionButtonDrawable(getString(R.string.ft_list)));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // Id 1 opens a UAFragList through navigateWithNewPrimary; any other item goes to the
        // parent's handling.
        if(itemId == 1) {
            this.navigateWithNewPrimary(new UAFragList(), null, true);
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void initUnit() {
        ((Template) this.getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                backPressed();
            }
        });

        // The MapView must get onCreate before getMap returns a map to work with.
        this.mapView.onCreate(this.mSavedInstanceState);

        this.map = this.mapView.getMap();
        // The built-in my-location button is off because the mapLocation control does the same job
        // through onClick.
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setMyLocationEnabled(true);
        // Returning null from getInfoWindow keeps the default window frame, and getInfoContents
        // fills it with the marker's title in the bold custom font and an info icon.
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.custom_infowindow, null);
                UATextView wTitle = (UATextView)v.findViewById(R.id.tv_marker);
                wTitle.setCustomTypeface(UAFont.getFontName(getActivity()), Typeface.BOLD);
                wTitle.setText(marker.getTitle());

                Fontastic wIcon = (Fontastic) v.findViewById(R.id.iv_marker);
                wIcon.setText(getString(R.string.icon_info));
                wIcon.setTextSize(22f);

                return v;
            }
        });

        try {
            // A failure here is logged and not rethrown, so the rest of the setup still runs.
            MapsInitializer.initialize(this.getActivity());
        }
        catch(Exception e) {
            UALogger.logException(TAG, e);
        }

        // The model name is set first; initMap may replace it with the passed title or the single
        // item's title.
        this.setUnitTitle(this.lModel.getName());
        this.initMap();

        // hide unit loader once done
        ((Template)this.getActivity()).getUaNavigation().hideUnitLoader();
    }

    private void initMap() {
        // The options menu appears only when there are arguments and they do not contain
        // REQUEST_RETURN.
        if(this.mBundle != null && !this.mBundle.containsKey(UAFragListMap.REQUEST_RETURN)) {
            this.setHasOptionsMenu(true);
        }

        this.navigate.setTextColor(this.getColorSchemeModel().getHeaderFGColour());
        this.location.setTextColor(this.getColorSchemeModel().getHeaderFGColour());
        this.controlWrapper.setBackgroundColor(this.getColorSchemeModel().getHeaderBGColour());

        // A passed item becomes a one-element list and the title is LIST_TITLE if given, else the
        // model name. Otherwise the whole list is read from storage under the model's uid and cast
        // to LinkedList, so the stored object must be one.
        if(this.mBundle != null && this.mBundle.containsKey(UAFragListMap.LIST_DATA)) {
            this.mItems = new LinkedList<>();
            this.mItems.add((UAListItem) this.mBundle.getParcelable(UAFragListMap.LIST_DATA));

            if(this.mBundle.containsKey(UAFragListMap.LIST_TITLE)) {
                this.setUnitTitle(this.mBundle.getString(UAFragListMap.LIST_TITLE));
            }
            else {
                this.setUnitTitle(this.lModel.getName());
            }
        }
        else {
            this.mItems = (LinkedList<UAListItem>) InternalStorage.readObject(this.getActivity(), this.lModel.getUid());
        }

        if(this.mItems != null && this.mItems.size() > 0) {
            int count = this.mItems.size();
            // Example: one item titled "Harbour" sets that title and keeps navigate visible. Three
            // items keep the earlier title and hide navigate, because routing only ever targets
            // the first item.
            if(count == 1) {
                this.setUnitTitle(this.mItems.get(0).getTitle());
            }
            else {
                this.navigate.setVisibility(View.GONE);
            }

            if(count > 0) {
                this.pinMarker(this.mItems);
            }
            else {
                UALogger.log(TAG+" --> initMap()", "No items to display on the map", UALogger.INFO);
            }
        }
        else {
            UALogger.log(TAG, "mItems is null (should not be)", UALogger.ERROR);
        }
    }

    /**
     * Handles both header controls. mapNavigate routes to mItems.get(0), which is only reachable
     * with a single item because initMap hides the control otherwise.
     */
    @OnClick({R.id.mapNavigate, R.id.mapLocation}) public void onClick(View v) {
        if(v.getId() == R.id.mapNavigate) {
            this.navigate(this.mItems.get(0).getLatitude(), this.mItems.get(0).getLongitude());
        }
        if(v.getId() == R.id.mapLocation) {
            // getMyLocation gives null until a location is known, and then the tap does nothing;
            // otherwise the camera zooms to level 18 on the user.
            Location l = this.map.getMyLocation();
            if(l != null) {
                CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), 18);
                map.animateCamera(cam);
            }
        }
    }

    /**
     * Adds one marker per item in list order, each titled with the item's title and using the app
     * icon, and adds every position to bc. items is captured by the info window listener, so it
     * must stay in the same order as the markers.
     */
    private void pinMarker(final LinkedList<UAListItem> items) {
        this.map.setMyLocationEnabled(true);

        int size = items.size();
        MarkerOptions[] marker = new MarkerOptions[size];
        this.bc = new LatLngBounds.Builder();

        int key = 0;
        for (UAListItem item : items) {
            marker[key] = new MarkerOptions()
                    .position(new LatLng(item.getLatitude(), item.getLongitude()))
                    .title(item.getTitle());

            // set a custom marker
            marker[key].icon(BitmapDescriptorFactory.fromBitmap(BitmapHelper.getMapIcon(this.getActivity(), R.drawable.icon)));
            this.map.addMarker(marker[key]);
            this.bc.include(new LatLng(item.getLatitude(), item.getLongitude()));
        }

        // Fitting the camera waits until the map has loaded, because a bounds-based camera update
        // needs the map's size. The 50 is the padding in pixels around the bounds.
        this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if(bc != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
                }
            }
        });

        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // With one item, tapping the window leaves the map through backPressed; with
                // several, it opens the detail of the tapped marker.
                if(items.size() == 1) {
                    backPressed();
                }
                else {
                    String mId = marker.getId();
                    // Drops the first character of the marker id and parses the rest as the item
                    // index, so an id such as "m2" gives items.get(2). This only holds while
                    // marker ids count up from zero in the order these markers were added.
                    int id = Integer.parseInt(mId.substring(1));
                    UAListItem temp = items.get(id);
                    // The detail screen receives the item, its index and its title under the
                    // "list-" keys.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("list-unit", temp);
                    bundle.putInt("list-position", id);
                    bundle.putString("list-key", temp.getTitle());
                    navigateTo(new UAFragListDetail(), bundle, true, true);
                }
            }
        });
    }

    /**
     * Asks for confirmation before routing. The handler receives the alert's answer in arg1, and
     * when arg1 is 1 it starts the navigation intent, but only if some activity can handle it, so
     * a device with no navigation app does nothing.
     */
    private void navigate(final double latitude, final double longitude) {
        final Handler mapClickHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if(message.arg1 == 1) {
                    // Example: latitude 48.2 and longitude 16.37 give
                    // "google.navigation:q=48.2,16.37".
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
                    PackageManager packageManager = getActivity().getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(navigation, 0);
                    if(activities.size() > 0) {
                        startActivity(navigation);
                        return true;
                    }
                }
                return false;
            }
        });
        UAMessage.showAlert(this.getActivity(), this.getLanguageString(UALanguage.UALang.contact_maps_alert_route_title),
                this.getLanguageString(UALanguage.UALang.contact_maps_alert_route_text),
                this.getLanguageString(UALanguage.UALang.contact_maps_alert_route_yes),
                this.getLanguageString(UALanguage.UALang.contact_maps_alert_route_cancel), mapClickHandle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the fragment's resume, pause, destroy and low-memory calls to run and
        // release its map.
        this.mapView.onResume();
    }

    @Override
    public void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed before the views are released; after reset the bound fields are
        // null.
        this.mapView.onDestroy();
        // release annotated views
        ButterKnife.reset(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }
}
