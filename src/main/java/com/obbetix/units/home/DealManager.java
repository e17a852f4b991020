/*
 * Keeps one shared manager that turns a JSON array of deals into UAModelDealItem objects. Deals
 * already bought are marked from a comma-joined UID list kept in private SharedPreferences. The
 * manager appends to that list whenever an item reports a purchase. parseDeals must run first,
 * since it is what attaches this manager as each item's listener; both methods write through the
 * editor set up by getInstance.
 */
package com.obbetix.units.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DealManager implements DealPurchaseListener {
    private static final String TAG				    = DealManager.class.getName();
    private static final String DEALS_ARRAY			= "deals_array";
    private static final String DONE_DEALS_ARRAY    = "done_deals";
    private static final String DEAL_PREFS_FILE		= "deals_preferences_file";

    private static DealManager dealManager;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences(DEAL_PREFS_FILE, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Each call rebinds preferences and editor to the given context, so the single instance always
     * writes through the latest caller's context.
     */
    public static DealManager getInstance(Context context) {
        if (dealManager == null)
            dealManager = new DealManager();

        dealManager.initPreferences(context);

        return dealManager;
    }

    public UAModelDealItem[] parseDeals(JSONArray jsonDealsArray) {
        List<String> doneDeals = new ArrayList<>();
        // With nothing stored, split yields one empty string, which no real UID matches.
        Collections.addAll(doneDeals, preferences.getString(DONE_DEALS_ARRAY, "").split(","));

        UAModelDealItem[] deals = new UAModelDealItem[jsonDealsArray.length()];

        for(int i = 0; i < jsonDealsArray.length(); i++) {
            try {
                deals[i] = new UAModelDealItem(jsonDealsArray.getJSONObject(i));
                // The listener is attached only after purchase(), so no notification made while
                // restoring a bought deal can reach purchased().
                if (doneDeals.contains(deals[i].getUid()))
                    deals[i].purchase();
                deals[i].setOnDealPurchaseListener(this);
            } catch (JSONException e) {
                // A malformed entry is logged and its slot is left null, so callers must handle
                // null items in the returned array.
                UALogger.logException(TAG, e);
            }
        }

        editor.putString(DEALS_ARRAY, jsonDealsArray.toString());
        editor.commit();

        return deals;
    }

    @Override
    public void purchased(UAModelDealItem deal) {
        // Appends with a leading comma: starting from empty, buying a7 then b2 stores ",a7" then
        // ",a7,b2", which parseDeals splits into "", "a7" and "b2".
        editor.putString(DONE_DEALS_ARRAY, preferences.getString(DONE_DEALS_ARRAY, "") + "," + deal.getUid());
        editor.commit();
    }
}
