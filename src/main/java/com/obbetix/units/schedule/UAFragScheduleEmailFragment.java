/*
 * Shows the closing form with a title spinner, and its send control replaces the screen with a
 * fresh UAFragSchedule to restart the flow.
 */
package com.obbetix.units.schedule;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragScheduleEmailFragment extends Unit {

	private static final String TAG = "ScheduleUnitFragment.class";
	private static Spinner titleSpinner;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_email_form, null,false);
			// The spinner is looked up here, before initUnit, because initUnit attaches the
			// adapter to it.
			titleSpinner = (Spinner) rootView.findViewById(R.id.schedule_title_spinner);
			initUnit();
			return rootView;
		}

		@Override
		protected void initUnit() {
			((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
		        public void doBack() {
		        	backPressed();   
		        }
			});
			// Each entry is drawn with cool_spinner_item and its text goes into the spinner_text
			// view inside it. The four titles are added in display order.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.cool_spinner_item, R.id.spinner_text);
			adapter.add("Mr");
			adapter.add("Miss");
			adapter.add("Dr");
			adapter.add("Dude");
			titleSpinner.setAdapter(adapter);
			UATextView nextText = (UATextView)rootView.findViewById(R.id.send_text);
			nextText.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					backToStart();
				}
			});

			

		}
			
		/**
		 * Replaces the container with a new UAFragSchedule and adds the change to the back stack,
		 * so popping the back stack restores this form.
		 */
		private void backToStart()
		{
			UAFragSchedule fragment = new UAFragSchedule();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			ft.replace(R.id.container, fragment);
			ft.commit();
		}


		@Override
		public void onResume() {
			super.onResume();
		}
		
}
