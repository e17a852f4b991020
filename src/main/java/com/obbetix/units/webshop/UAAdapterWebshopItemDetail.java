/*
 * Pages a fixed set of prebuilt detail layouts through a ViewPager and supplies the tab views for
 * a PagerSlidingTabStrip. The pager asks instantiateItem for a position, which attaches the layout
 * stored under that key and returns it as the page object. isViewFromObject then matches that
 * object by identity, and destroyItem detaches the same layout. Tab labels come from getPageTitle,
 * localized through the language fetched once at construction. getCustomTabView wraps each label
 * in an inflated tab coloured with the current header foreground colour.
 */
package com.obbetix.units.webshop;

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

public class UAAdapterWebshopItemDetail extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

    private static final String TAG = UAAdapterWebshopItemDetail.class.getName();

    /**
     * Keyed by page position, while getCount uses its size, so the keys need to run from 0 through
     * size minus one for every position to find a layout.
     */
    private SparseArray<RelativeLayout> detailViews;
    private Context context;
    private UALanguage language;
    /**
     * Constructor
     */
    public UAAdapterWebshopItemDetail(Context context, SparseArray<RelativeLayout> detailViews){
        this.detailViews = detailViews;
        this.context = context;
        language = UAModel.getInstance(context).getLanguage();
    }

    public RelativeLayout getItem(int i){
        return detailViews.get(i);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(detailViews.get(position));
    }

    public CharSequence getPageTitle(int position) {
        if (position==0){
            return language.getString(UALanguage.UALang.catalog_order_label_details);
        } else if (position==1){
            return language.getString(UALanguage.UALang.catalog_order_label_information);
        } else {
            // Only the first two pages get a label; any other position yields an empty string, so
            // the tab for a third page would be blank.
            return "";
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(detailViews.get(position), 0);
        return detailViews.get(position);
    }

    @Override
    public int getCount() {
        return detailViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The identity check holds because instantiateItem returns the layout itself as the page
        // object.
        return view == obj;
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        MaterialRippleLayout tabTextWrapper = (MaterialRippleLayout) LayoutInflater.from(context).inflate(R.layout.custom_tab, parent, false);
        UATextView txt = (UATextView)tabTextWrapper.findViewById(R.id.tabText);
        txt.setTextColor(UAModel.getInstance(context).getColorSchemeModel().getHeaderFGColour());
        txt.setText(getPageTitle(position));
        return tabTextWrapper;
    }
}
