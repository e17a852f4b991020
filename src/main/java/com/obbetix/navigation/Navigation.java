/*
 * Base navigation controller that turns a drawer position into a unit screen and logs how long
 * each unit stays on screen. The constructor caches preferences, the UAModel singleton's
 * sub-models and the drawer's static item list. displayView resolves the item's type to a fragment
 * class by reflection, empties the back stack, logs the previous unit's viewing span to
 * UAStatistics and replaces the container contents. unitUid, prevUnitUid and unitStart form shared
 * timing state, also read by activityPausedResume. Most menu and UI methods are empty in this
 * class.
 */
package com.obbetix.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.obbetix.MaterialMenu.MaterialMenuDrawable;
import com.obbetix.custom.UAProgressDialog;
import com.obbetix.logging.UALogger;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.ResourcesModel;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UAModel;
import com.obbetix.model.UnitItem;
import com.obbetix.model.UnitModelManager;
import com.obbetix.motoport.R;
import com.obbetix.statistics.UAStatistics;
import com.obbetix.units.Unit;
import com.obbetix.units.capture.UAModelCapture;
import com.obbetix.units.list.UAListContent;
import com.obbetix.units.list.UAModelList;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class Navigation  {

    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    private static final String TAG = Navigation.class.getName();

    protected Context context;
    protected UAModel uaModel;
    protected UnitModelManager unitModelManager;
    protected ResourcesModel resourcesModel;
    protected ColorSchemeModel colorSchemeModel;
    protected UALanguage language;
    protected ArrayList<UnitItem> unitItems;
    /**
     * Editor created once in the constructor and reused by setNavigationPosition for every
     * position write.
     */
    protected SharedPreferences.Editor preferenceEditor;
    private ProgressDialog pDialog;
    private UAProgressDialog unitloader;
    private static final String CAMERATAG = "Camera";
    private static final String MAPTAG = "Map";

    /**
     * Uid of the unit on screen; cleared when fragment creation fails or the position has no item.
     */
    String unitUid = "";
    /**
     * Uid of the unit whose viewing span is still open and will be logged next.
     */
    String prevUnitUid = "";
    /**
     * Start in epoch milliseconds of the open viewing span; -1 until the first unit is shown.
     */
    private long unitStart = -1;

    /**
     * Constructor
     *
     * @param context
     */
    public Navigation(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferenceEditor = sharedPreferences.edit();
        this.uaModel = UAModel.getInstance(context);
        this.unitModelManager = uaModel.getUnitModelManager();
        this.resourcesModel = uaModel.getResourcesModel();
        this.colorSchemeModel = uaModel.getColorSchemeModel();
        this.language = uaModel.getLanguage();

        // Takes the list NavigationDrawerFragment holds statically at construction time;
        // displayView indexes it by drawer position.
        this.unitItems = NavigationDrawerFragment.unitItems;

        setUnitLoader();
    }


    public void registerMenuPressedListener(Handler handler) {

    }

    public void de_registerMenuPressedListener() {

    }


    private void setUnitLoader() {
        this.unitloader = UAProgressDialog.init(context, null);
    }

    public void showUnitLoader() {
        if (unitloader != null) {
            // Keeps the dialog returned by show so hideUnitLoader can dismiss it; hiding before
            // any show does nothing.
            pDialog = unitloader.show();
        }
    }

    public void hideUnitLoader() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * handle current state of menu
     */
    public void handleMenuState() {
    }

    /**
     * Fragment state changed
     */
    public void fragmentStateChanged() {
    }

    /**
     * Fragment back button pressed
     */
    public void fragmentBackPressed() {
    }

    public void setSelected(int position) {
    }

    /**
     * Set selected item
     *
     * @param position item selected
     * @param bundle   bundle of params
     */
    public void setSelected(int position, Bundle bundle) {
    }

    /**
     * Change menu icon state
     *
     * @param state
     * @param animatePressed
     */
    public void changeMenuState(MaterialMenuDrawable.IconState state, boolean animatePressed) {
    }

    /**
     * Get menu state
     */
    public Object getMenuState() {
        return null;
    }


    /**
     * Handles transitioning between fragments
     *
     * @param position item selected
     * @param bundle   bundle of params
     */
    protected void displayView(int position, @Nullable Bundle bundle) {
        UALogger.log(TAG, "displayView(int position, @Nullable Bundle bundle) called!");
        Fragment fragment = null;
        // Remembers the outgoing unit before unitUid is overwritten, so its span can be logged
        // further down.
        prevUnitUid = unitUid;

        if (bundle == null) {
            UALogger.log(TAG, "bundle IS null!");
            // A fresh bundle lets the unit model be attached even when the caller passes none.
            bundle = new Bundle();
        }

        // look up the module name of the selected unit
        int unitsSize = unitModelManager.getOrderedUnitsArray().size();
        // Positions greater than the item count fall back to the first item.
        if (position > unitItems.size()) {
            position = 0;
        }
        // Only positions below the manager's ordered-unit count build a fragment; otherwise no
        // fragment is made, but the back stack is still emptied and logging still runs.
        if (position < unitsSize) {
            UnitItem itemModel = unitItems.get(position);
            String moduleName = itemModel.getType();
            UALogger.log(TAG, "module name: " + moduleName, UALogger.INFO);
            // Capitalises the first letter of the type, so type "list" gives "UAFragList".
            String fileName = "UAFrag" + moduleName.substring(0, 1).toUpperCase() + moduleName.substring(1);

            // May append "Map" or "Camera", so type "list" in map mode loads UAFragListMap.
            fileName = checkRequirements(itemModel, fileName);
            String packageName = context.getClass().getPackage().getName();
            // Swaps the last segment of the context class's package for "units"; for a package
            // a.b.c the class searched is a.b.units.<type>.<fileName>.
            packageName = packageName.substring(0, packageName.lastIndexOf(".")) + ".units";

            if (position < unitItems.size()) {
                try {
                    unitUid = unitItems.get(position).getUid();
                    Constructor<?> ctor;
                    // The class must exist under that name, have a public no-argument constructor
                    // and be a Unit; any failure lands in the catch below.
                    Class<?> fragmentClass = Class.forName(packageName + "." + moduleName + "." + fileName);

                    ctor = fragmentClass.getConstructor();
                    fragment = (Unit) ctor.newInstance();

                    bundle.putParcelable("unit_model", unitItems.get(position));
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    // Clearing unitUid makes this navigation skip statistics logging.
                    unitUid = "";
                    UALogger.logException(TAG, e);
                }
            } else {
                unitUid = "";
            }
        }

        // Empty back stack
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            fragmentManager.popBackStackImmediate();
        }

        // log navigation item
        if (!unitUid.isEmpty()) {
            // Either starts the first span or closes the previous one: showing A at t=100 with
            // nothing open sets unitStart=100; showing B at t=500 logs (A,100,500) and restarts
            // the span at 500.
            if (!prevUnitUid.isEmpty() || unitStart != -1) {
                long time = System.currentTimeMillis();
                UAStatistics.getInstance(context).addUnitLog(prevUnitUid, unitStart, time);
                UALogger.log(TAG, "addUnitLog(" + prevUnitUid + ", " + unitStart + ", " + time + ")");
                unitStart = time;
            } else {
                prevUnitUid = unitUid;
                unitStart = System.currentTimeMillis();
            }
            // The newly shown unit now owns the open span.
            prevUnitUid = unitUid;
        }

        // Replace existing fragment
        if (fragment == null) {
            // With no fragment the container keeps its current content, though the back stack has
            // already been emptied.
            return;
        }
        fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Chooses a fragment variant: list items in "map" mode get the Map suffix, capture items
     * without a message get the Camera suffix; other names are returned unchanged.
     */
    private String checkRequirements(UnitItem itemModel, String fileName) {
        if (fileName.equals("UAFragList")) {
            // The cast assumes an item whose type is "list" is a UAModelList; likewise capture
            // items below must be UAModelCapture.
            UAModelList lModel = (UAModelList) itemModel;
            UAListContent listContent = lModel.getListContent();
            if (listContent.getMode().equals("map")) {
                fileName += MAPTAG;
            }
        } else if (fileName.equals("UAFragCapture")) {
            UAModelCapture cModel = (UAModelCapture) itemModel;
            if (!cModel.hasMessage()) {
                fileName += CAMERATAG;
            }
        }
        return fileName;
    }

    public void toggle() {
    }

    public void close() {
    }

    public void open() {
    }

    /**
     * Removes the stored "menu_position" so no saved drawer position remains.
     */
    public static void clearSavedNavigationData(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("menu_position");
        editor.apply();
    }

    protected void setNavigationPosition(int position) {
        sharedPreferences.edit();
        // Stores the drawer position under "menu_position" in default shared preferences.
        preferenceEditor.putInt("menu_position", position);
        preferenceEditor.apply();
    }

    public void setTitle(final String newTitle) {
    }

    public void setShareSelected(int position) {
    }


    public void hideMenuBar() {

    }

    public void showMenuBar() {

    }

    /**
     * Closes the open span at pauseTime and restarts it at the current time; does nothing until a
     * span with a known unit exists.
     */
    public void activityPausedResume(long pauseTime) {
        UALogger.log(TAG, "activityPausedResume(long pauseTime)");
        if (unitStart != -1 && !prevUnitUid.isEmpty()) {
            UAStatistics.getInstance(context).addUnitLog(prevUnitUid, unitStart, pauseTime);

            UALogger.log(TAG, "addUnitLog(" + prevUnitUid + ", " + unitStart + ", " + pauseTime + ")");

            prevUnitUid = unitUid;
            unitStart = System.currentTimeMillis();
        }
    }

}
