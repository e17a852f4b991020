/*
 * Callbacks a drawer uses to report the chosen position, optionally with extra parameters.
 */
package com.obbetix.navigation;

import android.os.Bundle;

public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);

    void onNavigationDrawerItemSelected(int position, Bundle bundle);
}
