/*
 * Shows one level of a webshop catalogue, either a grid of categories or a single-column list of
 * items, taken from the fragment arguments. onCreateView resolves the webshop model, binds the
 * views and loads the shop data and shopping cart for the webshop's uid before calling initUnit.
 * initUnit fills the delivery-fee header, builds the list and, when no category title is given,
 * wires the search box. Tapping a category opens another instance of this fragment with that
 * category's next row and name, tapping an item opens the product detail fragment, and the menu
 * button opens the shopping cart. The search watcher swaps the grid's adapter in place, while
 * makeElementsList rebuilds the grid from the stored elements.
 */
package com.obbetix.units.webshop;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obbetix.adapters.AdapterMessageListener;
import com.obbetix.custom.UAEditText;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UACurrency;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements AdapterMessageListener so that setMessage can open an item's details. The fields
 * elements and bundle hold the arguments every later step reads, so they are only valid after
 * onCreateView.
 */
public class UAFragWebshopElements extends Unit implements AdapterMessageListener {
	private UAModelWebshop webshopModel;
	private Bundle bundle;
	private ArrayList<UAModelElement> elements;
	private UAModelShopData shopModel;
	private UAModelShoppingCart shoppingCart;
	
	/**
	 * The four injected views stay null until ButterKnife.inject runs in onCreateView, and
	 * initUnit uses them.
	 */
	@InjectView(R.id.webshop_element_list) GridView elementList;
	@InjectView(R.id.webshop_search) UAEditText searchBox;
	@InjectView(R.id.catalog_search_box_wrapper) LinearLayout searchBoxWrapper;
	@InjectView(R.id.webshop_element_search_noresult) UATextView noResult;
	
