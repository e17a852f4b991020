/*
 * ArrayAdapter of strings whose rows get the colour scheme's inactive element foreground colour
 * after the base class fills them.
 */
package com.obbetix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;

public class UAArrayAdapter extends ArrayAdapter<String> {
	
	private ColorSchemeModel color;
	
	
	public UAArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.color = UAModel.getInstance(context).getColorSchemeModel();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		//Set the text colour
		if(view instanceof UATextView){
			((UATextView)view).setTextColor(this.color.getElemenInactFGColour());
		}else if(view instanceof UAEditText){
			((UAEditText)view).setTextColor(this.color.getElemenInactFGColour());
		}
		return view;
	}
	
	
}
