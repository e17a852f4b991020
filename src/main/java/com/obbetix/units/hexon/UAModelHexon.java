package com.obbetix.units.hexon;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hexon unit model: the URLs of the filter and car data requests and the filters to start with.
 */
public class UAModelHexon extends UnitItem {

    private static final String TAG = UAModelHexon.class.getName();
    private static final String FILTER_URL_TAG = "filter_url";
    private static final String CAR_DATA_URL_TAG = "car_data_url";
    private static final String FILTERS_TAG = "filters";

    public UAModelHexon(Context context, String itemDescriptor) {
        super(context, itemDescriptor);
    }

    protected ArrayList<UAModelHexonFilter> getFilters() {
        return parseFilters(getJsonContentObject());
    }

    protected String getFilterUrl() {
        return getJsonContentObject().optString(FILTER_URL_TAG, null);
    }

    protected String getCarDataUrl() {
        return getJsonContentObject().optString(CAR_DATA_URL_TAG, null);
    }

    /**
     * @param json the unit content or a filter / car data response
     * @return its filters, or null when it has none
     */
    protected static ArrayList<UAModelHexonFilter> parseFilters(JSONObject json) {
        ArrayList<UAModelHexonFilter> filters = null;
        try {
            JSONArray array = json.getJSONArray(FILTERS_TAG);
            filters = new ArrayList<UAModelHexonFilter>();
            for (int i = 0; i < array.length(); i++) {
                filters.add(new UAModelHexonFilter(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        return filters;
    }
}
