package com.obbetix.units.webshop;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An class which is responsible for parsing the webshop catalog json
 * into various class objects used to display data in the webshop
 * unit/webshop category/webshop item screens.
 */
public class CatalogDataHandler {
	
	/** The TAG is a identification string for logging and is very useful in debugging */
	private static final String TAG = CatalogDataHandler.class.getName();
		
	/** The jsonArray contains all the elements which make up the Catalog. */
	private JSONArray jsonArray;
	
	/** The DATA_TAG matches the data tag from the json returned by the server */
	private static final String DATA_TAG = "data";

	/** The ELEMENTS_TAG matches the elements tag in the json returned by the server */
	protected static final String ELEMENTS_TAG = "elements";
	
	/** And finally the TYPE_TAG matches the type tag in the elements part of the json */
	protected static final String TYPE_TAG = "type";
	
	 /**
     * Constructor which assigns jsonArray to it's correct location in the catalog json.
     * 
     * @param catalogJson The catalog json read from the server.
     */
    protected CatalogDataHandler(JSONObject catalogJson) {
    	// A catalog without data.elements does not throw: it is logged and replaced by an empty
    	// array, so every later read sees an empty catalog.
    	try {
    		jsonArray = catalogJson
    			.getJSONObject(DATA_TAG)
    			.getJSONArray(ELEMENTS_TAG);
    	} catch (JSONException e) {
    		UALogger.logException(TAG, e);
    		jsonArray = new JSONArray();
    	}
    }
	
    
    /**
     * This will create a list of UAModelElement's which are all the categories at the top level
     * of the catalog data.
     * 
     * @return A list of UAModelElement's which will always have a type "category".
     */
	protected ArrayList<UAModelElement> getTopLevelElements() {
		
		// Only top-level entries of type "category" are kept, in server order; entries of any
		// other type are skipped.
		ArrayList<UAModelElement>elements = new ArrayList<UAModelElement>();
		
		for(int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject json = (JSONObject) jsonArray.get(i);
									
				// If an entry has no type key, get throws and only that entry is logged and
				// dropped; the loop carries on with the next one.
				if(json.get(TYPE_TAG).equals("category")) {				
					elements.add(new UAModelCategory(json));
				}
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}		
		}
		
		return elements;
	}
	
	
	/**
	 * This will generate a mapping of names (header text) to items
	 * 
	 * @param categories
	 * @return hashmap containing item names as keys to items
	 */
	protected static HashMap<String, UAModelWebshopItem> getItemsMapFromCategories(ArrayList<UAModelElement>categories) {
		HashMap<String, UAModelWebshopItem> result = new HashMap<String, UAModelWebshopItem>();
		makeItemMapHelper(result, categories);
		return result;
	}
	
	/**
	 * Always use getItemsMapFromCategories instead - this is a helper method
	 * 
	 * @param itemsMap
	 * @param elements
	 */
	private static void makeItemMapHelper(HashMap<String, UAModelWebshopItem> itemsMap, 
			ArrayList<UAModelElement> elements) {
		
		// Walks the tree depth-first through getNextRow. Items are keyed by name, so when two
		// items share a name the one visited last replaces the earlier one.
		for(UAModelElement element : elements) {
			if(element.isType("item")) {
				itemsMap.put(element.getName(), (UAModelWebshopItem)element);
			}else {
				// A category with no next row ends its branch here.
				if(element.getNextRow() != null) {
					makeItemMapHelper(itemsMap, element.getNextRow());
				}
				continue;
			}
		}
	}
	
}
