package com.obbetix.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A class to represent a Carousel Item as generated from a list of type ImagePair.
 * Can be used as an adapter to add into a ViewPager, to show a carousel
 */
public class UACarouselAdapter extends PagerAdapter {
	
	/**
	 * Keys are page positions 0 to getCount()-1.
	 */
	private SparseArray<RelativeLayout> cList; 

	public UACarouselAdapter(Context context) {
		this(context, null);
	}
	
	public UACarouselAdapter(Context context, SparseArray<RelativeLayout> list) {
		cList = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as an empty carousel.
		return !listIsNull() ? cList.size() : 0;
	}
	
	/**
	 * Gets a carousel item (or null if there's no one, or list is null)
	 * 
	 * @param position
	 * 		The position of the item in the carousel
	 */
	public RelativeLayout getItem(int position) {
		return !listIsNull() ? cList.get(position) : null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (!listIsNull())
			((ViewPager)container).removeView(cList.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

    /**
     * ViewPager asks only for positions below getCount, so this is not reached with a null list.
     */
    @Override
    public Object instantiateItem(View container, int position) {
    	((ViewPager)container).addView(cList.get(position), 0);
    	
    	return cList.get(position);
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the layout itself, so identity comparison is enough.
		return view == object;
	}
	
	/**
	 * Checks if the current item list is null or not
	 */
	private boolean listIsNull() {
		return cList == null;
	}
}
