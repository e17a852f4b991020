package com.obbetix.units.webshop;

import android.content.Context;

import com.obbetix.geocoder.UAAddress;
import com.obbetix.logging.UALogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping cart of a webshop unit: the items with their chosen variation and
 * options, the shipping address and the uids the server reported out of stock.
 */
public class UAModelShoppingCart {

	private static final String TAG = UAModelShoppingCart.class.getName();

	private static HashMap<String, UAModelShoppingCart> instances;

	private ArrayList<UAModelWebshopItem> items = new ArrayList<UAModelWebshopItem>();
	private ArrayList<String> outOfStocks = new ArrayList<String>();
	private UAAddress shippingAddress;

	private UAModelShoppingCart() {
	}

	public static synchronized UAModelShoppingCart getInstance(Context context, String unitUid) {
		if (instances == null) {
			instances = new HashMap<String, UAModelShoppingCart>();
		}
		if (!instances.containsKey(unitUid)) {
			instances.put(unitUid, new UAModelShoppingCart());
		}
		return instances.get(unitUid);
	}

	/** Adds a copy of the item as it is chosen now (selected variation and options) */
	public void addItem(UAModelWebshopItem item) {
		try {
			items.add(new UAModelWebshopItem(new JSONObject(item.toJsonObject().toString())));
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	public void removeItem(int index) {
		items.remove(index);
	}

	public void removeAllItems() {
		items.clear();
	}

	public ArrayList<UAModelWebshopItem> getItems() {
		return items;
	}

	/** @return the total of all items with their options, formatted "0.00" */
	public String getPrice() {
		double price = 0;
		for (UAModelWebshopItem item : items) {
			price += Double.parseDouble(item.getPrice().replace(",", "."));
		}
		return new DecimalFormat("0.00").format(price);
	}

	public UAAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(UAAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public ArrayList<String> getOutOfStocks() {
		return outOfStocks;
	}

	/** @param uids the variation and option uids the server reported out of stock */
	public void setOutOfStocks(JSONArray uids) {
		outOfStocks.clear();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			outOfStocks.add(uids.optString(i));
		}
	}

	public void clearOutOfStocks() {
		outOfStocks.clear();
	}
}
