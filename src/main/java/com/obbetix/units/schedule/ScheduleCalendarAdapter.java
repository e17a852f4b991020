/*
 * Turns a list of ScheduleDayModel cells into grid items for a day picker: week-day headers from a
 * string array come first, then one coloured item per day chosen by its availability. Only
 * available and maybe-available days take clicks; a click moves the ring background to the tapped
 * cell and reports its day number to the parent fragment. selectedDay and selectedView track the
 * single ringed cell across clicks.
 */
package com.obbetix.units.schedule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbetix.custom.UATextView;
import com.obbetix.motoport.R;

import java.util.ArrayList;

public class ScheduleCalendarAdapter extends BaseAdapter {
    Context context;
    /**
     * Day number to pre-select, compared with item text each time a view is bound.
     */
    int selection;
    ArrayList<DayItem> dayItems;
    DayItem selectedDay;
    View selectedView;
    UAFragScheduleCalendarFragment parentFragment;

    public ScheduleCalendarAdapter(UAFragScheduleCalendarFragment parentFragment, ArrayList<ScheduleDayModel> days, int selection){
        context = parentFragment.getActivity();
        this.parentFragment = parentFragment;
        this.selection = selection;
        int black = context.getResources().getColor(R.color.black);
        int yellow = context.getResources().getColor(R.color.orange_yellow);
        int red = context.getResources().getColor(R.color.dark_red);
        int grey = context.getResources().getColor(R.color.dark_grey);
        int green = context.getResources().getColor(R.color.dark_green);
        this.dayItems = new ArrayList<>();

        // Header items come first and are never valid, so they take no clicks and are never
        // pre-selected.
        String[] weekDays = context.getResources().getStringArray(R.array.schedule_week_days);
        for (String weekDay : weekDays){
            DayItem item = new DayItem(false, weekDay, black);
            item.isValid = false;
            dayItems.add(item);
        }

        // Colour and validity follow availability: NULL grey, AVAILABLE green, MAYBE_AVAILABLE
        // yellow, UNAVAILABLE red, and only green and yellow days are valid. A value outside these
        // four adds no item.
        for (ScheduleDayModel day : days){
            if (day.getAvailavility() == ScheduleDayModel.NULL){
                DayItem item = new DayItem(false, "" + day.getDayValue(), grey);
                item.isValid = false;
                this.dayItems.add(item);
            }
            if (day.getAvailavility() == ScheduleDayModel.AVAILABLE) {
                DayItem item  = new DayItem(false, "" + day.getDayValue() , green);
                item.isValid = true;
                this.dayItems.add(item);

            }
            if (day.getAvailavility() == ScheduleDayModel.MAYBE_AVAILABLE){
                DayItem item = new DayItem(false, "" + day.getDayValue(), yellow);
                item.isValid = true;
                this.dayItems.add(item);
            }
            if (day.getAvailavility() == ScheduleDayModel.UNAVAILABLE){
                DayItem item = new DayItem(false, "" + day.getDayValue(), red);
                item.isValid = false;
                this.dayItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return dayItems.size();
    }

    /**
     * Items are not exposed by position; getView reads dayItems directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        if (view == null) view = ((Activity)context).getLayoutInflater().inflate(R.layout.schedule_calendar_day, parent, false);

        UATextView calNum = (UATextView) view.findViewById(R.id.calendar_day_num);
        final DayItem dayItem = dayItems.get(index);

        calNum.setText(dayItem.text);
        calNum.setTextColor(dayItem.color);

        final View container = view.findViewById(R.id.calendar_day_container);

        if (dayItem.isValid){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous ring so only one cell stays marked.
                    if (selectedDay != null && selectedView != null) {
                        selectedDay.isSelected = false;
                        selectedView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                    dayItem.isSelected = true;
                    selectedDay = dayItem;
                    selectedView = container;
                    container.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.round_circle_border)));
                    // Valid items always carry a plain day number as text, so this parse succeeds.
                    parentFragment.setSelectedDay(Integer.valueOf(dayItem.text));
                }
            });
        }

        // The isValid check stops a padding day from a neighbouring month, which can share the
        // number but is NULL and invalid, from taking the pre-selection.
        if (dayItem.text.equals(String.valueOf(selection)) && dayItem.isValid) {
            dayItem.isSelected = true;
            selectedDay = dayItem;
            selectedView = container;
            container.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.round_circle_border)));
        }

        return view;
    }

    /**
     * Per-cell display state: label text, colour, whether it can be picked and whether it is
     * currently ringed.
     */
    class DayItem{
        private String text;
        private boolean isValid;
        private boolean isSelected;
        int color;

        private DayItem(boolean validity, String text, int color){
            this.isValid = validity;
            this.text = text;
            this.color = color;
        }
    }
}
