/*
 * Reads a unit's HTML markup from the "markup" string inside the "content" object of its JSON
 * data.
 */
package com.obbetix.units.markup;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

public class UAModelMarkup extends UnitItem {

    public static final String CONTENT = "content";
    private static final String TAG = "WebviewModel.class";
    private static final String MARKUP_DATA = "markup";

    public UAModelMarkup(Context context, String json) {
        super(context, json);
    }

    public String getMarkup() {
        String markup;
        try {
            markup = getJsonData().getJSONObject(CONTENT).getString(MARKUP_DATA);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            markup = "";
        }
        return markup;
    }

}
