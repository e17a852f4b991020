/*
 * Keeps a user's vouchers and deals as raw JSON strings in a SecurePreferences store and turns
 * them back into client card model arrays on demand. requestServerUpdate fetches vouchers first
 * and then deals, storing each successful response through setVouchers and setDeals before
 * signalling the caller. The getters re-read and re-parse the stored strings on every call, so
 * their results always reflect the last stored response. A single shared instance holds the
 * context and the store.
 */
package com.obbetix.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obbetix.custom.SecurePreferences;
import com.obbetix.helpers.ApiRequest;
import com.obbetix.helpers.ApiWithoutPostRequest;
import com.obbetix.logging.UALogger;
import com.obbetix.motoport.R;
import com.obbetix.units.clientcard.UAModelDealVoucherItem;
import com.obbetix.units.clientcard.UAModelLoyaltyDealItem;
import com.obbetix.units.clientcard.UAModelLoyaltyVoucherItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through getInstance, because the constructor is private.
 */
public class UserVouchersAndDeals {
	
	/**
	 * Used both as the preference key for the stored vouchers object and as the key of that object
	 * inside the server response.
	 */
	public static final String VOUCHERS_TAG = "vouchers";
	/**
	 * Used both as the preference key for the stored deals array and as the key of that array
	 * inside the server response.
	 */
	public static final String DEALS_TAG = "deals";
	public static final String IMAGE_TAG = "image";
	
	private static final String TAG = UserVouchersAndDeals.class.getName();
	
	private Context mContext;
	private SecurePreferences sPref;
	
	/**
	 * Name of the preferences store that holds both the vouchers and the deals strings.
	 */
	private static final String UVND_MODEL = "vouchers_model";
	
	/**
	 * Keys of the two arrays inside the stored vouchers object: loyalty vouchers and home (deal)
	 * vouchers.
	 */
	private static final String VOUCHERS_LOYALTY = "loyalty";
	private static final String VOUCHERS_HOME = "home";
	
	private static final String VOUCHERS_LOYALTY_UID = "uid";
	private static final String VOUCHERS_LOYALTY_DEAL_UID = "deal_uid";
	private static final String VOUCHERS_LOYALTY_NAME = "name";
	private static final String VOUCHERS_LOYALTY_DESCRIPTION = "description";
	private static final String VOUCHERS_LOYALTY_CODE = "code";
	private static final String VOUCHERS_LOYALTY_BARCODE = "barcode";
	private static final String VOUCHERS_LOYALTY_CREDITS = "credits";
	private static final String VOUCHERS_LOYALTY_EXPIRATION = "expiration";
	
	private static final String VOUCHERS_HOME_UID = "uid";
	private static final String VOUCHERS_HOME_CODE = "code";
	private static final String VOUCHERS_HOME_DEAL_UID = "deal_uid";
	private static final String VOUCHERS_HOME_HOME_UID = "home_uid";
	private static final String VOUCHERS_HOME_NAME = "name";
	private static final String VOUCHERS_HOME_DESCRIPTION = "description";
	private static final String VOUCHERS_HOME_PRICE = "price";
	private static final String VOUCHERS_HOME_BARCODE = "barcode";
	private static final String VOUCHERS_HOME_IMAGE = "image";
	private static final String VOUCHERS_HOME_IMAGE_SOURCE = "source";
	private static final String VOUCHERS_HOME_IMAGE_THUMB = "thumb";
	
	private static final String DEAL_UID = "uid";
	private static final String DEAL_START = "start";
	private static final String DEAL_END = "end";
	private static final String DEAL_EXPIRATION = "expiration";
	private static final String DEAL_NAME = "name";
	private static final String DEAL_DESCRIPTION = "description";
	private static final String DEAL_INSTRUCTIONS = "instructions";
	private static final String DEAL_DISCLAIMER = "disclaimer";
	private static final String DEAL_CREDITS = "credits";
	
	
	
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static UserVouchersAndDeals vnc;
	
	private UserVouchersAndDeals(Context context) {
		setContext(context);
		setSharedPreferences();
	}
	
	/*
	 * Set the context for the shared preferences data/model
	 */
	private void setContext(Context context) {
		mContext = context;
	}
	
	/*
	 * Initialize the shared preferences
	 */
	private void setSharedPreferences() {
		// The store is built only once, so later getInstance calls with a new context keep the
		// store that the first context created.
		if(sPref == null) {
			sPref = new SecurePreferences(mContext, UVND_MODEL, "YOUR_PREFERENCES_KEY", true);
		}
	}
	
