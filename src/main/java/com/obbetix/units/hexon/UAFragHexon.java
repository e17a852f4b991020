/*
 * Shows a filter form for fetching cars, with one spinner per filter. Picking an entry posts every
 * filter's current choice to the filter URL, and the reply replaces the filter list and rebuilds
 * the form. The search button posts the same choices to the car-data URL and opens the list screen
 * with the cars parsed from the reply. Both requests answer through a Handler built on the calling
 * thread, and only a message whose arg1 equals 1 is acted on. The filters field is shared state:
 * setFilters draws it and each reply overwrites it.
 */
package com.obbetix.units.hexon;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hexon implementation. Used for fetching cars from Hexon.
 */
public class UAFragHexon extends Unit {
	/**
	 * Type key that the detail screen uses to look up this unit's model when its own model is of
	 * another type.
	 */
	public static final String UNIT_TYPE = "hexon";

	private static final String TAG = UAFragHexon.class.getName();
	
	@InjectView(R.id.hexon_filter_scrollview)
	ScrollView filterScrollView;
	@InjectView(R.id.hexon_filter_submit) UAButton submitButt;

	private ArrayList<UAModelHexonFilter> filters;
	private String filtersUrl;
	private String carDataUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		// The layout must be inflated and injected before initUnit runs, because initUnit writes
		// to the injected button.
		rootView = inflater.inflate(R.layout.hexon_filter_view, container, false);
		ButterKnife.inject(this, rootView);
		
		changeEdgeEffectLollipop(getActivity(), filterScrollView);
		
		setNavigationParams();

		rootView.setBackgroundColor(Color.WHITE);

		UAModelHexon hexonModel = (UAModelHexon)getUnitModel();
		filters = hexonModel.getFilters();
		this.filtersUrl = hexonModel.getFilterUrl();
		this.carDataUrl = hexonModel.getCarDataUrl();

		// Hexon can have no filters.
		if (filters == null) {
			// An empty list makes setFilters add no spinners, which switches the screen to its
			// coming-soon view.
			this.filters = new ArrayList<UAModelHexonFilter>();
		}

		initUnit();
		
		((Template)getActivity()).getUaNavigation().hideUnitLoader();
		
		return rootView;
	}

	@OnClick(R.id.hexon_filter_submit)
	public void onClick(View v) {
		goNext();
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initUnit() {
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
		
		submitButt.setText(getLanguageString(UALanguage.UALang.catalog_hexon_button_search));

		setFilters();
	}

	/**
	 * Set filters on screen.
	 */
	private void setFilters() {
		LinearLayout filterContainer = (LinearLayout)rootView.findViewById(R.id.hexon_filter_container);
		// Removing the old children lets setFilters run again after each filter reply without
		// stacking a second set of spinners.
		if (filterContainer.getChildCount() >= 1) {
			filterContainer.removeAllViews();
		}

		ArrayList<UASpinnerSelector> spinnerSelectors = new ArrayList<UASpinnerSelector>();

		if (filters != null) {
			for (int i = 0; i < filters.size(); i++) {
				final UAModelHexonFilter filter = filters.get(i);

				// Add custom spinner.
				UASpinnerSelector selector = (UASpinnerSelector)LayoutInflater.from(getActivity())
						.inflate(R.layout.hexon_spinner, null);
				
				spinnerSelectors.add(selector);

				filterContainer.addView(selector);

				// The spinner position is passed as-is to setSelectedValue, so the spinner entries
				// must keep the order that getFilterValues returns.
				for (UAModelHexonFilter.FilterValue filterValue : filter.getFilterValues()) {
					selector.addFields(filterValue.getValueLabel());
				}

				// Selection listener.
				selector.onItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Every filter selection updates all filters.
						if (position != 0) {
							HashMap<String, String> filterMap = new HashMap<String, String>();
							
							filter.setSelectedValue(position);

							if (filters != null) {
								for (UAModelHexonFilter filt : filters) {
									UAModelHexonFilter.FilterValue value = filt.getSelectedValue();
									// Only filters whose selected value has a non-empty key go
									// into the request; for example, with three filters of which
									// one has a chosen key, the map holds one entry.
									if (value.getValueKey() != null && value.getValueKey().length() > 0) {
										filterMap.put(filt.getFilterKey(), value.getValueKey());
									}
								}
							}

							updateFilters(filterMap);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				
			}
			
		} 
		
		// With no spinners there is nothing to filter by, so the form and button are hidden and
		// the coming-soon view is shown instead.
		if(spinnerSelectors.size() == 0) {
			filterContainer.setVisibility(View.GONE);
			submitButt.setVisibility(View.GONE);
			rootView.findViewById(R.id.hexon_coming_soon).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Update filters after filter is selected.
	 * 
	 * @param selectedValues
	 */
	private void updateFilters(Map<String, String> selectedValues) {
		// The Handler binds to the looper of the thread that builds it, which for a spinner
		// callback is the UI thread, so the setFilters call in the reply can touch views.
		Handler filterHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					JSONObject obj = (JSONObject)msg.obj;

					// Parse filters from json and update screen.
					filters = UAModelHexon.parseFilters(obj);
					setFilters();
				}
				return false;
			}
		});

		JSONObject selectedFilters = new JSONObject();

		Set<String> keys = selectedValues.keySet();
		for (String key : keys) {
			// A key that the JSON object rejects is logged and left out, and the other keys are
			// still sent.
			try {
				selectedFilters.put(key, selectedValues.get(key));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		
		// Make request.
		ApiRequest.makeRequestForResponse(true, filtersUrl, getActivity(),
				selectedFilters, "basic", filterHandler);
	}

	/**
	 * Request the cars matching the selected filters and show them in a list.
	 */
	private void goNext() {
		Handler carDataHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					JSONObject obj = (JSONObject) msg.obj;

					// Load new filters.
					filters = UAModelHexon.parseFilters(obj);
					ArrayList<UAModelHexonCar> cars = new ArrayList<UAModelHexonCar>();

					// Load array of cars.
					try {
						// "voertuig" is read first as an array. When it holds a single object this
						// throws and is logged, and the next block reads it as one car instead. On
						// a normal reply one of the two blocks therefore logs an exception.
						JSONArray carItems = obj.getJSONArray("voertuig");
						for (int i = 0; i < carItems.length(); i++) {
							cars.add(new UAModelHexonCar(carItems.getJSONObject(i), getActivity()));
						}

					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}

					// If not array, try to get single car.
					try {
						JSONObject carItem = obj.getJSONObject("voertuig");
						cars.add(new UAModelHexonCar(carItem, getActivity()));
						
					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}

					// Pass the cars over.
					Bundle bundle = new Bundle();
					// Cars reach the list screen as Parcelables under "cars", so the car model
					// must stay Parcelable.
					bundle.putParcelableArrayList("cars", cars);

					// The list screen opens even when no car could be parsed, in which case it
					// gets an empty list.
					navigateTo(new UAFragHexonList(), bundle, true, true);
				}
				return false;
			}
		});

		// Check for filters which have a value.
		JSONObject obj = new JSONObject();
		
		// Builds the same request body as the selection listener: one entry per filter whose
		// chosen value has a non-empty key.
		if (filters != null) {
			for (UAModelHexonFilter filter : filters) {
				UAModelHexonFilter.FilterValue value = filter.getSelectedValue();
				if (value.getValueKey() != null && value.getValueKey().length() > 0) {
					try {
						obj.put(filter.getFilterKey(), value.getValueKey());
					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}
				}
			}
		} 

		ApiRequest.makeRequestForResponse(true, carDataUrl, getActivity(), obj,
				"basic", carDataHandler);
	}
}
