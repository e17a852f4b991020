/*
 * Holds one address as a flat JSONObject using the keys declared below, and carries it across a
 * Parcel as that object's JSON string. One constructor takes either a geocoder result or an
 * already flat object. For a geocoder result it walks address_components, copying each component's
 * long_name under street, country, postal code, city or house number according to its types. It
 * then rewrites formatted_address so that the first part ends in a line break. Getters read one
 * key each; a missing or mistyped key is logged and gives a fallback: null for most strings, ""
 * for country name, and -1 for numbers.
 */
package com.obbetix.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.logging.UALogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAAddress implements Parcelable{
	
	private static final String TAG = UAAddress.class.getName();

	/**
	 * The only state: every getter and setter reads or writes it, and writeToParcel serializes it.
	 */
	private JSONObject js;
	
	public static final String FORMATTED_ADDRESS = "formatted_address";
	public static final String DISPLAY_ADDRESS = "display_address";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "logitude";
	public static final String POSTAL_CODE = "postal_code";
	public static final String COUNTRY_CODE = "country_code";
	
	public static final String COUNTRY_NAME = "country_name";
	public static final String CITY = "city";
	public static final String STREET = "street";
	public static final String HOUSE_NUMBER = "house_number";
	
	public static final String ADDITION = "addition";
	public static final String FEATURE = "feature";
	public static final String MAX_LINES = "max_address_lines";
	
	public static final String FORMATTED_ADDRESS_STREET = "formatted_address_street";
	public static final String FORMATTED_ADDRESS_POSTAL = "formatted_address_postal";
	
	
	// JSON FIELDS TO FIND DATA INSIDE GEOCODE API
	private static final String ADDRESS_COMPONENTS_TAG = "address_components";
	private static final String TYPES_TAG = "types";
	private static final String LONG_NAME_TAG = "long_name";
	private static final String ROUTE_TAG = "route";
	private static final String COUNTRY_TAG = "country";
	private static final String POSTAL_CODE_TAG = "postal_code";
	private static final String LOCALITY_TAG = "locality";
	private static final String STREET_NUMBER_TAG = "street_number";
	private static final String FORMATTED_ADDRESS_TAG = "formatted_address";
	/**
	 * this.js is created before parsing, so after this constructor it is never null. Keys written
	 * before a JSONException are kept and later ones are skipped.
	 */
	public UAAddress(JSONObject js) {
		this.js = new JSONObject();
		try {
			if (js.has(ADDRESS_COMPONENTS_TAG)){
				JSONArray addressArray=js.getJSONArray(ADDRESS_COMPONENTS_TAG);
				for (int i = 0; i < addressArray.length();i  ++) {

					JSONObject addressObject=addressArray.getJSONObject(i);

					// A component can list several types, and each matching type writes its key. A
					// later component with the same type overwrites an earlier one.
					for (int j = 0; j < addressObject.getJSONArray(TYPES_TAG).length(); j ++)
					{
						String type = addressObject.getJSONArray(TYPES_TAG).getString(j);
						if (type.equals(ROUTE_TAG))
							this.js.put(STREET, addressObject.getString(LONG_NAME_TAG));
						if (type.equals(COUNTRY_TAG))
							this.js.put(COUNTRY_NAME, addressObject.getString(LONG_NAME_TAG));
						if (type.equals(POSTAL_CODE_TAG))
							this.js.put(POSTAL_CODE, addressObject.getString(LONG_NAME_TAG));
						if (type.equals(LOCALITY_TAG))
							this.js.put(CITY, addressObject.getString(LONG_NAME_TAG));
						if (type.equals(STREET_NUMBER_TAG))
							this.js.put(HOUSE_NUMBER, addressObject.getString(LONG_NAME_TAG));
					}
				}
				// For example, formatted_address "Main St 5, 1234 Town" with house number "5"
				// becomes "Main St 5 \n1234 Town". replace changes every occurrence of "5, ", and
				// the street name is used the same way when there is no house number. If the input
				// has no formatted_address, getString throws and the key is left unset.
				String readableAddressBuilder;
				// Creates the first line of the address
				if (this.js.has(HOUSE_NUMBER))
					readableAddressBuilder = js.getString(FORMATTED_ADDRESS).replace(this.js.getString(HOUSE_NUMBER)+", ", this.js.getString(HOUSE_NUMBER)+" \n");
				else if (this.js.has(STREET))
					readableAddressBuilder = js.getString(FORMATTED_ADDRESS).replace(this.js.getString(STREET)+", ", this.js.getString(STREET)+" \n");
				else 
					readableAddressBuilder = js.getString(FORMATTED_ADDRESS);
				
				this.js.put(FORMATTED_ADDRESS, readableAddressBuilder);

			}else{

				// The five keys are copied as they are. get throws on the first missing key, so
				// the keys after it are not copied, and no coordinates or formatted address are
				// taken.
				this.js.put(STREET, js.get(STREET));
				this.js.put(HOUSE_NUMBER, js.get(HOUSE_NUMBER));
				this.js.put(POSTAL_CODE, js.get(POSTAL_CODE));
				this.js.put(CITY, js.get(CITY));
				this.js.put(COUNTRY_NAME, js.get(COUNTRY_NAME));
			}
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * Reads the string written by writeToParcel; if it fails to parse, js stays null.
	 */
	private UAAddress(Parcel parcel) {
		String str = parcel.readString();
		try {
			this.js = new JSONObject(str);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	public void setHouseNumber(int number){
		try {
			js.put(HOUSE_NUMBER, number);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	/**
	 * getInt also accepts a numeric string such as "12"; text such as "12a" fails and gives -1.
	 */
	public int getHouseNumber(){
		int h = -1;
		try {
			h = js.getInt(HOUSE_NUMBER);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return h;
	}

	public void setAddition(String add){
		try {
			js.put(ADDITION, add);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
	}

	public String getAddition(){
		String add = null;
		try {
			add = js.getString(ADDITION);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return add;
	}

	public String getFormattedAddress(){
		String formattedAddr = null;
		try {
			formattedAddr = js.getString(FORMATTED_ADDRESS);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return formattedAddr;
	}

	public String getCountryName()
	{
		String country = "";
		try {
			country = js.getString(COUNTRY_NAME);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return country;
	}

	public String getPostalCode(){
		String postalCode = null;
		try {
			postalCode = js.getString(POSTAL_CODE);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return postalCode;
	}

	/**
	 * Returns -1 when the key is absent, as it is after either JSON constructor, neither of which
	 * writes coordinates.
	 */
	public double getLatitude(){
		double lat = -1;
		try {
			lat = js.getDouble(LATITUDE);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return lat;
	}

	public double getLongitude() {
        double lon = -1;
		try {
			lon = js.getDouble(LONGITUDE);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return lon;
	}

	public String getCity(){
		String city = null;
		try {
			city = js.getString(CITY);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return city;
	}

	public String getStreet(){
		String street = null;
		try {
			street = js.getString(STREET);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return street;
	}

	/**
	 * Returns the value as text, so a number stored by setHouseNumber(7) comes back as "7".
	 */
	public String getHousenumber(){
		String number = null;
		try {
			number = js.getString(HOUSE_NUMBER);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return number;
	}

	/**
	 * Returns the underlying JSON representation of this address.
	 */
	public JSONObject toJsonObject(){
		return this.js;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(js.toString());
    }
    
    /**
     * Rebuilds instances through the private Parcel constructor; Parcelable requires this static
     * field to be named CREATOR.
     */
    public static final Parcelable.Creator<UAAddress> CREATOR = new Parcelable.Creator<UAAddress>() {
        public UAAddress createFromParcel(Parcel in) {
            return new UAAddress(in);
        }

        public UAAddress[] newArray(int size) {
            return new UAAddress[size];
        }
    };

}
