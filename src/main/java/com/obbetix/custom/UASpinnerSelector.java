package com.obbetix.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obbetix.adapters.UAArrayAdapter;
import com.obbetix.motoport.R;

import java.util.ArrayList;

/**
 * This class creates a default Spinner with a Fontastic arrow icon. This view is built
 * within a LinearLayout to keep the view exactly how you want it, but applies a color
 * scheme to the Fontastic arrow Icon
 */
public class UASpinnerSelector extends LinearLayout {
	private Spinner spinner;
	private UAArrayAdapter adapter;
	private Fontastic arrowIcon;
	/**
	 * Holds one tag per adapter item, at the same index. getSeletctedTag depends on this
	 * alignment, so every add must append to both.
	 */
	private ArrayList<Object> tags = new ArrayList<Object>();

	/**
	 * Constructor:
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public UASpinnerSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView();
	}

	@SuppressLint("InflateParams")
	private void setView() {
		LinearLayout linear = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.cool_spinner, null);
		arrowIcon = (Fontastic) linear.findViewById(R.id.icon);

		final float scale = getContext().getResources().getDisplayMetrics().density;

		// Converts 5dp to pixels, plus 0.5. For example, density 2.0 gives 10.5.
		float radius = 5 * scale + 0.5f;

		// The radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
		// the right-hand corners are rounded.
		RoundRectShape rect = new RoundRectShape(new float[] { 0, 0, radius,
				radius, radius, radius, 0, 0 }, null, null);

		new UAHighlightHelper().setUAHighlight(arrowIcon, rect, arrowIcon);

		spinner = (Spinner) linear.findViewById(R.id.spinner);

		// Must run after the spinner is assigned, since it sets the spinner's adapter.
		resetAllFields();

		// The spinner and icon must be detached from the inflated parent before they can be added
		// to this layout.
		linear.removeAllViews();

		addView(spinner);
		addView(arrowIcon);

		arrowIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is made clickable only for this call, so taps on the icon open it
				// while it stays non-clickable otherwise.
				spinner.setClickable(true);
				spinner.performClick();
				spinner.setClickable(false);
			}
		});

	}

	/**
	 * reset all of the fields
	 */
	public void resetAllFields() {
		// Replaces the adapter; later addField and addFields calls go into this new one.
		adapter = new UAArrayAdapter(getContext(), R.layout.cool_spinner_item, R.id.spinner_text);
		spinner.setAdapter(adapter);
	}

	/**
	 * add fields
	 * 
	 * @param strings
	 *            String...
	 */
	public void addFields(String... strings) {
		for (String string : strings) {
			adapter.add(string);
			// An empty-string tag keeps tags aligned with untagged items.
			tags.add("");
		}
	}

	/**
	 * Add a field
	 * 
	 * @param field
	 *            String
	 * @param tag
	 *            Object
	 */
	public void addField(String field, Object tag) {
		adapter.add(field);
		tags.add(tag);
	}

	/**
	 * Get the text of the selected field
	 * 
	 * @return string
	 */
	public String getSeletctedField() {
		// The cast assumes every item is a String.
		return (String) spinner.getSelectedItem();
	}

	/**
	 * Get the tag of the selected field
	 * 
	 * @return Object
	 */
	public Object getSeletctedTag() {
		// Position is -1 when nothing is selected, such as with an empty spinner, and tags.get
		// then throws.
		int position = spinner.getSelectedItemPosition();
		return tags.get(position);
	}

	/**
	 * set the selected index
	 * 
	 * @param index
	 *            int
	 */
	public void setSelected(int index) {
		spinner.setSelection(index);
	}

	/**
	 * get the selected item position
	 * 
	 * @return int
	 */
	public int getSelectedItemPosition() {
		return spinner.getSelectedItemPosition();
	}

	/**
	 * set on item selected listener
	 * 
	 * @param listener
	 *            OnItemSelectedListener
	 */
	public void onItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		spinner.setOnItemSelectedListener(listener);
		spinner.getSelectedItemPosition();
	}

	/**
	 * Set the array adapter of the spinner
	 * 
	 * @param adapter
	 *            ArrayAdapter
	 */
	public void setAdapter(ArrayAdapter<String> adapter) {
		// Items supplied through this adapter get no entries in tags.
		spinner.setAdapter(adapter);
	}

	/**
	 * set text color
	 * 
	 * @param color
	 *            int
	 */
	public void setTextColor(int color) {
		// Colours only the arrow icon, not the spinner text.
		arrowIcon.setTextColor(color);
	}
}
