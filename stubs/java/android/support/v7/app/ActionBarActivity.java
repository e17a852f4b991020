// Stand-in for AppCompat's ActionBarActivity: the support action bar is the platform ActionBar
// (callers use getElevation/setElevation/hide/show), a Toolbar becomes it through setActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
