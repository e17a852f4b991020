/*
 * Lists the items of this webshop's shared cart with a total, removes items when the list adapter
 * asks, and allows an order only above the shop's minimum amount. onCreateView loads the webshop
 * model, the cart and shop data for its uid and the cart's list of out-of-stock uids, then
 * initUnit sets the title, builds the list and wires the order button. makeCartList runs again
 * after each removal, so the empty text, the total and the adapter follow the current cart.
 */
package com.obbetix.units.webshop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nispok.snackbar.Snackbar;
import com.obbetix.adapters.AdapterMessageListener;
import com.obbetix.custom.UAButton;
import com.obbetix.custom.UATextView;
import com.obbetix.helpers.UACurrency;
import com.obbetix.helpers.UAMessage;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.OnBackPressedListener;
import com.obbetix.units.Unit;

import java.util.ArrayList;

import org.json.JSONException;

public class UAFragWebshopShoppingCart extends Unit implements AdapterMessageListener {
	/**
	 * Message code the cart adapter sends to setMessage to remove the item at the given index.
	 */
	public static final int ADAPTER_REMOVE_TAG = 0;
	private static final String TAG = UAFragWebshopShoppingCart.class.getName();
	
	@InjectView(R.id.webshop_cart_empty_text) UATextView cartEmptyText;
	@InjectView(R.id.webshop_cart_list) ListView cartItemList;
	@InjectView(R.id.webshop_button_order) UAButton orderButt;
	@InjectView(R.id.webshop_cart_price_label) UATextView priceText;
	/**
	 * Uids the cart reports as out of stock; passed to the adapter and pruned when such an item is
	 * removed.
	 */
	private ArrayList<String> outOfStocks;
	private UAModelShoppingCart shoppingCart;
	private UAModelWebshop webshopModel;
	private UAModelShopData shopModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webshop_cart, container, false);
		try {
			webshopModel = (UAModelWebshop) getUnitModel();
		} catch(ClassCastException ex){
			// Falls back to looking up the webshop model by type when the unit's own model is of
			// another class.
			webshopModel = (UAModelWebshop) getUnitModelManager().getUnitModelByType("webshop");
		}
		setNavigationParams();
		ButterKnife.inject(this, rootView);
		shoppingCart = UAModelShoppingCart.getInstance(getActivity(), webshopModel.getUid());
		shopModel = UAModelShopData.getInstance(getActivity(), webshopModel.getUid());
		outOfStocks = shoppingCart.getOutOfStocks();
		initUnit();
		return rootView;
	}
	
	@Override
	protected void initUnit() {
		setUnitTitle(getLanguageString(UALang.catalog_order_basket_title));
		setBackgroundColour(Color.WHITE);
		makeCartList();
		setOrderButton();
		((Template) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
			@Override
			public void doBack() {
				backPressed();
			}
		});
	}

	private void makeCartList() {
		if (!shoppingCart.getItems().isEmpty()) {
			cartEmptyText.setVisibility(View.GONE);
		} else {
			cartEmptyText.setVisibility(View.VISIBLE);
			cartEmptyText.setText(getLanguageString(UALang.catalog_order_basket_empty));
		}
		
		setTotalPrice();

		// A new adapter is built on every call, which is how removals show up in the list.
		UAAdapterWebshopCart cartAdapter = new UAAdapterWebshopCart(shoppingCart.getItems(), getActivity(), outOfStocks, this);
		cartItemList.setAdapter(cartAdapter);
	}
	
	private void setOrderButton(){
		orderButt.setText(getLanguageString(UALang.catalog_order_button_order));
		orderButt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Ordering needs a non-empty cart; an empty one only shows a snackbar.
				if(shoppingCart.getItems().size() > 0){
					double minimumAmount = 0;
					try {
						// The minimum comes from the "min" key of the shop data; if that key is
						// missing or not a number, minimumAmount stays 0 and any non-empty cart
						// may order.
						minimumAmount = Double.parseDouble(shopModel.getMinimumAmount().getString("min"));
					} catch (NumberFormatException e) {
						UALogger.logException(TAG, e);
					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}
					// Comma becomes dot before parsing, so a cart price "19,99" against a minimum
					// of 25 gives 19.99 < 25 and shows the alert instead of going on.
					double cartAmount = Double.parseDouble(shoppingCart.getPrice().replace(",", "."));
					if(cartAmount >= minimumAmount){
						Bundle b = new Bundle();
						// An optional temp_user argument is passed on to the contact form.
						if(getArguments().containsKey("temp_user")){
							b.putString("temp_user", getArguments().getString("temp_user"));
						}
						navigateTo(new UAFragWebshopContactDetailsForm(), b, true, true);
					} else if(cartAmount < minimumAmount){
						UAMessage.showAlert(getActivity(), getLanguageString(UALang.catalog_order_minimum_basket_alert_title), getLanguageString(UALang.catalog_order_minimum_basket_alert_text), getLanguageString(UALang.catalog_order_minimum_basket_alert_button_ok), new Handler(new Handler.Callback(){

							@Override
							public boolean handleMessage(Message msg) {
								// Dismissing the alert pops the back stack.
								getFragmentManager().popBackStack();
								return false;
							}
							
						}));
					}
				} else if(shoppingCart.getItems().size() == 0) {
					UAMessage.showSnackbar(getActivity(), getLanguageString(UALang.catalog_order_empty_basket_alert_text), Snackbar.SnackbarDuration.LENGTH_LONG.getDuration());
				}
			}
			
		});
	}
	
	private void setTotalPrice(){
		priceText.setText(getLanguageString(UALang.catalog_order_label_price_total) + " " + UACurrency.getFormattedCurrency(getActivity(), shoppingCart.getPrice()));
	}

	@Override
	public void setMessage(View view, int index, int message) {
		// Message codes other than ADAPTER_REMOVE_TAG are ignored.
		switch(message){
			case ADAPTER_REMOVE_TAG:
				// index is a position in the cart's item list; the uid leaves outOfStocks before
				// the item is removed, and rebuilding the list also updates the total.
				UAModelWebshopItem item = shoppingCart.getItems().get(index);
				if(outOfStocks.contains(item.getUid())){
					outOfStocks.remove(item.getUid());
				}
				shoppingCart.removeItem(index);
				makeCartList();
				break;
		}
	}

}
