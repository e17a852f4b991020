/*
 * Shows one webshop item, taken from the fragment arguments, across two pager pages: a details
 * page with name, price, variation spinners, option checkboxes and an add-to-cart button, and an
 * information page with the description. onCreateView loads the model and the cart and inflates
 * both page views, then initUnit builds every part in a fixed order that first reads the item from
 * the arguments. A choice in a variation spinner narrows the values offered by all spinners
 * through the item's variation manager. Option toggles and variation refreshes call updatePrice,
 * which compares the item's current price with a cached base price. The toolbar cart icon and the
 * add button both use the shared cart for this webshop.
 */
package com.obbetix.units.webshop;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.nispok.snackbar.Snackbar;
import com.obbetix.carousel.UACarousel;
import com.obbetix.custom.CustomViewPager;
import com.obbetix.custom.UAIconButton;
import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;
import com.obbetix.units.generic.UAFragImageViewer;

import java.util.ArrayList;
import java.util.HashMap;

public class UAFragWebshopProductDetail extends Unit {
	private static final String TAG = UAFragWebshopProductDetail.class.getName();
	
	private UAModelWebshop webshopModel;
	private UAModelWebshopItem item;
	/**
	 * One inflated selector layout per variation label, in the same order as
	 * getAllVariationLabels, so index i of this list pairs with label i.
	 */
	private ArrayList<RelativeLayout> variationSelectors;
	private UAModelShoppingCart shoppingCart;
	private TextView priceAddViewDetails;
	/**
	 * Holds whichever spinner the loops in updateVariationsSelectors or setSelectionListeners
	 * touched last; it is reassigned inside those loops rather than kept per selector.
	 */
	private UASpinnerSelector uaSelector;
	/**
	 * Static, so it is shared across instances; each initUnit replaces it, and the carousel is
	 * given it to post Bundle messages that open the image viewer.
	 */
	private static Handler imageHandler;
	/**
	 * Cached base price string, filled lazily by updatePrice and read again on every onResume
	 * through initBaseVariationPrice.
	 */
	private String itemPriceBase;
	protected static final String ITEM_TAG = "item";
	
