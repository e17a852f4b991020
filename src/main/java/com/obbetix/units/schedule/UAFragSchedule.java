/*
 * Shows the schedule unit's branch locations in a spinner and passes the chosen branch on to the
 * calendar screen. onCreateView reads the unit title and location names from the UAModelSchedule
 * held by the unit model manager. initUnit then fills the spinner and wires the back, next text
 * and next arrow handlers. goNext stores the branch in a ScheduleEmailModel, which travels to the
 * calendar fragment as its 'schedule_email' argument.
 */
package com.obbetix.units.schedule;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;

public class UAFragSchedule extends Unit {

	private static final String TAG = "ScheduleUnitFragment.class";
    UASpinnerSelector locationSelector;
    UAModelSchedule appointmentData;
    String unitName;
    String selection;
    /**
     * One email model per fragment instance; goNext sets its location again on each tap before
     * handing it on.
     */
    ScheduleEmailModel scheduleEmail = new ScheduleEmailModel();
    ArrayList<String> locationList;
    

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);    
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
			unitName = getUnitModelManager().getUnitModelByType(UAModelSchedule.PLANIT_TAG).getName();
			((Template)getActivity()).setUnitTitle(unitName);
			rootView = inflater.inflate(R.layout.schedule_loc_selection, container, false);
			locationList = ((UAModelSchedule) getUnitModelManager().getUnitModelByType(UAModelSchedule.PLANIT_TAG)).getBranchLocationNames();
			locationSelector = (UASpinnerSelector) rootView.findViewById(R.id.loc_selector);
			// locationList and locationSelector have to be set before this call, because initUnit
			// iterates the one and fills the other.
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
			// Each location name is shown with its branch uid as the tag, in the order of the
			// model's name list.
			for (String location : locationList)
			{
				String tag = UAModelSchedule.getBranchLocation(location).getUid();
				locationSelector.addField(location, tag);
			}
			// The first entry starts selected, so next can be tapped without touching the spinner.
			locationSelector.setSelected(0);
			UATextView nextText = (UATextView) rootView.findViewById(R.id.next_text);
			nextText.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					goNext();
				}
				
			});
			UATextView nextArrow = (UATextView) rootView.findViewById(R.id.next_arrow);
			nextArrow.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					goNext();
				}
				
			});
		}
		
		private void goNext() {
			
			// The selected field is used as the key into the name-keyed branch map. The calendar
			// fragment replaces this one in R.id.container, and because the transaction goes on
			// the back stack, going back returns here.
			ModBranchLocation branch = UAModelSchedule.getBranchLocation(locationSelector.getSeletctedField());
			scheduleEmail.setLocation(branch, locationSelector.getSeletctedField());
			UAFragScheduleCalendarFragment fragment = new UAFragScheduleCalendarFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putParcelable("schedule_email", scheduleEmail);
			fragment.setArguments(bundle);
			ft.addToBackStack(null);
			ft.replace(R.id.container, fragment);
			ft.commit();
		}

		

		@Override
		public void onResume() {
			super.onResume();
		}

}
