package com.obbetix.units.webshop;

import com.obbetix.logging.UALogger;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Manager takes care of the possible Options a webshop item may have
 * and the options a user has selected.
 */
public class ManagerItemOptions {

	/** Tag for logging */
	private static final String TAG = ManagerItemOptions.class.getName();
	
	/** Array of all the possible options an item can have. */
	private ArrayList<Option> options;
	
	/** The Option should be taken from the webshop JSON */
	protected final static String OPTIONS_TAG = "options";

	
	/**
	 * Constructor which will initiates the options array
	 */
	protected ManagerItemOptions(JSONArray optionsJson) {
		// Each option keeps its own JSONObject, so selection and stock are read from and written
		// back to that object.
		options = new ArrayList<Option>();
		
		for(int i = 0; i < optionsJson.length(); i++) {
			try {
				options.add(new Option(optionsJson.getJSONObject(i)));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
	}
	
    /**
     * 
     * @return All {@link Option}s which the user has selected.
     */
	public ArrayList<Option> getSelectedOptions() {
		ArrayList<Option>selectedOptions = new ArrayList<Option>();
		
		for(Option option : options) {
			if(option.isSelected()) {
				selectedOptions.add(option);
			}
		}
		
		return selectedOptions;
	}
	
    /**
     * Set all options selection to false
     */
	protected void clearAllOptions() {
		for(Option option : options) {
			option.setSelected(false);
		}
	}

	
	/**
	 * 
	 * @return All possible options this item can have.
	 */
	protected ArrayList<Option> getAllOptions() {
		// The live list is returned, not a copy, so callers share the same Option objects.
		return options;
	}
	
	
/**
 * 
 * Inner class {@code Option} contains all the pricing details which are part of 
 * a webshop item. The user can select these options before 
 * adding an item to the webshop kart and as they are selected the prices can
 * be adjusted to show the total price the user would have to pay.
 *
 *	WARNING - Ensure any methods which manipulate the JSONObject below do so using
 *	the tags specified below, and not hard coded Strings.
 *
 */
public class Option{

	/** All the JSON data captured during instantiation will be stored in this object */
	private JSONObject json;
	
    /** 
     * Matches the TAG that extracts the unique identifier from the Options JSONObject 
     */
    private final String UID_TAG = "uid";
	
    /** 
     * Matches the TAG that extracts the category from the Options JSONObject 
     */
	private final String CATEGORY_LABEL = "category";
	
    /** 
     * Matches the TAG that extracts the price adjusting factor from the Options JSONObject 
     */
	private final String PRICE_TAG = "price";
	
	/** 
     * Matches the TAG that extracts the label from the Options JSONObject 
     */
	private final String NAME_TAG = "name";
	
	/** 
     * Matches the TAG that extracts the boolean indicating weather the option has been 
     * selected from the Options JSONObject 
     */
	private final String SELECT_TAG = "selected";

    /**
     * Matches the TAG that extracts the stock value from the Options JSONObject
     */
    private final String STOCK_TAG = "stock";
	
	
	
	/**
	 * Constructor which initializes it's Options JSONObject 
	 * 
	 * @param json - JSON the corresponds to this objects Options JSONObject 
	 */
	private Option(JSONObject json) {
		this.json = json;
	}

	
	/**
	 * Rather than change the selected boolean in the {@link ManagerItemOptions} objects
	 * options ArrayList, this will change the selected boolean in the JSONObject stored
	 * in the ArrayList.  
	 * 
	 * @param select Boolean change weather the option has been selected or not.
	 */
	protected void setSelected(boolean select) {
		try {
			json.put(SELECT_TAG, select);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

    /**
     * 
     * @return A boolean indicating weather the user has selected an option or not
     */
	protected boolean isSelected() {
		boolean selected = false;
		
		try {
			// A missing or non-boolean "selected" value is logged and read as not selected.
			selected = json.getBoolean(SELECT_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		} 

		return selected;
	}
	
    
    /**
     * 
     * @return A String representation of the price adjust value for the total price 
     * of the item the option belongs to range -∞ < priceAdjust < +∞. 
     */
	protected String getPriceAdjust() {
		// Stays "0.00" when the price is missing or not numeric.
		String priceAdjust = "0.00";
		
		try {
			// Always two decimals, e.g. 2.5 gives "2.50" and -1 gives "-1.00"; the decimal
			// separator follows the default locale.
			priceAdjust = new DecimalFormat("0.00")
							.format(json.getDouble(PRICE_TAG));
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return priceAdjust;
	}

    
    /**
     * 
     * @return The unique identifier for this option, from the JSONObject.
     */
	public String getUid() {
		// Null, not an empty string, when the uid is missing; callers that compare uids must allow
		// for null.
		String uid = null;
		
		try {
			uid = json.getString(UID_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
				
		return uid;
	}

    /**
     * 
     * @return The quantity of this option which is in stock, or -1 when the stock
     * value is null.
     */
    public int getStock() {
        // With a missing key both reads throw before any assignment, so the result is 0.
        String stockJsonString = "";
        int stockJsonInteger = 0;

        try {
            // A JSON null reads as the string "null" here, while getInt below throws on it and
            // leaves 0; the check after the try turns that case into -1.
            stockJsonString = json.getString(STOCK_TAG);
            stockJsonInteger = json.getInt(STOCK_TAG);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        // Example: "stock": 5 gives 5, "stock": null gives -1, and no stock key gives 0.
        if (stockJsonString.equals("null")) {
            stockJsonInteger = -1;
        }

        return stockJsonInteger;
    }

    /**
     * Set the stock amount for this option.
     */
    public void setStock(int stock) {
        try {
            // Writes into the shared JSONObject, so every holder of this option sees the new
            // stock.
            json.put(STOCK_TAG, stock);
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }
    }

    
    /**
     * 
     * @return The category name of this option.
     */
	protected String getCategory() {
		String category = "";
		
		try {
			category = json.getString(CATEGORY_LABEL);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return category;
	}

	
	/**
	 * 
	 * @return The name of this option which is what the user will be able to read when
	 * viewing the cart.
	 */
	public String getName() {
		// Null when the name is missing; the cart joins names into text without checking for it.
		String name = null;
		
		try {
			name = json.getString(NAME_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return name;
	}
	
}

}
