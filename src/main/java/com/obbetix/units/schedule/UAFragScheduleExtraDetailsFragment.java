/*
 * Collects a preferred time from a fixed spinner and a yes/no cost answer, then passes the
 * arguments it received on to the email form unchanged. The yes and no icons act as a two-way
 * radio pair whose state lives in costIndication. Both the chosen time and that flag stay in this
 * fragment's fields.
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

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

public class UAFragScheduleExtraDetailsFragment extends Unit {

	private static final String TAG = "ScheduleUnitFragment.class";
    Spinner timeSpinner;
    /**
     * Set true by the yes icon and false by the no icon. Before any tap it holds Java's default
     * false, though neither icon shows the tick yet.
     */
    boolean costIndication;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_extra_details, null,false);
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
			// Fixed time labels in display order; the spinner starts on the first one.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.cool_spinner_item, R.id.spinner_text);
			adapter.add("10.00uur");
			adapter.add("10.30uur");
			adapter.add("11.00uur");
			adapter.add("11.30uur");
			timeSpinner = (Spinner) rootView.findViewById(R.id.schedule_times_spinner);
			timeSpinner.setAdapter(adapter);
			final Fontastic noButt = (Fontastic) rootView.findViewById(R.id.cost_no);
			final Fontastic yesButt = (Fontastic) rootView.findViewById(R.id.cost_yes);
			yesButt.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// Selecting yes puts the tick text on yes and the default radio text on no, so
					// only one of the pair shows the tick. The no handler below mirrors this.
					yesButt.setText(getResources().getString(R.string.schedule_baloon_tick));
					noButt.setText(getResources().getString(R.string.schedule_selection_radio_default));
					costIndication = true;
				}
			});
			noButt.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					noButt.setText(getResources().getString(R.string.schedule_baloon_tick));
					yesButt.setText(getResources().getString(R.string.schedule_selection_radio_default));
					costIndication = false;
				}
			});
			UATextView nextText = (UATextView)rootView.findViewById(R.id.next_text);
			nextText.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					goNext();
				}
			});
			Fontastic nextArrow = (Fontastic) rootView.findViewById(R.id.next_arrow);
			nextArrow.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					goNext();
				}
			});
			
		}
		
		private void goNext()
		{
			UAFragScheduleEmailFragment fragment = new UAFragScheduleEmailFragment();
			// Passes this fragment's own arguments bundle on, so the email step receives whatever
			// the option step forwarded.
			fragment.setArguments(getArguments());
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
