/*
 * Flattens named partitions, each with its own Adapter, into one list where each partition opens
 * with a header row drawn from an ArrayAdapter of names. Position methods walk the partitions in
 * insertion order, subtracting each one's size plus its header until the position falls inside
 * one.
 */
package com.obbetix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.obbetix.motoport.R;
import com.obbetix.units.list.UAListItem;
import com.obbetix.units.list.UAModelList;
import com.woozzu.android.util.StringMatcher;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class PartitionedListAdapter extends BaseAdapter implements
		SectionIndexer {

	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context;
	private UAModelList lModel;

	public PartitionedListAdapter(Context context, UAModelList lModel) {
		this.context = context;
		// Initially store the header value into a list of headers
		headers = new ArrayAdapter<String>(this.context,
				R.layout.partition_adapter_header);
		// Initially store the adapter value into a hashmap
		partitions = new LinkedHashMap<String, Adapter>();
		if (lModel != null)
			this.lModel = lModel;
	}

	public PartitionedListAdapter(Context context) {
		this(context, null);
	}

	
	@Override
	public int getPositionForSection(int section) {
		// Searches from j = 0 for the first header whose initial matches header i's, adding
		// lModel's item count for each header passed; j plus those counts is that header's row.
		// With groups of 2 and 3 items, section 1 skips j = 0 (elements 2) and returns 3.
		for (int i = section; i >= 0; i--) {
			int elements = 0;
			for (int j = 0; j < (getCount()); j++) {
				if (StringMatcher.match(
						String.valueOf(headers.getItem(j).charAt(0)),
						String.valueOf(headers.getItem(i).charAt(0)))) {
					return elements + j;
				} else {
					LinkedList<UAListItem> listItems = lModel
							.getGroupItemsFromPosition(j);
					elements = elements + listItems.size();
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Sections are the first character of each header, in the order added.
		String[] sections = new String[partitions.size()];
		for (int i = 0; i < (partitions.size()); i++) {
			sections[i] = String.valueOf(headers.getItem(i).charAt(0));
		}
		return sections;
	}

	public Map<String, Adapter> partitions;
	public ArrayAdapter<String> headers;

	public final static int TYPE_SECTION_HEADER = 0;

	public void clear() {
		this.partitions.clear();
		this.headers.clear();
	}

	/**
	 * A repeated name adds a second header but replaces the map entry, so headers then outnumber
	 * partitions.
	 */
	public void addPartition(String partitionName, Adapter adapter) {
		this.headers.add(partitionName);
		this.partitions.put(partitionName, adapter);

	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.partitions.values()) {
			// Plus one for each partition's header row; partitions of 2 and 3 items give 7.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (Object section : this.partitions.keySet()) {
			Adapter adapter = partitions.get(section);
			int size = adapter.getCount() + 1;
			// After subtraction, 0 is this partition's header and 1 to size-1 its items; with
			// partitions of 2 and 3, position 3 is the second header and 4 its first item.
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : this.partitions.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Types start at 1 because 0 is the header, and each partition is offset by the type
		// counts before it: with one type then two, the second partition's type 1 becomes 3.
		int type = 1;
		for (Object section : this.partitions.keySet()) {
			Adapter adapter = partitions.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.partitions.keySet()) {
			Adapter adapter = partitions.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}
}
