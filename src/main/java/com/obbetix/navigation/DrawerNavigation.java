/*
 * Wires the Template activity's toolbar, its MaterialMenuDrawable icon and the
 * NavigationDrawerFragment together. The constructor needs toolbar_actionbar, drawer_layout and
 * fragment_drawer to already exist in the activity's layout; it colours the toolbar from the
 * scheme and selects the stored menu position. The icon follows the drawer and the back stack: a
 * cross while the drawer is open, an arrow while fragments are on the back stack, and three bars
 * otherwise. A toolbar tap goes first to a registered handler, then to onBackPressed, and toggles
 * the drawer only at the root. A back press first closes an open drawer, then pops a fragment, and
 * at the root finishes the activity.
 */
package com.obbetix.navigation;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toolbar;

import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.HackyDrawerLayout;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.demo.UAFragDemoShareSave;

/**
 * Navigation of the Template activity: a toolbar with the menu icon and a drawer with the units.
 */
public class DrawerNavigation extends Navigation {

    private Template activity;
    private Toolbar toolbar;
    private MaterialMenuDrawable menuDrawable;
    private NavigationDrawerFragment drawerFragment;
    private Handler menuPressedHandler;

    public DrawerNavigation(Template activity) {
        super(activity);
        this.activity = activity;

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        toolbar.setBackgroundColor(colorSchemeModel.getHeaderBGColour());
        toolbar.setTitleTextColor(colorSchemeModel.getHeaderFGColour());
        activity.setSupportActionBar(toolbar);

        // The icon uses the header foreground colour, matching the title text, and the
        // menu_button_size dimension as its intrinsic size and stroke basis.
        menuDrawable = new MaterialMenuDrawable(colorSchemeModel.getHeaderFGColour(),
                activity.getResources().getDimensionPixelSize(R.dimen.menu_button_size));
        toolbar.setNavigationIcon(menuDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered handler takes over the tap completely: it receives message what 0,
                // and the drawer and back stack are left alone.
                if (menuPressedHandler != null) {
                    menuPressedHandler.sendEmptyMessage(0);
                } else if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
                    activity.onBackPressed();
                } else {
                    toggle();
                }
            }
        });

        drawerFragment = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // The fragment stores this listener as its default, so setDrawerListener can restore it
        // later.
        drawerFragment.setUp((HackyDrawerLayout) activity.findViewById(R.id.drawer_layout), new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                changeMenuState(MaterialMenuDrawable.IconState.X, true);
                // The badge is refreshed on each open, so the unread count is current when the
                // list becomes visible.
                drawerFragment.refreshBadge();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // After closing, the icon goes back to bars or arrow depending on the back stack.
                handleMenuState();
            }
        });

        // Starts on the position stored under menu_position, or row 0 when none is stored; because
        // this goes through setSelected, the drawer row is highlighted as well.
        setSelected(sharedPreferences.getInt("menu_position", 0));
    }

    @Override
    public void registerMenuPressedListener(Handler handler) {
        menuPressedHandler = handler;
    }

    @Override
    public void de_registerMenuPressedListener() {
        menuPressedHandler = null;
    }

    @Override
    public void handleMenuState() {
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            changeMenuState(MaterialMenuDrawable.IconState.BURGER, true);
        } else {
            changeMenuState(MaterialMenuDrawable.IconState.ARROW, true);
        }
    }

    @Override
    public void fragmentStateChanged() {
        handleMenuState();
    }

    @Override
    public void fragmentBackPressed() {
        // Popping one fragment here changes the back stack count, which the icon logic in
        // handleMenuState reads.
        if (NavigationDrawerFragment.isDrawerOpen()) {
            close();
        } else if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            activity.getFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void setSelected(int position) {
        setSelected(position, null);
    }

    @Override
    public void setSelected(int position, Bundle bundle) {
        // The content is shown first, then the position is recorded, and then the drawer row is
        // highlighted.
        displayView(position, bundle);
        setNavigationPosition(position);
        drawerFragment.selectPosition(position);
    }

    /**
     * The demo flavour's "save demo" row: shows the share / save screen of the demo
     */
    @Override
    public void setShareSelected(int position) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Popping with null and INCLUSIVE empties the whole back stack before the share screen
        // replaces the container; commitAllowingStateLoss avoids an exception when state has
        // already been saved.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, new UAFragDemoShareSave()).commitAllowingStateLoss();
        drawerFragment.selectPosition(position);
    }

    @Override
    public void changeMenuState(MaterialMenuDrawable.IconState state, boolean animatePressed) {
        // animatePressed has no effect here, and the drawable switches at once.
        menuDrawable.setIconState(state);
    }

    @Override
    public Object getMenuState() {
        return menuDrawable.getIconState();
    }

    @Override
    public void toggle() {
        if (NavigationDrawerFragment.isDrawerOpen()) {
            close();
        } else {
            open();
        }
    }

    @Override
    public void close() {
        drawerFragment.closeDrawer();
    }

    @Override
    public void open() {
        drawerFragment.openDrawer();
    }

    @Override
    public void setTitle(String newTitle) {
        activity.setTitle(newTitle);
    }

    @Override
    public void hideMenuBar() {
        activity.getSupportActionBar().hide();
    }

    @Override
    public void showMenuBar() {
        activity.getSupportActionBar().show();
    }
}
