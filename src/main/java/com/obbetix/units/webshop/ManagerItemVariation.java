package com.obbetix.units.webshop;

import com.obbetix.logging.UALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ItemVariationManager Class is responsible for mapping an item
 * to available variations the user can select before adding it to 
 * their webshop cart.
 */
public class ManagerItemVariation {

	/** Tag for logging */
	private static final String TAG = ManagerItemVariation.class.getName();
	
	/** A list of all the possible variations this item has */
	private ArrayList<Variation> allVariations;
	
	/** The selected {@link Variation} selected by the user */
	private Variation selection;
	
	/** Matches the JSON tag searching for the variations array is held */
	protected static final String VARIATIONS_TAG = "variations";
	
	
	/**
	 * Wraps every JSONObject of the passed in array in a {@link Variation}
	 * and keeps the list sorted by price.
	 * 
	 * @param allVariationsJSON The JSON array of all variations of the item
	 */
	protected ManagerItemVariation(JSONArray allVariationsJSON) {
		//make new array for map to add JSONVariations
		this.allVariations = new ArrayList<Variation>();
		
	
		// A bad entry ends the loop. The variations read before it are kept, and the ones after it
		// are dropped.
		try {
			//loop adding JSONObjects as UAItemVariation to all variations list
			for(int i = 0; i < allVariationsJSON.length(); i++ ) {
				// The list is re-sorted after every add, so it is in ascending price order
				// whenever the loop stops.
				allVariations.add(new Variation(allVariationsJSON.getJSONObject(i)));
				
				//sort ascending
				sortVariationsPriceAsc();
			}
		} catch (JSONException e) {
			// Index 0 is assumed to exist throughout this class, so an item needs at least one
			// variation.
			UALogger.logException(TAG, e);
		}
	}
	
	
	/**
	 * Sort ascending all variations associated with this item based on their 
	 * price values.  Cheapest first, most expensive last.
	 */
	private void sortVariationsPriceAsc() {
		//work on the list itself, it is replaced by the sorted one afterwards
		ArrayList<Variation> tempAll = allVariations;
		
		//list to hold the sorted result
		ArrayList<Variation> sortedVariations = new ArrayList<Variation>();
		
		// tempAll is the same list as allVariations, so it shrinks to one element here before
		// being replaced. The comparison is strict, so equal prices keep their earlier order.
		while(tempAll.size() > 1) {
			int lowestIndex = 0;
			
			for(int i = 0; i < tempAll.size()-1; i++) {
				if(tempAll.get(i+1).getPrice() < tempAll.get(lowestIndex).getPrice()) {
					lowestIndex = i+1;
				}
			}
			
			//we have the lowest priced variation at the lowest index, now
			sortedVariations.add(tempAll.get(lowestIndex));
			tempAll.remove(lowestIndex);			
		}
		
		//add last remaining item as largest
		sortedVariations.add(tempAll.get(0));
		// A variation without a price counts as 0 and therefore sorts first.
		allVariations = sortedVariations;
	}
	
	
	/**
	 * Searches for and creates the correct string arrays of all 
	 * possible variations and their values, and maps them 
	 * respectively.
	 * 
	 *  eg.
	 * 		Colour 
	 *			Red,Green,Blue
	 *		Size 
	 * 			Large,Medium,Small
	 *  
	 * The key here is "Colour", then "Size" and their respecting values
	 * for the two keys.
	 * 
	 * @return HashMap containing a key value of all variation lables and their values respectively,
	 * or null if no label has more than one value
	 */
	protected HashMap<String, ArrayList<String>> getUpdatedValuesMap() {
			
	    // Each label's values are limited to variations that match the defaults chosen for the
	    // labels before it. Example with the list (Red,S), (Red,M), (Blue,L): Colour gives [Red,
	    // Blue], the default becomes Red, and Size then gives [S, M].
	    HashMap<String, ArrayList<String>> attrValuesMap = new HashMap<String, ArrayList<String>>();
	    
	    //this is to hold the selections we decide before the selection array
	   	HashMap<String, String> defaultSelections = new HashMap<String, String>();
		
	    //will need to go through each variation and add all
	    //the values to respecting label (key)
	    ArrayList<String> labels = getAllVariationLabels();
	    		
	
	    // Labels come from the first variation, in its attribute order, and that order decides how
	    // the choices narrow down.
	    for(int i = 0; i < labels.size(); i++) {
	    	String currentLabel = labels.get(i);
	    	
	    	//loop all possible variations and collect their value for the current label
	    	for(int p = 0; p < allVariations.size(); p++) {
	    		
	    		// Every variation is cleared here, so afterwards only the first, cheapest one ends
	    		// up selected.
	    		Variation v = allVariations.get(p);
	    			
	    		//reset selection to false
	    		v.setSelected(false);
    		
	    		//does it match our current selections?
	    		if(v.matchesSelection(defaultSelections)) {
	     			//map respecting values to label
		    		if(!attrValuesMap.containsKey(currentLabel)) {
			    		attrValuesMap.put(currentLabel, new ArrayList<String>());
			    	}
	    			
	    			//map label and value to hashmap
		    		String valueForLabel = v.getValueForLabel(currentLabel);
		    		
		    		if(!attrValuesMap.get(currentLabel).contains(valueForLabel)) {
		    			attrValuesMap.get(currentLabel).add(valueForLabel);
		    		}
	    		}
	    	}	
	    	
	    	//add first option of each label as default selection
	    	defaultSelections.put(currentLabel, allVariations.get(0).getValueForLabel(currentLabel));
	    }
	    
	    //set selection to first
	    selection = allVariations.get(0);
	    //set selection to sleceted
	    selection.setSelected(true);
	    
	    
	    //check no option has just one possibility here so checking for 
	    //more than one ensures there is a choice being made
	    boolean varPresent = false; 
	    Iterator<String> varit = attrValuesMap.keySet().iterator();
	    while (varit.hasNext()) {
	    	String key = varit.next();
	    	//is there more than one value?
	    	if (attrValuesMap.get(key).size() > 1)
	    		varPresent = true;
	    }
	    
	    // When no label offers a real choice, null is returned instead of the map, even though the
	    // first variation has already been selected.
	    if (!varPresent)
	    	attrValuesMap = null;    
	    
	    return attrValuesMap; 
	}
	
	
	/**
	 * This will update our variations arraylist and return what 
	 * the drop downs will look like for a range of other possible	 
	 * options the user can select based on what they have already
	 * selected.  If they have selected a car company brand of mustang,
	 * it will alter the avaiable models to select (Mustang needs to be at
	 * the top).
	 * 
	 * @param variationSelectionList Users current selection(s)
	 * @return HashMap of the displaying values of all selected options.
	 */
	protected HashMap<String, ArrayList<String>> getUpdatedValuesMap(HashMap<String, String> variationSelectionList) {
		//if no variation is selected and user clicks through drop downs 
		//add to previous made variation select map to control
		//what the user actually selects
		HashMap<String, String> optionSelections = new HashMap<String, String>();
			
		//how many option attributes do we need to control?
		ArrayList<String> allLabels = getAllVariationLabels();
				 
		//to hold all the new values to up date the drop down lists
		HashMap<String, ArrayList<String>> newValuesMap = new HashMap<String, ArrayList<String>>();
		
		////loop through all labels and build up the options which match all selections
		//up to that point in the users selections
		for(int i = 0; i < allLabels.size(); i++) {
			//get the current label being done
			String testedLabel = allLabels.get(i);		
			
			//check all possible variations
			for(Variation v : allVariations) {
				// optionSelections holds only the user's values for earlier labels, so each
				// label's list is narrowed by the choices made before it.
				if(v.matchesSelection(optionSelections)) {
					//option is possible so add to new selection map to display
					//if this is the first time we see this label add it!
					if(!newValuesMap.containsKey(testedLabel)) {
						newValuesMap.put(testedLabel, new ArrayList<String>());
					}
					
					//get the value for the label in the current option 
					//to be added to the newValuesMap for this label
					String valueForLabel = v.getValueForLabel(testedLabel);
					
					//check value isn't already added to map
					if(!newValuesMap.get(testedLabel).contains(valueForLabel)) {
						//and finally add to hash map values
						newValuesMap.get(testedLabel).add(valueForLabel);
					}
				}	
			}
			
			//now, all possible option values for the current label have been established
			//just need to set the currently selected option to that which the user has selected
				//loop till correct one selected
			int p = 0;
			// Picks the first variation, in price order, that matches the whole user selection. If
			// none matches, the previous selection stays. selection must already be set, for
			// example by getUpdatedValuesMap().
			while(p != -1 && p < allVariations.size()) {
				if(allVariations.get(p).matchesSelection(variationSelectionList)) {
					//reset other options selection to false
					selection.setSelected(false);
					
					//select current variation being checked as the selected item
					selection = allVariations.get(p);
					
					//set selected to true 
					selection.setSelected(true);

					//set break condition to true
					p = -1;
					continue;
				}
				p++;
			}
				
			//previous options have been added to the variation selection list
			//so when checking for rest next iteration, all variation selections 
			//will be taken into account.  The last one added will always be the 
			//current option. If it is the last one though, there isn't a need 
			//to add it (continue will do anyway)
			if(i < variationSelectionList.size())
				optionSelections.put(testedLabel, variationSelectionList.get(testedLabel));
		}
		
		//set selected value to top of of all value spinners
		for(String l : allLabels) {
			// Moves the selected variation's value to the front of each list. remove drops only
			// the first equal entry, and a value that was not in the list is just prepended.
			String selectionForLabel = selection.getValueForLabel(l);
			
			//remove 
			newValuesMap.get(l).remove(selectionForLabel);;	
			
			//re-add item will display at front of spinner
			newValuesMap.get(l).add(0, selectionForLabel);;
		}
		
		return newValuesMap;
	}
	
	
	/**
	 * Sets every variation of this item to not selected.
	 */
	protected void clearAllVariations() {
		//loop through all variations in use for item
		for(Variation v : allVariations) {
			//set selected to false
			selection = v;
			// After the loop selection points at the last variation, now unselected, not at null.
			selection.setSelected(false);
		}
	}
	
	
	/**
	 * Returns the selected variation. If none has been set yet, the first
	 * variation marked as selected is used, otherwise the first variation.
	 */
	public Variation getSelectedVariation() {
		//check if we have selected something
		if(selection == null) {
			//no selection Variation has been set here, now
			//find selected
			for(Variation v : allVariations) {
				// Only reached while selection is null; the first variation already flagged in its
				// JSON is adopted.
				if(v.isSelected()) {
					selection = v;
					selection.setSelected(true);
					return selection;
				}
			}
			
			//if still none selected, default is the
			//first Variation
			return allVariations.get(0);
		}
		
		return selection;
	}
	
