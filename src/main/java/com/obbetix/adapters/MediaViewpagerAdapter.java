/*
 * Serves a ViewPager with pre-built pages taken from a SparseArray keyed by position, and supplies
 * PagerSlidingTabStrip with custom tab views. The media type passed in picks the two tab labels
 * from the current UALanguage once, at construction. Tab views show those labels through
 * getPageTitle, so only the first two pages get a title.
 */
package com.obbetix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialripple.MaterialRippleLayout;
import com.obbetix.custom.UATextView;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

/**
 * Viewpager adapter for the media tabs (images, videos or documents)
 */
public class MediaViewpagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	private Context context;

	/**
	 * getCount returns its size while the other methods look pages up by position as key, so
	 * positions 0 to size-1 must all be present.
	 */
	private SparseArray<RelativeLayout> detailViews;
	private UALanguage language;
	public static final String DOCUMENTS = "documents";
	public static final String VIDEOS = "videos";
	public static final String IMAGES = "images";
	private String type, tab1, tab2;

	public MediaViewpagerAdapter(Context context, SparseArray<RelativeLayout> detailViews, String type) {
		super();
		this.detailViews = detailViews;
		this.context = context;
		this.language = UAModel.getInstance(context).getLanguage();
		this.type = type;
		setTabLabels();
	}

	/**
	 * Matches type against the three constants; any other value leaves tab1 and tab2 null.
	 */
	private void setTabLabels(){
		if (type.equals(IMAGES)) {
		    tab1 = language.getString(UALanguage.UALang.images_tab_images);
		    tab2 = language.getString(UALanguage.UALang.images_tab_albums);
		}else if (type.equals(VIDEOS)) {
		    tab1 = language.getString(UALanguage.UALang.videos_tab_videos);
		    tab2 = language.getString(UALanguage.UALang.videos_tab_albums);
		}else if (type.equals(DOCUMENTS)) {
		    tab1 = language.getString(UALanguage.UALang.documents_tab_documents);
		    tab2 = language.getString(UALanguage.UALang.documents_tab_folders);
		}
	}
	
	public RelativeLayout getItem(int pos) {
		return detailViews.get(pos);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(detailViews.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0)
			return tab1;
		else if (position == 1)
			return tab2;
		// Positions past the second page get an empty title.
		return "";
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView((View) detailViews.get(position), 0);
		return detailViews.get(position);
	}

	@Override
	public int getCount() {
		return detailViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View getCustomTabView(ViewGroup parent, int position) {
		
		// The parent is passed only for layout parameters; the returned tab is not attached here.
		MaterialRippleLayout mrl = (MaterialRippleLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab, parent, false);
        
        
        UATextView txt = (UATextView) mrl.findViewById(R.id.tabText);
        
        // Tab text uses the colour scheme's header foreground colour.
        txt.setTextColor(UAModel.getInstance(context).getColorSchemeModel().getHeaderFGColour());
        txt.setText(getPageTitle(position));

		return mrl;
	}
}
