/*
 * Holds a client card unit's JSON and hands out its colour scheme. The constructor parses the
 * source string and logs any JSONException. getColourScheme builds a ClientcardColourScheme from
 * the colorscheme sub-object, passing it on as a re-serialised string.
 */
package com.obbetix.units.clientcard;

import android.content.Context;

import com.obbetix.helpers.ServerLog;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UAModelClientcard extends UnitItem {

    private static final String CC_COLOURSCHEME = "colorscheme";
    public static final String CC_DEALS = "deals";
    public static final String CC_VOUCHERS = "vouchers";
    private static final String TAG = UAModelClientcard.class.getName();

    private Context context;
    /**
     * Parsed form of the source; it stays null if parsing failed.
     */
    private JSONObject json;

    public UAModelClientcard(Context context, String source) {
        super(context, source);

        this.context = context;
        try {
            this.json     =   new JSONObject(source);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    /**
     * When the key is missing or not an object, this logs to the server and locally, then returns
     * null.
     */
    protected ClientcardColourScheme getColourScheme() {
        ClientcardColourScheme scheme = null;
        try {
            scheme =    new ClientcardColourScheme(json.getJSONObject(CC_COLOURSCHEME).toString());
        } catch (JSONException e) {
            ServerLog.send(context, TAG, "getColourScheme()", "JSONException prevented the clientcard colourscheme object from being returned", "error");
            UALogger.logException(TAG, e);
        }
        return scheme;
    }

}