	/**
	 * Finds all variations which the user has selected and returns them.
     * Will be used when creating and outputting the webshop cart.
	 * @return List of variation objects for all the variations which were 
	 * selected by the user.
	 */
	public ArrayList<Variation> getSelectedVariations() {
		ArrayList<Variation> selected = new ArrayList<Variation>();
		
		//collect every selected variation
		for(Variation v : allVariations) {
			if(v.isSelected()) {
				selected.add(v);
			}
		}
				
		return selected;
	}
	
	/**
	 * Returns a list of every attribute type associated with all the possible 
	 * variations of an item.
	 * @return List of all attribute types for an item.
	 */
	protected ArrayList<String> getAllVariationLabels() {
		// All variations are assumed to have the same labels as the first one.
		return allVariations.get(0).getLabels();
	}
	
	
/**
 * 
 * Inner class {@code Variation} 
 * 
 *
 *	WARNING - Ensure any methods which manipulate the JSONObject below do so using
 *	the tags specified below, and not hard coded Strings.
 *
 */
public class Variation{

	/** All the JSON data recieved in this obj's constructor will be stored in this object */
	private JSONObject json;
	
    /** 
     * Matches the TAG that extracts the unique identifier from the Options JSONObject 
     */
    private static final String UID_TAG = "uid";
	
