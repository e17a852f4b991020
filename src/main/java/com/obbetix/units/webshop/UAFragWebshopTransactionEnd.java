package com.obbetix.units.webshop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

/**
 * Shows how the order ended (the "message" argument). Going back lets the screen before it
 * act on the shop's transaction flag: a done order reopens the shop with an empty cart,
 * a failed payment returns to the overview.
 */
public class UAFragWebshopTransactionEnd extends Unit {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webshop_transaction_end, container, false);
		setNavigationParams();
		initUnit();
		return rootView;
	}

	@Override
	protected void initUnit() {
		setBackgroundColour(Color.WHITE);
		setUnitTitle(getLanguageString(UALang.catalog_order_overview_title_label));

		UATextView message = (UATextView) rootView.findViewById(R.id.webshop_transaction_message);
		message.setText(getArguments().getString("message"));

		UAButton backButton = (UAButton) rootView.findViewById(R.id.webshop_transaction_button);
		backButton.setText(getLanguageString(UALang.general_alert_button_ok));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPressed();
			}
		});

		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
	}
}
