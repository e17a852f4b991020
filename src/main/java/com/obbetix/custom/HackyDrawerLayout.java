/*
 * DrawerLayout subclass that adds no behaviour of its own; it forwards both constructors so the
 * type can be inflated from layout XML and passed around under its own name.
 */
package com.obbetix.custom;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The activity's drawer layout (drawer_template), handed out by NavigationDrawerFragment.getDrawerLayout().
 */
public class HackyDrawerLayout extends DrawerLayout {

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
