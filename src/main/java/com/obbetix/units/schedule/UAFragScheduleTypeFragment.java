/*
 * Lists the appointment types of the branch location named in the schedule_email model as
 * single-choice rows, then passes the model on to the option step. Picking a row stores its uid on
 * the model through setAppointmentTypeUid and moves the selected radio mark to that row;
 * selectedItemIcon remembers which icon holds the mark. goNext puts the model into a new bundle,
 * and the option step resolves its type through the model's getSelectedType.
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

public class UAFragScheduleTypeFragment extends Unit {

	private static final String TAG = "ScheduleUnitFragment.class";
    ArrayList<ModAppointmentType> appointmentTypes;
    ScheduleEmailModel scheduleEmail;
    /**
     * Null until the first tap. After that, it holds the icon of the one row that shows the
     * selected radio text.
     */
    private Fontastic selectedItemIcon;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
			scheduleEmail = getArguments().getParcelable("schedule_email");
			ModBranchLocation location = UAModelSchedule.getBranchLocation(scheduleEmail.getLocationName());
			appointmentTypes = location.getTypesObjects();
			rootView = inflater.inflate(R.layout.schedule_category_selection, null, false);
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
			for (final ModAppointmentType type : appointmentTypes)
			{
					final View optionItem = inflater.inflate(R.layout.schedule_category_item, null);
					UATextView optText = (UATextView)optionItem.findViewById(R.id.option_text);
					optText.setText(type.getName());
					optionListLayout.addView(optionItem);
					optionItem.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							// The previous row is reset before the new one is marked. Tapping the
							// same row again resets and re-marks it, so it stays selected, while a
							// tap on another row stores that row's uid on the model.
							if (selectedItemIcon != null)
								selectedItemIcon.setText(getResources().getString(R.string.schedule_selection_radio_default));
							scheduleEmail.setAppointmentTypeUid(type.getUid());
							Fontastic selectIcon = (Fontastic)optionItem.findViewById(R.id.schedule_option_icon);
							selectIcon.setText(getResources().getString(R.string.schedule_selection_radio_selected));
							selectedItemIcon = selectIcon;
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
			UAFragScheduleOptionFragment fragment = new UAFragScheduleOptionFragment();
			// A fresh bundle holding only the model, with the type uid set above, is given to the
			// option step. Adding the transaction to the back stack lets back return to this list.
			Bundle bundle = new Bundle();
			bundle.putParcelable("schedule_email", scheduleEmail);
			fragment.setArguments(bundle);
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