	/** 
     * Matches the TAG that extracts the the label of the attribute(colour,size,model etc.)
     * from the Options JSONObject 
     */
	private static final String LABEL_TAG = "label";
	
    /** 
     * Matches the TAG that extracts the price adjusting factor from the Options JSONObject 
     */
	private static final String PRICE_TAG = "price";
	
	/** 
     * Matches the TAG that extracts the value of an attribute from the Options JSONObject 
     */
	private static final String VALUE_TAG = "value";
	
	/** 
     * Matches the TAG that extracts the boolean indicating weather the option has been 
     * selected from the Options JSONObject 
     */
	private static final String SELECTED_TAG = "selected";
		
    /** 
     * Matches the TAG that extracts the stock level of this option 
     * from the Options JSONObject 
     */
	private static final String STOCK_TAG = "stock";
	
    /** 
     * Matches the TAG that extracts the shipping time of this option 
     * from the Options JSONObject 
     */
	private static final String SHIPPING_TIME_TAG = "shipping_time";
	
	/** This is to check where the selected attributes are stored */
	private static final String ATTRIBUTES_TAG = "attributes";
	

	/**
	 * Constructor which initializes it's Options JSONObject 
	 * 
	 * @param json - JSON the corresponds to this objects Options JSONObject 
	 */
	private Variation(JSONObject json) {
		this.json = json;
	}

	
	
