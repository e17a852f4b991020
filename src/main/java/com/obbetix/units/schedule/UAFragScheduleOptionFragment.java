/*
 * Lists the options of the appointment type recorded in the schedule_email model and lets the user
 * tick any number of them before moving to the extra-details step. onCreateView resolves the
 * location, the type and the option list first, because initUnit builds one row per option from
 * them. Each tap toggles a row: its icon is kept in selectedOptionIcons and the option uid is
 * added to or removed from the model, so the two stay in step.
 */
package com.obbetix.units.schedule;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;

public class UAFragScheduleOptionFragment extends Unit {

	private static final String TAG = "ScheduleUnitFragment.class";
	private ArrayList<ModAppointmentType.AppointmentOptions> options;
	private ScheduleEmailModel scheduleEmail;
	/**
	 * Icons of the rows currently ticked. Membership is checked by the icon View object, which is
	 * how a row's tick state is read back on the next tap.
	 */
	private ArrayList<Fontastic> selectedOptionIcons;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
			scheduleEmail = getArguments().getParcelable("schedule_email");
			ModBranchLocation location = UAModelSchedule.getBranchLocation(scheduleEmail.getLocationName());
			ModAppointmentType type = location.getType(scheduleEmail.getSelectedType());
			options = type.getAppointmentOptions();
			selectedOptionIcons = new ArrayList<Fontastic>();
			rootView = inflater.inflate(R.layout.schedule_option_selection, null, false);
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
			LinearLayout optionListLayout = (LinearLayout)rootView.findViewById(R.id.option_list_container);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// An empty option list adds no rows and leaves only the next controls.
			for (final ModAppointmentType.AppointmentOptions option : options)
			{
					final View optionItem = inflater.inflate(R.layout.schedule_option_item, null);
					UATextView optText = (UATextView)optionItem.findViewById(R.id.option_text);
					optText.setText(option.getName());
					optionListLayout.addView(optionItem);
					optionItem.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Fontastic selectIcon = (Fontastic)optionItem.findViewById(R.id.schedule_option_icon);
							// A first tap ticks the row and adds its uid. A second tap clears the
							// text and removes the uid, undoing the first, and a third tap ticks
							// it again.
							if (selectedOptionIcons.contains(selectIcon))
							{
								selectIcon.setText("");
								selectedOptionIcons.remove(selectIcon);
								scheduleEmail.removeAppointmentOption(option.getUid());
							}
							else
							{
								selectIcon.setText(getResources().getString(R.string.schedule_selection_tick));
								selectedOptionIcons.add(selectIcon);
								scheduleEmail.addAppointmentOption(option.getUid());
							}
						}
						
					});
			}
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
			UAFragScheduleExtraDetailsFragment fragment = new UAFragScheduleExtraDetailsFragment();
			// Forwards the same arguments bundle rather than building a new one as the type step
			// does.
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
