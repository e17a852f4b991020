/*
 * Shows the unit list in the drawer and forwards row taps to the activity's navigation. onCreate
 * loads the ordered units into a static list, and onCreateView builds the adapter, adding the demo
 * save row when needed. setUp must be called after the view exists, because it takes getView() as
 * the drawer panel. The drawer layout, panel view and listener are static: isDrawerOpen and
 * setDrawerListener work without an instance but use the values from the latest setUp.
 */
package com.obbetix.navigation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetix.custom.HackyDrawerLayout;
import com.obbetix.model.UAModel;
import com.obbetix.model.UnitItem;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.appsettings.UAModelAppsettings;

import java.util.ArrayList;

/**
 * The drawer with the list of units (fragment_drawer in drawer_template).
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    /**
     * Static and public so other code can read the units; its size separates unit rows from the
     * extra demo row in onNavigationDrawerItemSelected.
     */
    public static ArrayList<UnitItem> unitItems;

    private static HackyDrawerLayout mDrawerLayout;
    private static View mFragmentContainerView;
    private static DrawerLayout.DrawerListener mDrawerListener;

    private NavigationDrawerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitItems = UAModel.getInstance(getActivity()).getUnitModelManager().getOrderedUnitsArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        view.setBackgroundColor(UAModel.getInstance(getActivity()).getColorSchemeModel().getNavBGColour());
        RecyclerView drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        // the demo flavour adds the "save demo" row after the units
        ArrayList<UnitItem> rows = new ArrayList<UnitItem>(unitItems);
        if (((Template) getActivity()).isDemo()) {
            rows.add(new UnitItem(getActivity(), getString(R.string.demo_sidebar_save_icon), getString(R.string.demo_sidebar_save_label)));
        }
        mAdapter = new NavigationDrawerAdapter(getActivity(), rows, UAModel.getInstance(getActivity()));
        mAdapter.setNavigationDrawerCallbacks(this);
        // Runs after mAdapter is assigned, because refreshBadge uses it; the drawer-open listener
        // calls it again later.
        refreshBadge();
        drawerList.setAdapter(mAdapter);
        return view;
    }

    /**
     * Shows the unread notifications of the settings unit on its row
     */
    public void refreshBadge() {
        // When no appsettings unit exists, the badge is left unchanged.
        UnitItem settings = UAModel.getInstance(getActivity()).getUnitModelManager().getUnitModelByType("appsettings");
        if (settings != null) {
            mAdapter.setBadgeNumber(((UAModelAppsettings) settings).getUnread());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hooks the drawer up to the activity's drawer layout
     */
    public void setUp(HackyDrawerLayout drawerLayout, DrawerLayout.DrawerListener drawerListener) {
        mDrawerLayout = drawerLayout;
        // getView() is null before onCreateView, so setUp has to run after the view is created for
        // openDrawer and closeDrawer to have a panel to move.
        mFragmentContainerView = getView();
        mDrawerListener = drawerListener;
        setDrawerListener();
    }

    /**
     * Restores the default drawer listener
     */
    public static void setDrawerListener() {
        // Requires setUp to have run, since mDrawerLayout is null before that.
        mDrawerLayout.setDrawerListener(mDrawerListener);
    }

    public static boolean isDrawerOpen() {
        // The null check makes this answer false before setUp, and only the start-side drawer
        // counts.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public HackyDrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void selectPosition(int position) {
        mAdapter.selectPosition(position);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        onNavigationDrawerItemSelected(position, null);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, Bundle bundle) {
        // Positions below unitItems.size() select that unit, and higher positions go to the share
        // screen; with 5 units, row 5 is the appended demo save row.
        closeDrawer();
        if (position < unitItems.size()) {
            ((Template) getActivity()).getUaNavigation().setSelected(position, bundle);
        } else {
            ((Template) getActivity()).getUaNavigation().setShareSelected(position);
        }
    }
}