	/**
	 * Later calls swap in the given context, which reqDeals and reqVouchers then use to resolve
	 * the URL resources.
	 */
	public static UserVouchersAndDeals getInstance(Context context) {
		if(vnc == null) {
			vnc = new UserVouchersAndDeals(context);
		}
		else {
			vnc.setContext(context);
			vnc.setSharedPreferences();
		}
		
		return vnc;
	}
	
	/**
	 * Returns null if nothing is stored, the "loyalty" array is missing, or any single item fails
	 * to parse, so one bad item drops the whole list. A JSON null expiration becomes -1, but
	 * credits is read with getInt, so a missing or non-numeric credits value ends in null.
	 */
	public UAModelLoyaltyVoucherItem[] getLoyaltyVouchers() {
		JSONArray loyalty_items = getJsonLoyaltyVouchers();
		
		if(loyalty_items != null){
			int loyalty_item_count = loyalty_items.length();
			UAModelLoyaltyVoucherItem[] items = new UAModelLoyaltyVoucherItem[loyalty_item_count];
			
			for(int i = 0; i < loyalty_item_count; i++) {
				try {
					JSONObject loyalty_item = loyalty_items.getJSONObject(i);
					// getString throws on a missing key, so an absent string field reaches the
					// catch below rather than turning into "".
					items[i] = new UAModelLoyaltyVoucherItem(
							(loyalty_item.getString(VOUCHERS_LOYALTY_UID) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_UID)),
							(loyalty_item.getString(VOUCHERS_LOYALTY_DEAL_UID) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_DEAL_UID)),
							(loyalty_item.getString(VOUCHERS_LOYALTY_NAME) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_NAME)),
							(loyalty_item.getString(VOUCHERS_LOYALTY_DESCRIPTION) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_DESCRIPTION)),
							(loyalty_item.getString(VOUCHERS_LOYALTY_CODE) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_CODE)),
							(loyalty_item.getString(VOUCHERS_LOYALTY_BARCODE) == null ? "" : loyalty_item.getString(VOUCHERS_LOYALTY_BARCODE)),
							loyalty_item.getInt(VOUCHERS_LOYALTY_CREDITS),
							(loyalty_item.get(VOUCHERS_LOYALTY_EXPIRATION).equals(JSONObject.NULL) ? -1 : loyalty_item.getLong(VOUCHERS_LOYALTY_EXPIRATION)));
					
				} catch (JSONException e) {
					UALogger.logException(TAG, e);
					return null;
				}
			}
			
			return items;
		}
				
		return null;
	}
	
	/**
	 * Reads the "home" array and uses the same all-or-nothing rule as getLoyaltyVouchers: any item
	 * that fails makes the method return null.
	 */
	public UAModelDealVoucherItem[] getDealVouchers() {
		JSONArray loyalty_items = getJsonHomeVouchers();
		
		if(loyalty_items != null){
			int loyalty_item_count = loyalty_items.length();
			UAModelDealVoucherItem[] items = new UAModelDealVoucherItem[loyalty_item_count];
			
			for(int i = 0; i < loyalty_item_count; i++) {
				try {
					JSONObject loyalty_item = loyalty_items.getJSONObject(i);
					
					// Price stays -1 unless the parsed value is an Integer or a Double, so a JSON
					// null, a string or any other number type keeps -1.
					double price = -1;
					Object priceObj = loyalty_item.get(VOUCHERS_HOME_PRICE);
					// Locale.US forces a dot as the decimal separator so Double.parseDouble can
					// read the formatted text back; for example 4.567 formats to "4.57" and parses
					// to 4.57, while Integer 5 becomes "5.00" and then 5.0.
					DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					
					if(priceObj != null){
						if(priceObj instanceof Integer){
							price = loyalty_item.getInt(VOUCHERS_HOME_PRICE);
							price = Double.parseDouble(df.format(price));
						}
						else if(priceObj instanceof Double){
							price = loyalty_item.getDouble(VOUCHERS_HOME_PRICE);
							price = Double.parseDouble(df.format(price));
						}
					}
					
					// Each home voucher must carry an image object; if it is missing, the whole
					// method returns null.
					JSONObject img = loyalty_item.getJSONObject(VOUCHERS_HOME_IMAGE);
					
					items[i] = new UAModelDealVoucherItem(
							(loyalty_item.getString(VOUCHERS_HOME_UID) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_UID)),
							(loyalty_item.getString(VOUCHERS_HOME_CODE) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_CODE)),
							(loyalty_item.getString(VOUCHERS_HOME_DEAL_UID) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_DEAL_UID)),
							(loyalty_item.getString(VOUCHERS_HOME_HOME_UID) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_HOME_UID)),
							(loyalty_item.getString(VOUCHERS_HOME_NAME) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_NAME)),
							(loyalty_item.getString(VOUCHERS_HOME_DESCRIPTION) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_DESCRIPTION)),
							price,
							(loyalty_item.getString(VOUCHERS_HOME_BARCODE) == null ? "" : loyalty_item.getString(VOUCHERS_HOME_BARCODE)),
							(img.getString(VOUCHERS_HOME_IMAGE_SOURCE) == null ? "" : img.getString(VOUCHERS_HOME_IMAGE_SOURCE)),
							(img.getString(VOUCHERS_HOME_IMAGE_THUMB) == null ? "" : img.getString(VOUCHERS_HOME_IMAGE_THUMB)));
					
				} catch (JSONException e) {
					UALogger.logException(TAG, e);
					return null;
				}
			}
			
			return items;
		}
				
		return null;
	}
	
	/**
	 * Deals are stored as a bare array. A JSON null start, end, expiration or credits value
	 * becomes -1, while a missing key throws and the method returns null.
	 */
	public UAModelLoyaltyDealItem[] getLoyaltyDeals() {
		JSONArray loyalty_items = getJsonLoyaltyDeals();
		if(loyalty_items != null) {
			int loyalty_item_count = loyalty_items.length();
			
			UALogger.log(TAG, "deal items: " + loyalty_item_count);
			
			UAModelLoyaltyDealItem[] items = new UAModelLoyaltyDealItem[loyalty_item_count];
			
			for(int i = 0; i < loyalty_item_count; i++) {
				try {
					JSONObject deal_item = loyalty_items.getJSONObject(i);
					
					UALogger.log(TAG, "Deal name: " + (deal_item.getString(DEAL_NAME) == null ? "" : deal_item.getString(DEAL_NAME)));
					
					items[i] = new UAModelLoyaltyDealItem(
							(deal_item.getString(DEAL_UID) == null ? "" : deal_item.getString(DEAL_UID)),
							(deal_item.get(DEAL_START).equals(JSONObject.NULL) ? -1 : deal_item.getLong(DEAL_START)),
							(deal_item.get(DEAL_END).equals(JSONObject.NULL) ? -1 : deal_item.getLong(DEAL_END)),
							(deal_item.get(DEAL_EXPIRATION).equals(JSONObject.NULL) ? -1 : deal_item.getLong(DEAL_EXPIRATION)),
							(deal_item.getString(DEAL_NAME) == null ? "" : deal_item.getString(DEAL_NAME)),
							(deal_item.getString(DEAL_DESCRIPTION) == null ? "" : deal_item.getString(DEAL_DESCRIPTION)),
							(deal_item.getString(DEAL_INSTRUCTIONS) == null ? "" : deal_item.getString(DEAL_INSTRUCTIONS)),
							(deal_item.getString(DEAL_DISCLAIMER) == null ? "" : deal_item.getString(DEAL_DISCLAIMER)),
							(deal_item.get(DEAL_CREDITS).equals(JSONObject.NULL) ? -1 : deal_item.getInt(DEAL_CREDITS)));

					
				} catch (JSONException e) {
					UALogger.logException(TAG, e);
					return null;
				}
			}
			
			return items;
		}
		return null;
	}
	
	/**
	 * Items are added in a fixed order: deal vouchers, then loyalty vouchers, then loyalty deals.
	 * Each getter is called twice, so the stored JSON is parsed twice per kind. Kinds whose getter
	 * returns null are skipped, so an empty store yields an empty array, not null. Callers must
	 * check each element's type themselves.
	 */
	public Object[] getAllClientcardItems() {
		ArrayList<Object> myObjects = new ArrayList<Object>();
		
		if(getDealVouchers() != null) {
			for(UAModelDealVoucherItem o : getDealVouchers()) {
				myObjects.add(o);
			}
		}
		if(getLoyaltyVouchers() != null) {
			for(UAModelLoyaltyVoucherItem o : getLoyaltyVouchers()) {
				myObjects.add(o);
			}
		}
		if(getLoyaltyDeals() != null) {
			for(UAModelLoyaltyDealItem o : getLoyaltyDeals()) {
				myObjects.add(o);
			}
		}
		
		
		
		// Copies the list into a plain Object array of exactly the collected size.
		Object[] myVouchers = new Object[myObjects.size()];
		
		
		int i = 0;
		for(Object o : myObjects) {
			myVouchers[i] = o;
			i++;
		}
		
		return myVouchers;
	}
	
	/**
	 * A null or empty stored string returns null without parsing. Invalid JSON or a missing
	 * "loyalty" key is logged and also returns null.
	 */
	private JSONArray getJsonLoyaltyVouchers() {
		
		String jsonVouchers = sPref.getString(VOUCHERS_TAG);
		
		if(jsonVouchers == null || jsonVouchers.isEmpty())
			return null;

		try {
			JSONObject js_vouchers = new JSONObject(jsonVouchers);
			return js_vouchers.getJSONArray(VOUCHERS_LOYALTY);
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		
		return null;
	}
	
	/**
	 * Same as getJsonLoyaltyVouchers, but picks out the "home" array from the same stored object.
	 */
	private JSONArray getJsonHomeVouchers() {
		
		String jsonVouchers = sPref.getString(VOUCHERS_TAG);
		
		if(jsonVouchers == null || jsonVouchers.isEmpty())
			return null;

		try {
			JSONObject js_vouchers = new JSONObject(jsonVouchers);
			return js_vouchers.getJSONArray(VOUCHERS_HOME);
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		
		return null;
	}
	
	/**
	 * The deals string is parsed directly as a top-level array, unlike vouchers, which sit inside
	 * an object.
	 */
	private JSONArray getJsonLoyaltyDeals() {
		String jsonDeals = sPref.getString(DEALS_TAG);
		
		if(jsonDeals == null || jsonDeals.isEmpty())
			return null;

		try {
			
			return new JSONArray(jsonDeals);
			
		} catch (Exception e) {
			UALogger.logException(TAG, e);
		}
		
		return null;
	}
	
	
	/**
	 * Replaces the whole stored vouchers string; the object should hold the "loyalty" and "home"
	 * arrays that the getters read.
	 */
	public void setVouchers(JSONObject vouchers) {
		sPref.put(VOUCHERS_TAG, vouchers.toString());
	}
	
	/**
	 * Replaces the whole stored deals string with the array's JSON text.
	 */
	public void setDeals(JSONArray deals) {
		sPref.put(DEALS_TAG, deals.toString());
		
	}
	
	
	/**
	 * The deals request is started only inside the vouchers callback, so the two calls run one
	 * after the other. The deals request is sent whether or not the vouchers request succeeded. A
	 * failed request leaves the previously stored data in place. The caller's handler gets an
	 * empty message, so it must call the getters to see the new data.
	 */
	public void requestServerUpdate(@Nullable final Handler handler, final String userUid, final String unitUid) {
		
		reqVouchers(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An arg1 of 1 is the value this callback treats as success; any other value skips
				// the store step.
				if(msg.arg1 == 1) {
					try {
						// Stores only the inner "vouchers" object of the response, not the whole
						// response.
						setVouchers(((JSONObject)msg.obj).getJSONObject(VOUCHERS_TAG));
					} catch (JSONException e) {
						UALogger.logException(TAG, e);
					}
				}
				
				reqDeals(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(msg.arg1 == 1) {
							try {
								// The response must contain a "deals" array; if it does not, the
								// error is logged and the old deals stay stored.
								setDeals(((JSONObject)msg.obj).getJSONArray(DEALS_TAG));
							} catch (JSONException e) {
								UALogger.logException(TAG, e);
							}
						}
							
							
						// dispatchMessage runs the caller's handler directly on the current thread
						// instead of queuing the message.
						if(handler != null) {
							Message msgObj = new Message();
							handler.dispatchMessage(msgObj);
						}
					}
				}, userUid, unitUid);
			}
		}, userUid);
	}
	
	
	public void requestCreditsUpdate(Handler handler) {
		
	}
	
	
	/**
	 * Sends the user uid in the JSON body and appends the unit uid to the deals URL. If putting
	 * the uid fails, the request still goes out with an empty body.
	 */
	private void reqDeals(Handler handler, String userUid, String unitUid) {
		
		JSONObject postData = new JSONObject();
		try {
			postData.put(UserModel.UserDetail.USER_UID.key(), userUid);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
		String url = mContext.getResources().getString(R.string.base_api_url) + mContext.getResources().getString(R.string.get_deals_url) + unitUid;
		ApiRequest.makeRequestForResponse(false, url, mContext, postData, "basic", handler);
	}
	
	/**
	 * Sends no body; the user uid is appended directly to the vouchers URL.
	 */
	private void reqVouchers(Handler handler, String userUid) {
		
		String url = mContext.getResources().getString(R.string.base_api_url) + mContext.getResources().getString(R.string.get_vouchers_url) + userUid;
		ApiWithoutPostRequest.makeRequestForResponse(false, url, mContext, "basic", handler);
	}
}
