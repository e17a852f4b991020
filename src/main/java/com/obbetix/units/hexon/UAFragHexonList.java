/*
 * Lists the cars passed in under "cars" and opens UAFragHexonDetail for a tapped car, handing it
 * the whole list and the tapped index. When the list is empty it shows the localized no-results
 * text instead.
 */
package com.obbetix.units.hexon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetix.custom.UATextView;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;

/**
 * The cars found by the Hexon filters; a car opens its detail.
 */
public class UAFragHexonList extends Unit {

	private ArrayList<UAModelHexonCar> cars;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		rootView = inflater.inflate(R.layout.hexon_list_view, container, false);

		setNavigationParams();

		rootView.setBackgroundColor(Color.WHITE);

		initUnit();

		return rootView;
	}

	@Override
	protected void initUnit() {
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});

		// Read once; both the click listener and the empty check below use this field.
		cars = getArguments().getParcelableArrayList("cars");

		ListView list = (ListView)rootView.findViewById(R.id.hexon_list);
		list.setAdapter(new UAAdapterHexonList(getActivity(), cars));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Passes the whole list together with the index rather than only the tapped car.
				bundle.putParcelableArrayList("cars", cars);
				bundle.putInt("index", position);

				navigateTo(new UAFragHexonDetail(), bundle, true, true);
			}
		});

		// No car matches the filters.
		if (cars.isEmpty()) {
			// Reached only for an empty list; the text is made visible here and is not hidden
			// again anywhere in this class.
			UATextView noResults = (UATextView)rootView.findViewById(R.id.hexon_no_results);
			noResults.setText(getLanguageString(UALang.catalog_order_search_alert_noresults));
			noResults.setVisibility(View.VISIBLE);
		}
	}
}
