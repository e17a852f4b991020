package com.obbetix.units.webshop;

import android.content.Context;

import com.obbetix.model.UnitItem;

/**
 * The webshop unit as the app data describes it.
 */
public class UAModelWebshop extends UnitItem {

    private static final String GEOFENCE_TAG = "geofence";

    public UAModelWebshop(Context context, String json) {
        super(context, json);
    }

    /** @return true when the shop is to be picked by the device's location as soon as it opens */
    public boolean getGeofence() {
        return getJsonContentObject() != null && getJsonContentObject().optBoolean(GEOFENCE_TAG);
    }
}
