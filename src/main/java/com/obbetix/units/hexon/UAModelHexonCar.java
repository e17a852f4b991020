/*
 * Wraps one car listing's JSON so it can be shown and passed between Android components. The
 * constructor saves a shared static Context and reads the title. It then builds a table from JSON
 * key to label in the current language, and uses that table to copy display-ready values out of
 * the JSON into a map keyed by label. Last, it collects the thumbnail URLs. Getters look values up
 * through both maps, so the label table must be built before the detail map. Parceling keeps only
 * the raw JSON, and rebuilding passes a null Context, so it relies on the static Context saved by
 * an earlier construction.
 */
package com.obbetix.units.hexon;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.helpers.UACurrency;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UAImagePair;
import com.obbetix.model.UALanguage;
import com.obbetix.model.UALanguage.UALang;
import com.obbetix.model.UAModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelHexonCar implements Parcelable {
	private static final String TYPE_TAG = "type";
	private static final String MODEL_TAG = "model";
	private static final String BRAND_TAG = "merk";
	private static final String SHOP_TAG = "shop";
	private static final String KM_TAG = "kilometerstand";
	private static final String TITLE_TAG = "title";
	private static final String DATE_TAG = "datum_deel_1";
	private static final String PRICE_TAG = "prijs";
	private static final String FUEL_TAG = "brandstof";
	private static final String VERSNELLING_TAG = "transmissie";
	private static final String YEAR_TAG = "bouwjaar";
	private static final String COLOR_TAG = "kleur";
	private static final String BTW_MARGE_TAG = "btw_marge";
	private static final String CC_TAG = "cilinder_inhoud";
	private static final String DOORS_TAG = "aantal_deuren";
	private static final String POWER_KW_TAG = "vermogen_motor_kw";
	private static final String POWER_HP_TAG = "vermogen_motor_pk";
	private static final String GEWICHT_TAG = "massa";
	private static final String CILINDERS_TAG = "cilinder_aantal";
	private static final String IMAGES_OBJECT_TAG ="afbeeldingen";
	private static final String IMAGES_CONTENT_TAG = "afbeelding";
	private static final String THUMB_OBJECT_TAG = "thumb";
	private JSONObject json;
	private ArrayList<String> thumbs;
	private ArrayList<UAImagePair> imageList;
	private HashMap<String, String> labelDictionary;
	private HashMap<String, String> detailDictionary;
	public static final String CAR_TAG = "car";
	/**
	 * Shared by every instance and replaced by any later non-null Context; it is used for the
	 * language lookup and for currency formatting.
	 */
	private static Context context;
	private String title;
	private static final String TAG = UAModelHexonCar.class.getName();
	
	// Constructor for HexonCars
	protected UAModelHexonCar(JSONObject json, Context c) {
		// Only a non-null Context replaces the shared one, so the parcel path, which passes null,
		// reuses the last one stored.
		if(c!=null)
			context = c;
		this.json = json;
		// With no Context or no JSON, the title, both maps and the thumbnail list stay null.
		if(context == null || json == null)
			return;
		try{
			// A missing title is logged and left null; construction still goes on.
			this.title = json.getString(TITLE_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		// The label table must exist first, because makeDetailDictionary walks its keys.
		this.labelDictionary = makeLabelDictionary(UAModel.getInstance(context).getLanguage());
		this.detailDictionary = makeDetailDictionary(json);
		this.makeImageLists(json);
	}
	private void makeImageLists(JSONObject js){
		thumbs = new ArrayList<String>();
		try {
			JSONObject imagesObj = js.getJSONObject(IMAGES_OBJECT_TAG);
			JSONArray imgArray = imagesObj.getJSONArray(IMAGES_CONTENT_TAG);
			JSONArray thumbArray = imagesObj.getJSONArray(THUMB_OBJECT_TAG);
			// The loop count comes from the image array but each read is from the thumb array; a
			// JSONException at any index ends the loop, and the entries already added are kept.
			for (int i = 0 ; i < imgArray.length() ; i++) {
				thumbs.add(thumbArray.getString(i));
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		
	}
	private HashMap<String, String> makeDetailDictionary(JSONObject js){
		HashMap<String, String> detailMap = new HashMap<String, String>();
		// Walks every JSON key that has a label; HashMap order is not defined, so values are
		// filled in no fixed order.
		Iterator<?> it = labelDictionary.keySet().iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			String label = labelDictionary.get(key);
			try{
				// A value whose string form is "{}" (an empty JSON object) is left out, so its
				// getter returns null.
				if(!js.getString(key).equals("{}"))
					if(key.equals(PRICE_TAG) && js.getString(key).length() > 3 ){
						String raw = js.getString(key);
						String price = UACurrency.getFormattedCurrency(context, raw);
						detailMap.put(label, price);
					} else { 
						if(key.equals(KM_TAG) && js.getString(key).length() > 3 ){
							String raw = js.getString(key);
							// Adds one dot before the last three characters, e.g. "125000" becomes
							// "125" + "." + "000" = "125.000", and "1250000" becomes "1250.000".
							String km = raw.substring(0, raw.length() - 3) + "." + raw.substring(raw.length() - 3);
							detailMap.put(label, km);
						}else detailMap.put(label, js.getString(key));
					}
			} catch (JSONException e) {
				UALogger.logException(TAG, e);
			}
		}
		return detailMap;
		
	}
	/**
	 * Maps each JSON key to the label used as the key of the detail map; the shop and date labels
	 * are fixed text rather than language lookups.
	 */
	private HashMap<String, String> makeLabelDictionary(UALanguage lang) {
		HashMap<String, String> labelMap = new HashMap<String, String>();
		labelMap.put(SHOP_TAG, "Shop"); //TODO: translate
		labelMap.put(BRAND_TAG, lang.getString(UALang.catalog_hexon_label_brand));
		labelMap.put(MODEL_TAG, lang.getString(UALang.catalog_hexon_label_model));
		labelMap.put(TYPE_TAG, lang.getString(UALang.catalog_hexon_label_type));
		labelMap.put(DOORS_TAG, lang.getString(UALang.catalog_hexon_label_numberdoors));
		labelMap.put(KM_TAG, lang.getString(UALang.catalog_hexon_label_mileage));
		labelMap.put(FUEL_TAG, lang.getString(UALang.catalog_hexon_label_fuel));
		labelMap.put(VERSNELLING_TAG, lang.getString(UALang.catalog_hexon_label_transmission));
		labelMap.put(BTW_MARGE_TAG, lang.getString(UALang.catalog_hexon_label_vat));
		labelMap.put(COLOR_TAG, lang.getString(UALang.catalog_hexon_label_color));
		labelMap.put(YEAR_TAG, lang.getString(UALang.catalog_hexon_label_constructionyear));
		labelMap.put(DATE_TAG, "Datum");//TODO: translate
		labelMap.put(PRICE_TAG, lang.getString(UALang.catalog_hexon_label_price));
		labelMap.put(GEWICHT_TAG, lang.getString(UALang.catalog_hexon_label_weight));
		labelMap.put(CILINDERS_TAG, lang.getString(UALang.catalog_hexon_label_amountcilinders));
		labelMap.put(CC_TAG, lang.getString(UALang.catalog_hexon_label_cilindercapacity));
		labelMap.put(POWER_HP_TAG, lang.getString(UALang.catalog_hexon_label_powerhp));
		labelMap.put(POWER_KW_TAG, lang.getString(UALang.catalog_hexon_label_powerkw));
		return labelMap;
	}
	public static final Parcelable.Creator<UAModelHexonCar> CREATOR =
			new Parcelable.Creator<UAModelHexonCar>() {
				public UAModelHexonCar createFromParcel(Parcel in) {
					try { return new UAModelHexonCar(in); }
					catch (JSONException e) {
						UALogger.logException(TAG, e);
						return null;
					}
				}
				public UAModelHexonCar[] newArray(int size) {
					return new UAModelHexonCar[size];
				}
			};
	/**
	 * Passes a null Context, so the static Context from an earlier construction is used.
	 */
	private UAModelHexonCar(Parcel in) throws JSONException { this(new JSONObject(in.readString()), null); }
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON is written; every derived field is rebuilt from it when the object is read
		// back.
		dest.writeString(json.toString());
	}
	protected String getShop(){
		// A two-step lookup, from JSON key to label to value; it returns null when the value was
		// skipped or missing.
		return detailDictionary.containsKey(labelDictionary.get(SHOP_TAG)) ? detailDictionary.get(labelDictionary.get(SHOP_TAG)) : null;
	}
	public String getBrand() {
		return detailDictionary.containsKey(labelDictionary.get(BRAND_TAG)) ? detailDictionary.get(labelDictionary.get(BRAND_TAG)) : null;
	}
	public String getModel() {
		return detailDictionary.containsKey(labelDictionary.get(MODEL_TAG)) ? detailDictionary.get(labelDictionary.get(MODEL_TAG)) : null;
	}
	public String getType() {
		return detailDictionary.containsKey(labelDictionary.get(TYPE_TAG)) ? detailDictionary.get(labelDictionary.get(TYPE_TAG)) : null;
	}
	public String getKm() {
		return detailDictionary.containsKey(labelDictionary.get(KM_TAG)) ? detailDictionary.get(labelDictionary.get(KM_TAG)) : null;
	}
	public String getName() {
		// Needs both brand and model, e.g. "Audi" and "A4" give "Audi A4"; if either is absent, it
		// returns null.
		return detailDictionary.containsKey(labelDictionary.get(BRAND_TAG)) && detailDictionary.containsKey(labelDictionary.get(MODEL_TAG)) ? detailDictionary.get(labelDictionary.get(BRAND_TAG)) + " " + detailDictionary.get(labelDictionary.get(MODEL_TAG)) : null;
	}
	public String getPrice() {
		return detailDictionary.containsKey(labelDictionary.get(PRICE_TAG)) ? detailDictionary.get(labelDictionary.get(PRICE_TAG)) : null;
	}
	public String getTitle(){
		return title;
	}
	public String getThumb() {
		// return the first thumbnail
		return thumbs.isEmpty() ? null : thumbs.get(0);
	}
	public ArrayList<UAImagePair> getImageList(){
		// The list is built once and cached; later calls return the same list.
		if(imageList==null){
			imageList = new ArrayList<UAImagePair>();
			
			JSONArray itemImages = null;
			try {
				itemImages = this.json.getJSONObject(IMAGES_OBJECT_TAG).getJSONArray(IMAGES_CONTENT_TAG);
			} catch (JSONException e) { e.printStackTrace(); }
			if(itemImages!=null){
				int itemImagesLength = itemImages.length();
				// Pairs image i with thumbnail i, and adds a pair only when both strings were
				// read.
				for(int i = 0; i < itemImagesLength; i++) {
					String image = null, thumb = null;
					try {
						image = itemImages.getString(i);
						thumb = thumbs.get(i);
					} catch (JSONException e) { e.printStackTrace(); }	
					if(image!=null && thumb!=null)
						imageList.add(new UAImagePair(thumb, image));
				}
			}
		}
		return imageList;
	}
	public ArrayList<UAImagePair> getImageListWithTitle(){
		// Reads the cached imageList directly, so getImageList must have run first; each pair is
		// rebuilt with the car title added.
		ArrayList<UAImagePair> pairWithTitle = new ArrayList<UAImagePair>();
		Iterator<UAImagePair> it = imageList.iterator();
		while(it.hasNext()){
			UAImagePair pair = it.next();
			pairWithTitle.add(new UAImagePair(title, pair.getThumb(), pair.getSource()));
		}
		return pairWithTitle;
	}
	protected Map<String, String> getDetailMap() {
		// Returns the map itself, so changes made by a caller are seen by the getters.
		return detailDictionary;
	}
}
