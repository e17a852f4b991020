/*
 * A vertical LinearLayout that, once init receives a sorted set of strings and a ListView, adds
 * one black UATextView per string, in the set's order. Each child is tagged with its position, and
 * its click listener logs that position.
 */
package com.obbetix.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbetix.logging.UALogger;

import java.util.TreeSet;

/**
 * An indexer view for a ListView
 */
public class UAListViewCharIndexer extends LinearLayout {
	private static final String TAG = UAListViewCharIndexer.class.getName();
	
	/**
	 * Iterating a TreeSet gives its natural ascending order, so the children appear sorted.
	 */
	private TreeSet<String> characters;
	private Context context;
	private ListView list;

	public UAListViewCharIndexer(Context context) {
		this(context, null);
	}
	
	public UAListViewCharIndexer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UAListViewCharIndexer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Each call appends a new row of children and does not remove the ones added by earlier calls.
	 */
	public void init(TreeSet<String> initial, ListView list) {
		characters = initial;
		this.list = list;
		
		initChildren();
	}
	
	/**
	 * Initializes this CharIndexer
	 */
	private void initChildren() {
		UALogger.log(TAG, "indexer items: " + getCount());
		// A null or empty set adds no children.
		if (getCount() > 0) {
			int index = 0;
			for (String s : characters) {
				// Copied into a final local so the click listener can capture it; for the set {A,
				// B, C}, B gets tag 1 and logs position 1.
				final int i = index;
				UATextView charElement = new UATextView(context);
				charElement.setText(s);
				charElement.setTextColor(Color.BLACK);
				charElement.setTag(i);
				charElement.setTextSize(28f);
				charElement.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				charElement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UALogger.log(TAG, "View clicked position: " + i);
					}
				});
				addView(charElement);
				
				index++;
			}
		}
	}
	
	/**
	 * Gets the number of children in this Indexer.
	 * 0 if null or empty list
	 */
	private int getCount() {
		return (characters!=null) ? characters.size() : 0;
	}
}
