package com.obbetix.units.webshop;

import android.content.Context;

import com.obbetix.logging.UALogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the shop that delivers to the chosen address (fees, delivery times,
 * payment methods), the catalog answer it came with and the state of the last order;
 * one per webshop unit.
 */
public class UAModelShopData {

	private static final String TAG = UAModelShopData.class.getName();
	private static final String UID_TAG = "uid";
	private static final String FEES_TAG = "fees";
	private static final String MIN_TAG = "min";
	private static final String FEE_TAG = "fee";
	private static final String TIMES_TAG = "delivery_times";
	private static final String PAYMENT_METHODS_TAG = "payment_methods";
	private static final String PAYMENT_FEES_TAG = "payment_fees";

	private static HashMap<String, UAModelShopData> instances;

	private JSONObject shopdata = new JSONObject();
	private JSONObject data;
	/** 1 = order done, -1 = payment failed, 0 = nothing */
	private int transactionFlag = 0;

	private UAModelShopData() {
	}

	public static synchronized UAModelShopData getInstance(Context context, String unitUid) {
		if (instances == null) {
			instances = new HashMap<String, UAModelShopData>();
		}
		if (!instances.containsKey(unitUid)) {
			instances.put(unitUid, new UAModelShopData());
		}
		return instances.get(unitUid);
	}

	public JSONObject getShopdata() {
		return shopdata;
	}

	public void setShopdata(JSONObject shopdata) {
		this.shopdata = shopdata;
	}

	/** @return the whole catalog answer of the server */
	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public int getTransactionFlag() {
		return transactionFlag;
	}

	public void setTransactionFlag(int transactionFlag) {
		this.transactionFlag = transactionFlag;
	}

	public String getShopUid() {
		return shopdata.optString(UID_TAG);
	}

	/** @return the fee tier with the lowest "min", which is the minimum order amount; null when the shop has none */
	public JSONObject getMinimumAmount() {
		JSONObject minimum = null;
		JSONArray fees = shopdata.optJSONArray(FEES_TAG);
		for (int i = 0; fees != null && i < fees.length(); i++) {
			JSONObject tier = fees.optJSONObject(i);
			if (minimum == null || tier.optDouble(MIN_TAG) < minimum.optDouble(MIN_TAG)) {
				minimum = tier;
			}
		}
		return minimum;
	}

	/** @return the fee tier with the lowest "fee" */
	public JSONObject getLowestDeliveryFee() {
		JSONObject lowest = null;
		JSONArray fees = shopdata.optJSONArray(FEES_TAG);
		for (int i = 0; fees != null && i < fees.length(); i++) {
			JSONObject tier = fees.optJSONObject(i);
			if (lowest == null || tier.optDouble(FEE_TAG) < lowest.optDouble(FEE_TAG)) {
				lowest = tier;
			}
		}
		return lowest;
	}

	/** @return the fee of the highest tier the cart total reaches (the lowest tier when it reaches none) */
	public double calculateDeliveryFee(double cartTotal) {
		JSONObject reached = getMinimumAmount();
		JSONArray fees = shopdata.optJSONArray(FEES_TAG);
		for (int i = 0; fees != null && i < fees.length(); i++) {
			JSONObject tier = fees.optJSONObject(i);
			if (tier.optDouble(MIN_TAG) <= cartTotal && tier.optDouble(MIN_TAG) > reached.optDouble(MIN_TAG)) {
				reached = tier;
			}
		}
		return reached == null ? 0 : reached.optDouble(FEE_TAG, 0);
	}

	/** @return the delivery times as unix timestamps (seconds) */
	public JSONArray getAllDeliveryTimes() {
		return jsonArray(TIMES_TAG);
	}

	public JSONArray getPaymentOptions() {
		return jsonArray(PAYMENT_METHODS_TAG);
	}

	/** @return payment method name -> fee */
	public JSONObject getPaymentFees() {
		JSONObject fees = shopdata.optJSONObject(PAYMENT_FEES_TAG);
		return fees != null ? fees : new JSONObject();
	}

	private JSONArray jsonArray(String tag) {
		try {
			return shopdata.getJSONArray(tag);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
			return new JSONArray();
		}
	}
}
