/*
 * Shows a month grid of daily availability for the branch location named in the schedule_email
 * argument, lets the user page through months and pick a day, then moves on. onCreateView resolves
 * the ScheduleEmailModel and its ModBranchLocation before initUnit, since both the grid and the
 * next step use them. setCalendarView asks the location for a month's data and fills the grid when
 * the reply arrives through a Handler. setSelectedDay writes the picked date into the model, which
 * goNext hands to the appointment-type step.
 */
package com.obbetix.units.schedule;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.obbetix.custom.ExpandableHeightGridView;
import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class UAFragScheduleCalendarFragment extends Unit {

	private ModBranchLocation selectedLocation;
	private UAModelSchedule appointmentData;
	/**
	 * Passed to the adapter on the first grid build. It lives as long as this fragment object, so
	 * a rebuilt view reopens with the day last set through setSelectedDay.
	 */
	private int daySelection = 0;
	private ProgressWheel calendarProgress;
	private ScheduleEmailModel scheduleEmail;
	private View selectedView;

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);    
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.schedule_calendar, container, false);
			scheduleEmail = getArguments().getParcelable("schedule_email");
			selectedLocation = UAModelSchedule.getBranchLocation(scheduleEmail.getLocationName());
			initUnit();
			return rootView;
		}

		public void setSelectedDay(int selection)
		{
			// Only the DATE field of the location's session calendar is changed, so the month and
			// year stay whatever that calendar holds. The result goes on the model and is kept for
			// later grid builds.
			Calendar cal = selectedLocation.getSessionCalendar();
			cal.set(Calendar.DATE, selection);
			scheduleEmail.setAppointmantDate(cal);
			daySelection = selection;
		}

		@Override
		protected void initUnit() {
			((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
		        public void doBack() {
		        	backPressed();   
		        }
			});
			calendarProgress = (ProgressWheel)rootView.findViewById(R.id.calendar_progress_bar);
			calendarProgress.setBarColor(getColorSchemeModel().getButtDefaultBG());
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
			// Offset 0 keeps the session calendar's month. The up arrow below passes +1 and the
			// down arrow -1, each with day -1 as the adapter's selection for the new month.
			setCalendarView(0, daySelection);
			Fontastic calendarUp = (Fontastic)rootView.findViewById(R.id.schedule_cal_up);
			calendarUp.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					setCalendarView(1, -1);
				}
				
			});
			Fontastic calendarDown = (Fontastic)rootView.findViewById(R.id.schedule_cal_down);
			calendarDown.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					setCalendarView(-1, -1);
				}
				
			});
		}
		
		private void goNext()
		{
			UAFragScheduleTypeFragment fragment = new UAFragScheduleTypeFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("schedule_email", scheduleEmail);
			fragment.setArguments(bundle);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);
			ft.replace(R.id.container, fragment);
			ft.commit();
		}
		
		/**
		 * Moves the session calendar by monthOffset, hides the grid behind the progress wheel and
		 * requests that month's availability. The Handler binds to the calling thread's Looper, so
		 * when initUnit runs on the UI thread the reply runs there too, where views may be
		 * changed.
		 */
		private void setCalendarView(int monthOffset, final int daySelect)
		{
			final Calendar calendar = selectedLocation.getSessionCalendar();
			calendar.add(Calendar.MONTH, monthOffset);
			final ExpandableHeightGridView calendarGrid = (ExpandableHeightGridView)rootView.findViewById(R.id.calendar_grid);
			final UAFragScheduleCalendarFragment fragment = this;
			Handler handler = new Handler(new Handler.Callback(){

				@Override
				public boolean handleMessage(Message msg) 
				{
					calendarProgress.setVisibility(View.INVISIBLE);
					calendarGrid.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					ArrayList<ScheduleDayModel> scheduleDays = (ArrayList<ScheduleDayModel>) msg.obj;
					ScheduleCalendarAdapter adapter = new ScheduleCalendarAdapter(fragment, scheduleDays, daySelect);
					calendarGrid.setAdapter(adapter);
					calendarGrid.setExpanded(true);
					UATextView monthYearText = (UATextView)rootView.findViewById(R.id.mont_year_text);
					String[] months = new DateFormatSymbols().getMonths();
					// getMonths is indexed like Calendar.MONTH, so a MONTH value of 0 shows the
					// default locale's name for January, followed by the year.
					monthYearText.setText(months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
					return false;
				}
				
			});
			calendarGrid.setVisibility(View.INVISIBLE);
			calendarProgress.setVisibility(View.VISIBLE);
			selectedLocation.getDailyAvailavbilityByMonth(handler);
		}
		

		@Override
		public void onResume() {
			super.onResume();
		}
		
}