	@Override
	public String toString() {
		return json.toString();
	}

	
	/**
	 * 	This will return all the labels for this {@link Variation}
	 * 
	 * @return All columns found in this {@code Variation}
	 */
	public ArrayList<String> getLabels() {			
		ArrayList<String> labels = new ArrayList<String>();
		
		try {
			//the value list remains the same, but the attr array containing
			//the selected values are embedded within each value set
			JSONArray varArray = json.getJSONArray(ATTRIBUTES_TAG);
		
			//loop variation values as json objects
			for(int i = 0; i < varArray.length(); i++) {
				// A bad attribute ends the loop, and the labels read before it are still returned.
				labels.add(varArray.getJSONObject(i).getString(LABEL_TAG));
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return labels;
	}
	
	
	/**
	 * 	This will return the value for the passed in label.
	 * 	For example; String getValueForLabel("Colour") would return "Red".
	 * 
	 * 	@param columnLabel - the label of the column which we need the value of
	 *  @return The value for the passed in column label
	 */
	public String getValueForLabel(String columnLabel) {
		try {
			JSONArray varArray = json.getJSONArray(ATTRIBUTES_TAG);
			
			for(int i = 0; i < varArray.length(); i++) {
				JSONObject att = varArray.getJSONObject(i);
				
				if(att.getString(LABEL_TAG).equals(columnLabel)) {
					// Returns the first attribute whose label matches exactly, including case.
					return att.getString(VALUE_TAG);
				}
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		// An empty string means this variation has no such label, so it can never match a
		// non-empty selection.
		return "";
	}
	
	
	/**
	 * This will check if a certain variation will match 
	 * users possible selections and return true.
	 * 
	 * @param otherSelections - list of attributes and their values 
	 * 							the user would like to select
	 * @return Weather variation matches user selection selections
	 */
	private boolean matchesSelection(HashMap<String, String> otherSelections) {
		
		// An empty map matches every variation. A label mapped to null never matches, because the
		// value read is never null.
		Iterator<String> it = otherSelections.keySet().iterator();
		
		while(it.hasNext()) {			
			String label = it.next();
			
			if(!getValueForLabel(label).equals(otherSelections.get(label))) {
				return false;
			}
		}
		
		//lables and values match
		return true;
	}
	
	/**
	 * Rather than change the selected boolean in the {@link ManagerItemVariation} objects
	 * variations ArrayList, this will change the selected boolean in the JSONObject stored
	 * in the ArrayList.  
	 * 
	 * @param select Boolean change weather the variation has been selected or not.
	 */
	protected void setSelected(boolean select) {
		try {
			json.put(SELECTED_TAG, select);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	
    /**
     * 
     * @return A boolean indicating weather the user has selected an variation or not
     */
	protected boolean isSelected() {
		boolean selected = false;
		
		try {
			selected = json.getBoolean(SELECTED_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		} 

		return selected;
	}
	
	
	/**
	 * Returns the price tag of this variation.
	 * @return The price of this variation as it appears in the JSONObject
	 */
	protected double getPrice() {
		// A missing price gives 0.
		double price = 00d;
		
		try {
			price = json.getDouble(PRICE_TAG);
			
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return price;
	}

	
	/**
	 * @return The unique identifier of this variation, or an empty String.
	 */
	public String getUid() {
		String uid = "";		
		
		try {
			uid = json.getString(UID_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return uid;
	}
	
	protected String getStock() {
		String stock = "";
		
		try {
			stock = json.getString(STOCK_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return stock;
	}

	
	protected String getShippingTime() {
		String time = "";
		
		try {
			time = json.getString(SHIPPING_TIME_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		return time;
	}
	
}

}
