/*
 * Builds navigation drawer rows from parallel lists of titles and icon strings, colouring the row
 * at index selected with the colour scheme's active navigation colours and every other row with
 * the inactive ones. Views are reused through a ViewHolder kept in each row's tag.
 */
package com.obbetix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.obbetix.custom.Fontastic;
import com.obbetix.custom.UATextView;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

import java.util.ArrayList;

public class SlidingAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<String> unitTitles;
	private ArrayList<String> unitIcons;
	/**
	 * Index of the highlighted row; a new value shows once rows are redrawn.
	 */
	public int selected;
	private ColorSchemeModel color;

	public SlidingAdapter(Context context,
			ArrayList<String> unitTitles, ArrayList<String> unitIcons) {
		// unitTitles also backs the ArrayAdapter, but getCount and getItem read it directly.
		super(context, R.layout.drawer_menu_item, unitTitles);
		
		this.selected = 0;
		this.context = context;
		this.color = UAModel.getInstance(context).getColorSchemeModel();
		this.unitTitles = unitTitles;
		this.unitIcons = unitIcons;
		    
	}

	public int getCount() {
		return this.unitTitles.size();
	}

	public String getItem(int position) {
		return this.unitTitles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first inflation caches child views in a ViewHolder stored as the tag; recycled rows
		// read it back instead of searching again.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.drawer_menu_item,
					null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.drawer_menu_item_ll);
			holder.imageTextView = (Fontastic) convertView.findViewById(R.id.dli_tv_icon);
			holder.text_title = (UATextView) convertView.findViewById(R.id.dli_tv_title);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = unitTitles.get(position);
		// unitIcons is indexed by the same position, so it needs at least as many entries as
		// unitTitles.
		String icon = unitIcons.get(position);
		holder.text_title.setText(title);
		holder.imageTextView.setText(icon);
		//Check if highlight or not
		if(this.selected == position){
			//Highlight
			holder.imageTextView.setTextColor(this.color.getNavActFGColour());
			holder.text_title.setTextColor(this.color.getNavActFGColour());
			holder.layout.setBackgroundColor(color.getNavActBGColour());
		}else {
			//Inactive colours
			holder.imageTextView.setTextColor(this.color.getNavInacFGColour());
			holder.text_title.setTextColor(this.color.getNavInacFGColour());
			holder.layout.setBackgroundColor(color.getNavInacBGColour());
		}
		
		return convertView;
	}

	private class ViewHolder {
		UATextView text_title;
		Fontastic imageTextView;
		LinearLayout layout;
	}
}
