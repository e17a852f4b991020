/*
 * Wraps one webshop item's JSON and reads its name, texts, images and prices from it. Both
 * constructors build the variation manager from the "variations" array at once, while the option
 * manager is built from "options" only when first asked for. The price methods add the selected
 * variation's price to the adjustments of selected options and format the sum with two decimals.
 * Each text getter logs a JSON error and returns null instead of throwing.
 */
package com.obbetix.units.webshop;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelWebshopItem extends UAModelElement {

	protected static final String TYPE = "item";
	private static final String DESCRIPTION_TAG = "description";
	private static final String SUMMARY_TAG = "summary";
	private static final String NAME_TAG = "name";
	private static final String TAG_TAG = "tag";
	private static final String THUMB_TAG = "thumb";
	private static final String IMAGES_TAG = "images";
	private static final String TAG = UAModelWebshopItem.class.getName();
	private ManagerItemVariation itemVariation;
	private ManagerItemOptions itemOptions;

	/**
	 * If "variations" is missing or is not an array, the error is logged and the variation manager
	 * stays null.
	 */
	protected UAModelWebshopItem(JSONObject json) {
		super(json);
		try {
			itemVariation = new ManagerItemVariation(json.getJSONArray("variations"));
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	@Override
	protected boolean isType(String elementType) {
		return elementType.equals(TYPE);
	}

	@Override
	protected String getType() {
		return TYPE;
	}

	@Override
	public String getName() {
		String s = null;
		try {
			s = this.toJsonObject().getString(NAME_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	@Override
	protected ArrayList<UAModelElement> getNextRow() {
		return null;
	}

	protected String getDescription() {
		String s = null;
		try {
			s = this.toJsonObject().getString(DESCRIPTION_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	protected String getSummary() {
		String s = null;
		try {
			s = this.toJsonObject().getString(SUMMARY_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}
	
	public ManagerItemVariation getVariationManager() {
		return itemVariation;
	}
	
	public ManagerItemOptions getOptionManager() {
		// The manager is built on the first call and then cached. If "options" cannot be read, the
		// field stays null, and the next call tries again.
		if(itemOptions == null) {
			try {
				itemOptions = new ManagerItemOptions(this.toJsonObject().getJSONArray("options"));
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		return itemOptions;
	}
	
	/**
	 * The sum is the selected variation's price plus the adjustment of each selected option,
	 * formatted with exactly two decimals. A variation priced 10.0 and one selected option with
	 * the adjustment "1,50" give 11.5, which is returned as "11.50". The decimal separator follows
	 * the default locale.
	 */
	public String getPrice() {
		double price = 0.0;
		if (itemVariation.getSelectedVariation() != null) {
			price += itemVariation.getSelectedVariation().getPrice();
		}
		for (ManagerItemOptions.Option o : getOptionManager().getAllOptions()) {
			// Adjustments are strings, so a comma is replaced by a dot before parsing: "1,50"
			// becomes 1.5.
			if(o.isSelected())
				price += Double.valueOf(o.getPriceAdjust().replace(",", "."));
		}
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}

	/**
	 * Works like getPrice but leaves out the options, so with no selected variation the result is
	 * "0.00".
	 */
	public String getBasePrice() {
		double price = 0.0;
		if (itemVariation.getSelectedVariation() != null) {
			price += itemVariation.getSelectedVariation().getPrice();
		}
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}
	
	public String getTag() {
		String s = null;
		try {
			s = this.toJsonObject().getString(TAG_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	/**
	 * Reads the thumb of the first entry in "images". A missing or empty array is logged and gives
	 * null.
	 */
	public String getThumbSrc() {
		String s = null;
		try {
			JSONObject json = this.toJsonObject();
			JSONArray carousel = json.getJSONArray(IMAGES_TAG);
			JSONObject jsonSlide = carousel.getJSONObject(0);
			s = jsonSlide.getString(THUMB_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return s;
	}

	/**
	 * Wraps each entry of "images" in order. On a JSON error the error is logged and the items
	 * added so far are returned.
	 */
	protected ArrayList<CarouselItem> getCarousel() {
		ArrayList<CarouselItem> carousel = new ArrayList<CarouselItem>();
		try {
			JSONObject json = this.toJsonObject();
			JSONArray carouselArray = json.getJSONArray(IMAGES_TAG);
			for (int i = 0; i < carouselArray.length(); i++) {
				carousel.add(new CarouselItem(carouselArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return carousel;
	}

	/**
	 * Gives read access to one image entry: its thumbnail and its full-size source.
	 */
	class CarouselItem {

		private JSONObject json;
		private static final String IMAGES_TAG = "images";
		private static final String THUMB_TAG = "thumb";
		private static final String SOURCE_TAG = "source";

		private CarouselItem(JSONObject json) {
			this.json = json;
		}

		public String getThumb() {
			String s = null;
			try {
				s = this.json.getString(THUMB_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			return s;
		}

		public String getSource() {
			String s = null;
			try {
				s = this.json.getString(SOURCE_TAG);
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
			return s;
		}
	}

	/**
	 * Restores the element state from the parcel, then rebuilds the variation manager from the
	 * restored JSON, as the JSON constructor does. The option manager is again built lazily.
	 */
	private UAModelWebshopItem(Parcel in) {
		super(in);
		try {
			itemVariation = new ManagerItemVariation(this.toJsonObject().getJSONArray("variations"));
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * Parcelable needs this creator to rebuild items from a parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<UAModelWebshopItem> CREATOR = new Parcelable.Creator<UAModelWebshopItem>() {
		public UAModelWebshopItem createFromParcel(Parcel in) {
			return new UAModelWebshopItem(in);
		}

		public UAModelWebshopItem[] newArray(int size) {
			return new UAModelWebshopItem[size];
		}
	};
}