	@InjectView(R.id.webshop_item_detail_pager) CustomViewPager detailsPager;
	/**
	 * Page views inflated in onCreateView outside the fragment root; makeViewpager puts them at
	 * pager positions 0 and 1.
	 */
	private RelativeLayout detailsView;
	private RelativeLayout informationView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webshop_detail_view, container, false);
		// Falls back to looking up the webshop model by type when the unit's own model is of
		// another class.
		try {
			webshopModel = (UAModelWebshop) getUnitModel();
		} catch(ClassCastException ex){
			webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType("webshop");
		}
		setNavigationParams();
		// Injection must come before changeEdgeEffectLollipop, which uses detailsPager, and both
		// page views must exist before initUnit reads from them.
		ButterKnife.inject(this, rootView);
		changeEdgeEffectLollipop(detailsPager);
		detailsView = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.webshop_details_view, null);
		informationView = (RelativeLayout) RelativeLayout.inflate(getActivity(), R.layout.webshop_information_view, null);
		// The cart is fetched per webshop uid and is used by both the menu icon and the add
		// button.
		shoppingCart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());
		setHasOptionsMenu(true);
		initUnit();
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getUALanguage().getString(UALang.catalog_order_basket_title));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The icon is built from the number of cart items at the moment the menu is created.
		item.setIcon(getWebshopIcon(shoppingCart.getItems().size()));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		int id = item.getItemId();
		
		// Id 1 is the cart entry added in onCreateOptionsMenu; selecting it opens the cart
		// fragment.
		if (id == 1) {
			navigateTo(new UAFragWebshopShoppingCart(), null, true, true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void initUnit(){
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.webshop_details_scrollview);
		changeEdgeEffectLollipop(getActivity(), scrollView);
		setBackgroundColour(Color.WHITE);
		
		Bundle bundle = getArguments();
		
		// Retrieve the item and set the title
		if(bundle.containsKey(ITEM_TAG)){
			item = (UAModelWebshopItem) bundle.getParcelable(ITEM_TAG);
			// Options carried in the parcel are cleared before the checkboxes are built from them.
			item.getOptionManager().clearAllOptions();
			if(bundle.containsKey("category_name"))
				setUnitTitle(bundle.getString("category_name"));
		} else {
			backPressed();
		}
		
		imageHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				Bundle b = (Bundle) msg.obj;
				// Messages whose obj is null are ignored; otherwise the Bundle is handed to a new
				// image viewer.
				if(b != null)
					navigateTo(new UAFragImageViewer(), b, true, true);
				return false;
			}
		});
		
		// textview containing price addition
		priceAddViewDetails = (TextView) detailsView.findViewById(R.id.webshop_item_price_addition);
		
		// Selectors must exist before updateVariationsSelectors fills them, and that call also
		// runs updatePrice, which needs priceAddViewDetails assigned just above.
		makeVariationsSelectors();
		updateVariationsSelectors(item.getVariationManager().getUpdatedValuesMap());
		makeOptionCheckBoxes();
		makeAddToCartButt();
		setGeneralDetails();
		makeImageCarrousel();
		makeViewpager();
		setInformationView();
		
		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener(){

			@Override
			public void doBack() {
				backPressed();
			}
			
		});
	}

	private void initBaseVariationPrice() {
		// Resetting the base here means any later updatePrice measures the addition against the
		// item's base price at this moment.
		itemPriceBase = item.getBasePrice();
		TextView priceViewDetails = (TextView) detailsView.findViewById(R.id.webshop_item_price);
		priceViewDetails.setText(UACurrency.getFormattedCurrency(getActivity(), itemPriceBase));
	}

	private void makeImageCarrousel() {
		ArrayList<UAModelWebshopItem.CarouselItem> carousels = item.getCarousel();
		ArrayList<UAImagePair> imageItems = new ArrayList<UAImagePair>();
		UACarousel imageCarousel = (UACarousel) rootView.findViewById(R.id.webshop_detail_carousel);
		imageCarousel.setHandler(imageHandler);
		if(carousels.size() > 0){
			for(int i = 0; i < carousels.size(); i++){
				UAModelWebshopItem.CarouselItem carouItem = carousels.get(i);
				// An entry missing its thumbnail or its source hides the whole carousel, but
				// entries that have both are still added; with no entries at all the carousel is
				// hidden and no images are added.
				if(carouItem.getThumb() != null){
					if(carouItem.getSource() != null){
						UAImagePair image = new UAImagePair(carouItem.getSource(), carouItem.getThumb());
						imageItems.add(image);
					} else {
						imageCarousel.setVisibility(View.GONE);
					}
				} else {
					imageCarousel.setVisibility(View.GONE);
				}
			}
			imageCarousel.addImages(imageItems);
		} else {
			imageCarousel.setVisibility(View.GONE);
		}
	}

	private void setInformationView() {
		UATextView informationText = (UATextView) informationView.findViewById(R.id.webshop_item_information);
		informationText.setText(item.getDescription());
	}

	private void makeAddToCartButt() {
		UAIconButton addToCartButtonDetails = (UAIconButton) detailsView.findViewById(R.id.webshop_item_add_butt);
		addToCartButtonDetails.getLeftIcon().setText(getResources().getString(R.string.ft_plus));
		addToCartButtonDetails.getLeftIcon().setTextSize(18);
		addToCartButtonDetails.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Adds this item object to the shared cart, then confirms with a snackbar and
				// leaves the detail screen.
				shoppingCart.addItem(item);
				UALogger.log(TAG, "add to cart pressed");
				UAMessage.showSnackbar(getActivity(), getLanguageString(UALang.catalog_order_alert_product_added_text), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
				backPressed();
			}
			
		});
	}

	@SuppressLint("InflateParams")
	private void makeOptionCheckBoxes() {
		UATextView optionsHeader = (UATextView) detailsView.findViewById(R.id.webshop_options_header);
		optionsHeader.setText(getLanguageString(UALang.catalog_order_options_label));
		
		LinearLayout optionsContainer = (LinearLayout) detailsView.findViewById(R.id.webshop_options_container);
		ManagerItemOptions optionsManager = item.getOptionManager();
		ArrayList<ManagerItemOptions.Option> options = optionsManager.getAllOptions();
		
		// Header and container are hidden only when the option list is empty; if the stock check
		// below skips every option, they stay visible with no rows.
		if(options.size() == 0){
			optionsContainer.setVisibility(View.GONE);
			optionsHeader.setVisibility(View.GONE);
		}
		
		for(final ManagerItemOptions.Option option : options){
			// Only options with stock above zero or exactly -1 get a row; for example stock 3 and
			// -1 are shown, while 0 and -2 are skipped.
			if(!(option.getStock() > 0 || option.getStock() == -1)) continue;
			View optionView = LayoutInflater.from(getActivity()).inflate(R.layout.webshop_item_option, null);
			UATextView checkName = (UATextView) optionView.findViewById(R.id.option_checkbox_name);
			checkName.setText(option.getName());
			UATextView priceText = (UATextView) optionView.findViewById(R.id.option_price_adjust);
			priceText.setText(UACurrency.getFormattedCurrency(getActivity(), option.getPriceAdjust()));
			optionsContainer.addView(optionView);
			CheckBox checkBox = (CheckBox) optionView.findViewById(R.id.option_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The option object records the selection, then the price line is refreshed.
					option.setSelected(isChecked);
					updatePrice();
				}
				
			});
		}
	}
	
	/**
	 * Shows the addition as red text "(+ amount)", visible only while the current price string
	 * differs from the cached base. Both strings swap comma for dot before parsing, so base
	 * "10,50" and current "12,00" give 12.00 - 10.50 = 1.50. When the strings are equal the line
	 * is made invisible, but its text is still set.
	 */
	private void updatePrice(){
		if(itemPriceBase == null){
			initBaseVariationPrice();
		}
		// The current price is read fresh on each call, while the base stays cached.
		String itemPriceTotal = item.getPrice();
		
		UALogger.log(TAG, "Item price base: " + itemPriceBase, UALogger.INFO);
		UALogger.log(TAG, "Item price total: " + itemPriceTotal, UALogger.INFO);
		
		// The comparison is on raw strings, so "10,50" and "10.50" count as different.
		if(!itemPriceBase.equals(itemPriceTotal)){
			priceAddViewDetails.setVisibility(View.VISIBLE);
			UALogger.log(TAG, "price compare: '"+itemPriceBase+"' != '"+itemPriceTotal+"'");
		} else {
			priceAddViewDetails.setVisibility(View.INVISIBLE);
			UALogger.log(TAG, "price compare: '"+itemPriceBase+"' == '"+itemPriceTotal+"'");
		}
		
		String tempPrice = item.getPrice().replace(",", ".");
		String tempBasePrice = itemPriceBase.replace(",", ".");
		// parseDouble throws NumberFormatException if either string is not a number after the
		// comma swap.
		double additionPrice = Double.parseDouble(tempPrice) - Double.parseDouble(tempBasePrice);
		
		priceAddViewDetails.setText("(+ " + UACurrency.getFormattedCurrency(getActivity(), additionPrice) + ")");
		priceAddViewDetails.setTextColor(Color.RED);
	}

	@SuppressLint("InflateParams")
	private void makeVariationsSelectors() {
		// Only empty layouts are made here; labels and values are filled in by
		// updateVariationsSelectors.
		variationSelectors = new ArrayList<RelativeLayout>();
		LinearLayout variationsContainer = (LinearLayout) detailsView.findViewById(R.id.webshop_variations_container);
		for(int i = 0; i < item.getVariationManager().getAllVariationLabels().size(); i++){
			RelativeLayout variationLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.webshop_variation_layout, null);
			variationSelectors.add(variationLayout);
			variationsContainer.addView(variationLayout);
		}
	}

	/**
	 * Refreshes the price, then refills every selector from updateValuesMap, keyed by each
	 * selector's label, and attaches the listeners again.
	 */
	private void updateVariationsSelectors(HashMap<String, ArrayList<String>> updateValuesMap) {
		updatePrice();
		ArrayList<String> allLabels = item.getVariationManager().getAllVariationLabels();
		// Only show the selectors when there is a value list for every selector
		if(updateValuesMap != null && updateValuesMap.size() == variationSelectors.size()){
			detailsView.findViewById(R.id.webshop_variations_container).setVisibility(View.VISIBLE);
			for(int i = 0; i < variationSelectors.size(); i++){
				RelativeLayout variationLayout = variationSelectors.get(i);
				UATextView variationHeader = (UATextView) variationLayout.findViewById(R.id.webshop_variation_header);
				uaSelector = (UASpinnerSelector) variationLayout.findViewById(R.id.webshop_variation_spinner);
				
				String label = allLabels.get(i);
				variationHeader.setText(label);
				// Each spinner is cleared and refilled with its label as the tag, which
				// setSelectionListeners reads back to key the selection.
				uaSelector.resetAllFields();
				ArrayList<String> column = updateValuesMap.get(label);
				for(String value : column){
					uaSelector.addField(value, label);
				}
			}
			// Listeners are set again after each refill and replace the earlier ones on the same
			// spinners.
			setSelectionListeners();
		} else {
			detailsView.findViewById(R.id.webshop_variations_container).setVisibility(View.GONE);
		}
	}

	private void setSelectionListeners() {
		for(int i = 0; i < variationSelectors.size(); i++){
			// Each listener keeps its selector's index, so a choice collects the selections of
			// that selector and of every selector before it.
			final int selectorIndex = i;
			
			uaSelector = (UASpinnerSelector) variationSelectors.get(i).findViewById(R.id.webshop_variation_spinner);
			uaSelector.onItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View selectedView, int position, long id) {
					// Position 0 does nothing; any other pick rebuilds the value lists.
					if(position != 0){
						HashMap<String, String> selectionMap = new HashMap<String, String>();
						// With three selectors, a pick in the second sends a map of the first two
						// labels to their selected values; getUpdatedValuesMap returns new value
						// lists, which refill all selectors through updateVariationsSelectors.
						for(int j = 0; j <= selectorIndex; j++){
							String label = (String) ((UASpinnerSelector) variationSelectors.get(j).findViewById(R.id.webshop_variation_spinner)).getSeletctedTag();
							String value = ((UASpinnerSelector) variationSelectors.get(j).findViewById(R.id.webshop_variation_spinner)).getSeletctedField();
							selectionMap.put(label, value);
						}
						updateVariationsSelectors(item.getVariationManager().getUpdatedValuesMap(selectionMap));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
			});
		}
	}

	private void makeViewpager() {
		PagerSlidingTabStrip tabHost = (PagerSlidingTabStrip) rootView.findViewById(R.id.webshop_pager_tabs);
		
		tabHost.setIndicatorColor(getColorSchemeModel().getHeaderFGColour());
		tabHost.setBackgroundColor(getColorSchemeModel().getHeaderBGColour());
		
		SparseArray<RelativeLayout> detailViews = new SparseArray<RelativeLayout>();
		
		// Keys 0 and 1 are the page positions: details first, information second.
		detailViews.put(0, detailsView);
		detailViews.put(1, informationView);
		
		UAAdapterWebshopItemDetail detailsAdapter = new UAAdapterWebshopItemDetail(getActivity(), detailViews);
		
		// The adapter is set before the tab strip is attached, because the strip reads its pages
		// from the pager's adapter.
		detailsPager.setAdapter(detailsAdapter);
		tabHost.setViewPager(detailsPager);
	}
	
	private void setGeneralDetails(){
		TextView detailsProductName = (TextView) detailsView.findViewById(R.id.webshop_item_name);
		detailsProductName.setText(item.getName());
		// Runs updatePrice once the name is set, so the addition line matches the item's price
		// after setup.
		updatePrice();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reads the base price again on each resume and rewrites the price text, so later
		// updatePrice calls measure from that value.
		initBaseVariationPrice();
	}
}
