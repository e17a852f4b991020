/*
 * Feeds a ViewPager from prebuilt layouts held in a SparseArray keyed by page position, and
 * supplies custom tabs for a PagerSlidingTabStrip. Pages are added to and removed from the pager
 * when it asks, and each page view also serves as its own key object. Tab titles come from the
 * app's language strings, and tab text takes the header foreground colour.
 */
package com.obbetix.units.clientcard;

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
import com.obbetix.custom.UATextViewResize;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.motoport.R;

public class ClientcardViewpagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider{

    private SparseArray<RelativeLayout> detailViews;
	private UALanguage language;
    private Context context;

    public ClientcardViewpagerAdapter(Context context, SparseArray<RelativeLayout> detailViews) {
        this.detailViews = detailViews;
		this.context = context;
		language = UAModel.getInstance(context).getLanguage();
    }

    /**
     * Returns null for a position with no entry.
     */
    public RelativeLayout getItem(int position) {
        return detailViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(detailViews.get(position));
    }

	@Override
    public CharSequence getPageTitle(int position) {
        // Only the first two pages have titles, and any other position gets an empty string.
        if (position == 0) {
			return language.getString(UALanguage.UALang.clientcard_tab_myclientcard);
		}else if(position==1){
		    return language.getString(UALanguage.UALang.clientcard_tab_deals);
		} else {
		    return "";
	    }
    }

	@Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(detailViews.get(position), 0);
		// Returning the view itself as the page key lets isViewFromObject match pages by identity.
		return detailViews.get(position);
	}

    @Override
    public int getCount() {
        // The page count is the array size, so keys must run from 0 to size-1 with no gaps, or
        // some pages come back null.
        return detailViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

	@Override public View getCustomTabView(ViewGroup parent, int position) {
		MaterialRippleLayout tabV = (MaterialRippleLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab_clientcard, parent, false);
        UATextViewResize txt = (UATextViewResize) tabV.findViewById(R.id.tabTextResize);
		txt.setTextColor(UAModel.getInstance(context).getColorSchemeModel().getHeaderFGColour());
		txt.setText(getPageTitle(position));
		return tabV;
	}
}
