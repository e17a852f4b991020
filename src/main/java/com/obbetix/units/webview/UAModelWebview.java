/*
 * Web unit model that reads the page URL and an optional style script from the unit's JSON
 * content. Both getters log any failure, such as a missing key, and return null. The fragment
 * treats a null script as nothing to inject.
 */
package com.obbetix.units.webview;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

public class UAModelWebview extends UnitItem {

    private static final String TAG = "WebviewModel.class";
    private static final String URL_TAG = "url";
    private static final String SCRIPT_TAG = "script";



    public UAModelWebview(Context context, String itemDescriptor) {
        super(context, itemDescriptor);
    }

    protected String getUrl() {
        String url = null;
        try {
            url = this.getJsonContentObject().getString(URL_TAG);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
        return url;
    }

    protected String getStyleScript() {
        String script = null;
        try {
            script = this.getJsonContentObject().getString(SCRIPT_TAG);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
        }
        return script;
    }

}