	/**
	 * Argument keys: ELEMENT_LIST_TAG holds the parcelable list for this level. CATEGORY_TITLE
	 * holds the category name, and its presence marks a level below the top.
	 */
	protected static final String ELEMENT_LIST_TAG = "elements";
	protected static final String CATEGORY_TITLE = "category_name";
  /**
   * JSON keys read from the shop data objects in setDeliveryFeeHeader.
   */
  protected static final String FEE_TAG = "fee";
  protected static final String MIN_TAG = "min";
	private static final String TAG = UAFragWebshopElements.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webshop_category_view, container, false);
		
		// Get the unit data from the model
        try {
            // If the unit model is not a webshop model, the cast throws and the model is looked up
            // by the type string instead.
            webshopModel = (UAModelWebshop) getUnitModel();
        } catch (ClassCastException e) {
            webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType("webshop");
        }
        setNavigationParams();
        
		// Initialize views having the ButterKnife injection
    	ButterKnife.inject(this, rootView);
    	
		// Needed so that onCreateOptionsMenu is called for this fragment and adds the cart button.
		setHasOptionsMenu(true);

        // Arguments are read once here; initUnit, setMessage and goToDetailsViewWithItem all use
        // this stored bundle.
        bundle = getArguments();
		// Both are fetched by the uid of the model resolved above, so they belong to the same
		// webshop.
		shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());
		shoppingCart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());
        
        // Out-of-stock entries are removed from the cart before initUnit builds the list.
        shoppingCart.clearOutOfStocks();
        
		// Must come after injection and after shopModel is set, since it uses the bound views and
		// the shop data.
		initUnit();

        return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 1 is the same constant that onOptionsItemSelected matches; the title comes from
		// the language strings.
		MenuItem add = menu.add(Menu.NONE, 1, 0, getUALanguage().getString(UALang.catalog_order_basket_title));
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// The icon is chosen from the number of cart items at the moment the menu is built.
		add.setIcon(getWebshopIcon(shoppingCart.getItems().size()));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		
		// Id 1 is the cart button added in onCreateOptionsMenu; any other id goes to the
		// superclass, whose result is returned.
		if (id == 1) {
			navigateTo(new UAFragWebshopShoppingCart(), null, true, true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void initUnit() {
		setBackgroundColour(Color.WHITE);
		
		// Without the element list in the arguments nothing is built, and only the back-press
		// listener below is registered.
		if (bundle.containsKey(ELEMENT_LIST_TAG)) {
			elements = bundle.getParcelableArrayList(ELEMENT_LIST_TAG);
			// Each item in the list has its variations and options cleared before display;
			// category elements are left as they are.
			for (UAModelElement element : elements) {
				if (element instanceof UAModelWebshopItem) {
					((UAModelWebshopItem)element).getVariationManager().clearAllVariations();
					((UAModelWebshopItem)element).getOptionManager().clearAllOptions();
				}
			}

			setDeliveryFeeHeader();
			
			// Check if rows are returned
			makeElementsList();
			
			// A category title marks a sub-level, whose name becomes the title and whose search
			// box is hidden. Without it this is the top level, titled with the webshop name and
			// given a search box.
			if (bundle.containsKey(CATEGORY_TITLE)) {
				setUnitTitle(bundle.getString(CATEGORY_TITLE));
				setSearchBox(false);
			} else {
				setUnitTitle(webshopModel.getName());
				setSearchBox(true);
			}
		}
		((Template)getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
	}

	/**
	 * Get the minimum price and lowest delivery fee and set it in the header
	 */
	private void setDeliveryFeeHeader() {
        // Each value defaults to an empty string. If the minimum amount is null or a JSON key is
        // missing, the texts below are still set with whatever was read before that point.
        String minimumAmount = "";
        String lowestDeliveryFee = "";
        String lowestDeliveryFeeAmount = "";
		LinearLayout deliveryFeeWrapper = (LinearLayout)rootView.findViewById(R.id.catalog_delivery_fee_wrapper);
		UATextView minimumText = (UATextView)rootView.findViewById(R.id.catalog_delivery_fee_minimum);
		UATextView lowestFeeText = (UATextView)rootView.findViewById(R.id.catalog_delivery_fee_lowest);

        try {
            // A null minimum amount hides the whole fee header, though its texts are still filled
            // in below.
            if (shopModel.getMinimumAmount() != null) {
                minimumAmount = shopModel.getMinimumAmount().getString(MIN_TAG);
                lowestDeliveryFee = shopModel.getLowestDeliveryFee().getString(MIN_TAG);
                lowestDeliveryFeeAmount = shopModel.getLowestDeliveryFee().getString(FEE_TAG);
            }
			else {
				deliveryFeeWrapper.setVisibility(View.GONE);
			}
        } catch (JSONException e) {
            UALogger.logException(TAG, e);
        }

        minimumText.setText(getLanguageString(UALang.catalog_order_shop_minimum_costs) + ": \n"
                            + UACurrency.getFormattedCurrency(getActivity(), minimumAmount));
		minimumText.setTextColor(getResources().getColor(R.color.dark_grey));
		minimumText.setTextSize(10);

		// The fee is compared as a string, so only the exact text 0.00 counts as free. For
		// example, fee 0.00 with min 25.00 shows the free-delivery label with 25.00 formatted,
		// while fee 2.50 shows the delivery-fee label with 2.50.
		if (lowestDeliveryFeeAmount.equals("0.00")) {
			lowestFeeText.setText(getLanguageString(UALang.catalog_order_shop_delivery_free_starting)
					+ ": \n" + UACurrency.getFormattedCurrency(getActivity(), lowestDeliveryFee));
		}
		else {
			lowestFeeText.setText(getLanguageString(UALang.catalog_order_shop_delivery_fee)
					+": \n" + UACurrency.getFormattedCurrency(getActivity(), lowestDeliveryFeeAmount));
		}
		lowestFeeText.setTextSize(10);
		lowestFeeText.setTextColor(getResources().getColor(R.color.dark_grey));
	}

	/**
	 * The type of the first element decides how the whole list is shown, so every element must
	 * have that type, since each one is cast to it.
	 */
	private void makeElementsList() {
		UATextView noItemsText = (UATextView)rootView.findViewById(R.id.webshop_element_empty_text);
		
		// Put the columns in the grid layout
		elementList.setNumColumns(getResources().getInteger(R.integer.webshop_category_columns));
		
		// An empty list shows the no-items text and sets no new adapter on the grid.
		if (!elements.isEmpty()) {
			noItemsText.setVisibility(View.GONE);
			
			// A first type other than category or item leaves the no-items text hidden and sets no
			// adapter.
			if (elements.get(0).getType().equals("category")) {
                setCategoriesAdapter(elements);
			} else if (elements.get(0).getType().equals("item")) {
				ArrayList<UAModelWebshopItem> items = new ArrayList<UAModelWebshopItem>();
				
				for (UAModelElement element : elements) {
					items.add((UAModelWebshopItem)element);
				}
				// Items replace the column count from resources with one column;
				// updateItemsAdapter sets one again before binding.
				elementList.setNumColumns(1);
				updateItemsAdapter(items);
			}
		} else {
			noItemsText.setText(getLanguageString(UALang.catalog_order_no_items_label));
			noItemsText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Set the adapter with the list of elements that are a category
     * @param elements The list of categories
     */
    private void setCategoriesAdapter(ArrayList<UAModelElement> elements) {
        // The click listener captures this cast copy, so a tapped position indexes the same list
        // the adapter was given.
        final ArrayList<UAModelCategory> categories = new ArrayList<UAModelCategory>();

		for (Object element : elements) {
			categories.add((UAModelCategory)element);
		}
		elementList.setAdapter(new UAAdapterWebshopCategories(getActivity(), R.layout.webshop_category_item, categories));
		elementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position,
					long id) {

				// Opens a new instance of this fragment for the tapped category, passing its next
				// row and name. The name in the arguments makes that level hide search and use the
				// category as its title.
				ArrayList<UAModelElement> nextElements = categories.get(position).getNextRow();
				String categoryName = categories.get(position).getName();
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(ELEMENT_LIST_TAG, nextElements);
				bundle.putString(CATEGORY_TITLE, categoryName);
				navigateTo(new UAFragWebshopElements(), bundle, true, true);
			}
		});
		// Category tiles get a transparent selector, while item lists use the webshop selector.
		elementList.setSelector(R.drawable.transparent_drawable);
    }

    /**
     * Set the data in the adapter
     * @param elements The list of items
     */
	private void setItemsAdapter(ArrayList<UAModelWebshopItem> elements) {
		// The copy is captured by the click listener, so selectedIndex maps into the list this
		// adapter shows, including search results.
		final ArrayList<UAModelWebshopItem> items = new ArrayList<UAModelWebshopItem>();
		for (UAModelWebshopItem e : elements) {
			items.add(e);
		}

		elementList.setAdapter(new UAAdapterWebshopItems(items, getActivity(), R.layout.webshop_item_widget));
		elementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selectedIndex,
					long id) {

				goToDetailsViewWithItem(items.get(selectedIndex));
			}
		});
		elementList.setSelector(R.drawable.webshop_selector);
	}

    /**
     * Called when an item in a list is pressed. Shows the details of the product.
     * @param view The view that was pressed
     * @param index The index of the list item
     * @param message Unused
     */
	@Override
	public void setMessage(View view, int index, int message) {
		// The index is read against the stored elements of this level and the element is cast to
		// an item. The current category title, null at the top level, is passed on with it.
		UAModelWebshopItem item = (UAModelWebshopItem)elements.get(index);

		Bundle detailBundle = new Bundle();
		detailBundle.putParcelable("item", item);
		detailBundle.putString(CATEGORY_TITLE, bundle.getString(CATEGORY_TITLE));
		navigateTo(new UAFragWebshopProductDetail(), detailBundle, true, true);
	}

    /**
     * Set the behaviour for the searchbox
     * @param showing True if the search box is shown, false if hidden
     */
	private void setSearchBox(boolean showing) {
		// The no-result label is prepared and hidden whether or not search is shown, and the
		// keyboard action is set to done.
		noResult.setText(getLanguageString(UALang.catalog_order_search_alert_noresults));
		noResult.setVisibility(View.GONE);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		if (showing) {
			searchBoxWrapper.setVisibility(View.VISIBLE);
			searchBox.setHint(getLanguageString(UALang.catalog_order_label_search));
			// The text watcher is attached only when the box is shown, so sub-levels do not react
			// to typing.
			handleItemSearch(searchBox);
		} else {
			searchBoxWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Add a text change listener to the searchbox and update the item list 
	 * if the result equals something
	 * @param view
	 */
	private void handleItemSearch(UAEditText view) {
		// The item map is built once, from this level's elements, when the watcher is attached.
		final HashMap<String, UAModelWebshopItem> items = CatalogDataHandler.getItemsMapFromCategories(elements);
		
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				ArrayList<UAModelWebshopItem> searchResults = new ArrayList<UAModelWebshopItem>();

				// An entry matches when the lower-cased query appears in its lower-cased key,
				// summary or tag; for example, typing Oil matches an item whose tag is Engine Oil.
				// Results follow the HashMap's iteration order, which is not defined.
				for (Map.Entry<String, UAModelWebshopItem> item : items.entrySet()) {
					String query = s.toString().toLowerCase(); 
					String key = item.getKey();
					UAModelWebshopItem value = item.getValue();
					String summary = value.getSummary().toLowerCase();
					String tag = value.getTag().toLowerCase();
								
					if (key.toLowerCase().contains(query) || 
						summary.contains(query) ||
						tag.contains(query)) {
						searchResults.add(items.get(key));
					}
				}
				
				// An empty query matches every entry, but those results go unused. Only a category
				// level rebuilds its grid and hides the no-result label, while an item level keeps
				// its current adapter.
				if (s.length() == 0) {
					// When filter is empty redraw the outer grid
                    if (elements != null && !elements.isEmpty() && elements.get(0)
                                                    .getType()
                                                    .equals("category")) { // TODO check for category or item
                        makeElementsList();
                        noResult.setVisibility(View.GONE);
                    }
				} else { // When searchBox is filled, show the matching items
					// With no matches the label is shown and an empty list is still set, which
					// empties the grid.
					if (searchResults.size() > 0) {
						noResult.setVisibility(View.GONE);
					} else {
						searchResults.clear();
						noResult.setVisibility(View.VISIBLE);
					}

					// Non-empty search results replace the grid's adapter with a single-column
					// item list, even on a category level.
					updateItemsAdapter(searchResults);
				}
			}
		});
	}

    /**
     * Show the items in a single-column list
     * @param items The list of items
     */
	private void updateItemsAdapter(ArrayList<UAModelWebshopItem> items) {
		// Sets one column before binding so that item lists do not keep the category column count.
		elementList.setNumColumns(1);
		setItemsAdapter(items);
	}

    /**
     * Go to the product detail screen
     * @param item The UAModelWebshopItem that's being shown.
     */
	private void goToDetailsViewWithItem(UAModelWebshopItem item) {
		// Builds the same arguments as setMessage: the parcelable item under the key item, plus
		// the current category title, which is null at the top level.
		Bundle detailBundle = new Bundle();

		detailBundle.putParcelable("item", item);
		detailBundle.putString(CATEGORY_TITLE, bundle.getString(CATEGORY_TITLE));
		navigateTo(new UAFragWebshopProductDetail(), detailBundle, true, true);
	}
}
