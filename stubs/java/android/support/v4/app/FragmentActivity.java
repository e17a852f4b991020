// Stand-in for the support library's FragmentActivity: the platform Activity (the app uses
// android.app fragments through getFragmentManager()).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
