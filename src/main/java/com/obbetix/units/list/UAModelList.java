package com.obbetix.units.list;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UnitItem;
import com.obbetix.units.InternalStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelList extends UnitItem implements Serializable {

    private static final String TAG = "" + UAModelList.class.getName();

    // tag names for list data in json response
    private static final String CONTENT_TAG = "content";
    private static final String CONTENT_ITEMS = "items";
    private static final String CONTENT_MAP = "map";
    private static final String CONTENT_MODE = "mode";
    public static final String CONTENT_MODE_MAP = "map";
    private static final String CONTENT_ROUNDED = "rounded";

    private static final String ITEM_IMAGES = "images";
    private static final String ITEM_IMAGE_THUMB = "thumb";
    private static final String ITEM_IMAGE_SOURCE = "source";
    private static final String ITEM_LOCATION = "location";
    private static final String ITEM_LOCATION_LONGITUDE = "longitude";
    private static final String ITEM_LOCATION_LATITUDE = "latitude";
    private static final String ITEM_TITLE = "title";
    private static final String ITEM_SUBTITLE = "subtitle";
    private static final String ITEM_DETAILS = "details";
    private static final String ITEM_DETAIL_VALUE = "value";
    private static final String ITEM_DETAIL_LABEL = "label";
    private static final String ITEM_DETAIL_ROLE = "role";
    private static final String ITEM_DETAIL_ACTION = "action";
    private static final String ITEM_DETAIL_VISIBLE = "visible";

    private JSONObject json;
    private UAListContent listContent;
    private LinkedList<UAListItem> listItems;

    public UAModelList(Context context, String json) {
        super(context, json);
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
            this.json = new JSONObject();
        }
    }

    /**
     * @return the items from current list JsonObject
     */
    private LinkedList<UAListItem> getItems() {
        JSONObject jsonContent = null;
        try {
            jsonContent = json.getJSONObject(CONTENT_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
        if (jsonContent == null) return null;

        LinkedList<UAListItem> listItems = new LinkedList<>();
        try {
            if (jsonObjectHasData(jsonContent, CONTENT_ITEMS, true)) {
                JSONArray jsonItems = jsonContent.getJSONArray(CONTENT_ITEMS);
                TreeMap<String, UAListItem> items = new TreeMap<>();
                int itemCount = jsonItems.length();
                for (int i = 0; i < itemCount; i++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(i);
                    // images
                    ArrayList<UAImagePair> arrImages = new ArrayList<>();
                    if (jsonObjectHasData(jsonItem, ITEM_IMAGES, true)) {
                        JSONArray itemImages = jsonItem.getJSONArray(ITEM_IMAGES);
                        int itemImagesLength = itemImages.length();
                        for (int j = 0; j < itemImagesLength; j++) {
                            JSONObject imageObj = itemImages.optJSONObject(j);
                            arrImages.add(new UAImagePair(imageObj.getString(ITEM_IMAGE_THUMB), imageObj.getString(ITEM_IMAGE_SOURCE)));
                        }
                    }
                    // details
                    ArrayList<UAListItemDetail> arrDetails = new ArrayList<>();
                    if (jsonObjectHasData(jsonItem, ITEM_DETAILS, true)) {
                        JSONArray jsonDetails = jsonItem.getJSONArray(ITEM_DETAILS);
                        int itemDetailsLength = jsonDetails.length();
                        for (int j = 0; j < itemDetailsLength; j++) {
                            JSONObject jsonDetail = jsonDetails.getJSONObject(j);
                            if (jsonPropertyIsValid(jsonDetail, ITEM_DETAIL_VALUE))
                                arrDetails.add(new UAListItemDetail(jsonDetail.getString(ITEM_DETAIL_LABEL), jsonDetail.getString(ITEM_DETAIL_VALUE), jsonDetail.getString(ITEM_DETAIL_ROLE), jsonDetail.getBoolean(ITEM_DETAIL_ACTION), jsonDetail.getBoolean(ITEM_DETAIL_VISIBLE)));
                        }
                    }
                    // location
                    Double longitude = 0.0, latitude = 0.0;
                    if (jsonObjectHasData(jsonItem, ITEM_LOCATION, false)) {
                        JSONObject location = jsonItem.getJSONObject(ITEM_LOCATION);
                        if (jsonPropertyIsValid(location, ITEM_LOCATION_LONGITUDE))
                            longitude = location.getDouble(ITEM_LOCATION_LONGITUDE);
                        if (jsonPropertyIsValid(location, ITEM_LOCATION_LATITUDE))
                            latitude = location.getDouble(ITEM_LOCATION_LATITUDE);
                    }
                    items.put(jsonItem.getString(ITEM_TITLE) + '\u0000' + String.format(Locale.ROOT, "%010d", i), new UAListItem(jsonItem.getString(ITEM_TITLE), jsonItem.getString(ITEM_SUBTITLE), latitude, longitude, arrImages, arrDetails));
                }
                Iterator it = items.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry currItem = (Map.Entry) it.next();
                    listItems.add((UAListItem) currItem.getValue());
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
            return null;
        }
        return listItems;
    }

    public LinkedList<UAListItem> getListItems() {
        if (listItems != null) {
            return listItems;
        } else {
            listItems = (LinkedList<UAListItem>) InternalStorage.readObject(context, getUid());
            return listItems != null ? listItems : new LinkedList<UAListItem>();
        }
    }

    @Nullable
    public LinkedList<UAListItem> getGroupItemsFromPosition(int position) {
        Set<String> groupSets = getPartionHeaders();
        if (listItems == null) getListItems();
        LinkedList<UAListItem> partitions = new LinkedList<>();
        int i = 0;
        for (String set : groupSets) {
            if (i == position) {
                if (listItems != null) {
                    for (UAListItem currItem : listItems) {
                        String charString = "" + currItem.getTitle().toUpperCase().charAt(0);
                        if (charString.equals(set)) {
                            partitions.add(currItem);
                        }
                    }
                }
                return partitions;
            } else {
                i++;
            }
        }
        return null;
    }

    public int getGroupHeaderCount() {
        return getPartionHeaders().size();
    }

    public Set<String> getPartionHeaders() {
        Set<String> groupSet = new TreeSet<>();
        if (listItems == null) getListItems();
        if (listItems != null) {
            for (UAListItem item : listItems) {
                groupSet.add("" + item.getTitle().toUpperCase().charAt(0));
            }
        }
        return groupSet;
    }

    @Nullable
    public LinkedList<UAListItem> getItemsFromQuery(String query) {
        String lowerQuery = query.toLowerCase();
        if (listItems == null) getListItems();
        LinkedList<UAListItem> queryResults = new LinkedList<>();
        if (listItems != null && listItems.size() > 0) {
            for (UAListItem model : listItems) {
                String title = model.getTitle();
                if (title != null && title.toLowerCase().contains(lowerQuery)) {
                    queryResults.add(model);
                    continue;
                }
                String subtitle = model.getSubtitle();
                if (subtitle != null && subtitle.toLowerCase().contains(lowerQuery)) {
                    queryResults.add(model);
                    continue;
                }
                ArrayList<UAListItemDetail> details = model.getDetailList();
                for (UAListItemDetail currDetail : details) {
                    // hidden details are not searched
                    if (currDetail.isVisible() && currDetail.getValue().toLowerCase().contains(lowerQuery)) {
                        queryResults.add(model);
                        break;
                    }
                }
            }
        } else {
            queryResults = null;
        }
        return queryResults;
    }

    @Nullable
    public UAListContent getListContent() {
        if (listContent == null) {
            try {
                if (jsonObjectHasData(json, CONTENT_TAG, false)) {
                    JSONObject jsonContent = json.getJSONObject(CONTENT_TAG);
                    boolean mapEnabled = jsonContent.has(CONTENT_MAP) ? jsonContent.getBoolean(CONTENT_MAP) : false;
                    String viewMode = jsonContent.has(CONTENT_MODE) && !(jsonContent.getString(CONTENT_MODE) == null) && !jsonContent.getString(CONTENT_MODE).isEmpty() ? jsonContent.getString(CONTENT_MODE) : "list".toLowerCase();
                    boolean rounded = jsonContent.has(CONTENT_ROUNDED) ? jsonContent.getBoolean(CONTENT_ROUNDED) : false;
                    listContent = new UAListContent(mapEnabled, viewMode, rounded);
                } else {
                    return null;
                }
            } catch (JSONException e) {
                UALogger.logException(TAG, e);
                return null;
            }
        }
        return listContent;
    }

    public void setList() {
        if (json != null && json.length() > 0) {
            listItems = null;
            initDataList();
            LinkedList<UAListItem> items = getItems();
            if (items != null && items.size() > 0) {
                listItems.addAll(items);
            }
            InternalStorage.writeObject(context, getUid(), listItems);
        } else {
            UALogger.log(TAG + " @ setList", "No list unit data", UALogger.INFO);
        }
    }

    private void initDataList() {
        if (listItems == null) listItems = new LinkedList<>();
    }

}
