/*
 * Keeps the signed-in user's profile as text entries in one SecurePreferences store, reached
 * through a single shared instance from getInstance. Each field has a getter and a setter keyed by
 * a UserDetail constant. Setters store null or the literal text "null" as an empty string, and
 * getters return an empty string for a key that was never stored. Credits and the activated flag
 * are also kept as text and turned back into numbers on read. clearAll and override both wipe
 * stored data, but override touches only the keys that UserDetail lists.
 */
package com.obbetix.model;

import android.content.Context;

import com.obbetix.custom.SecurePreferences;

public class UserModel {
	
	public static final String USER_KEY_TAG = "user";
	
	private static final String TAG = "UserModel.class";
	/**
	 * Store name passed to SecurePreferences; UserVouchersAndDeals opens its own store under a
	 * different name.
	 */
	private static final String SHARED_PREFERENCES = "ua_um";
	
	private Context mContext;
	private SecurePreferences sPref;
	
	
	/**
	 * The one shared instance, created by the first getInstance call and reused after that.
	 */
	private static UserModel usrModel;
	
	
	private UserModel(Context context) {
		setContext(context);
		setSharedPreferences();
	}
	
	/**
	 * The first call builds the instance. Later calls only swap in the new context, and
	 * setSharedPreferences returns early once sPref exists, so the store opened with the first
	 * context stays in use.
	 */
	public static UserModel getInstance(Context context) {
		if(usrModel == null) {
			usrModel = new UserModel(context);
		}
		else {
			usrModel.setContext(context);
			usrModel.setSharedPreferences();
		}
		
		return usrModel;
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
		// The guard makes this a one-time step: the store is opened with whatever context is
		// current on the first call and is kept for the life of the instance.
		if(sPref == null) {
			sPref = new SecurePreferences(mContext, SHARED_PREFERENCES, "YOUR_PREFERENCES_KEY", true);
		}
	}
	
	/**
	 * Hands the wipe to the store's own clear method, whereas override below removes just the
	 * UserDetail keys.
	 */
	public void clearAll() {
		sPref.clear();
	}
	
	/**
	 * Removes the entry for each UserDetail constant in turn, so any entry stored under a key
	 * outside that enum is left in place.
	 */
	public void override() {
		for(UserDetail d : UserDetail.values()) {
			sPref.removeValue(d.key());
		}
	}
	
	/*
	 * Enumeration for key values for user session values
	 */
	public enum UserDetail {
		FIRST_NAME ("firstname"),
		LAST_NAME ("lastname"),
		BARCODE ("barcode"),
		EMAIL ("email"),
		USER_UID ("user_uid"),
		USER_ID ("id"),
		CREATED ("created"),
		UPDATED ("updated"),
		REMOVED ("removed"),
		CLIENT_CODE ("clientcode"),
		USER_IMAGE ("image"),
		USER_THUMB ("thumb"),
		ACTIVATED ("activated"),
		PHONE ("phone"),
		PREPOSITION ("preposition"),
		ADDRESS ("address"),
		STREET("street"),
		HOUSENUMBER("housenumber"),
		CITY ("city"),
		POSTALCODE ("postalcode"),
		CREDITS("credits"),
		COUNTRY("country");
		
		String mKey;
		
		UserDetail(String key){
			this.mKey = key;
		}
		
		public String key() {
			return mKey;
		}
	}
	
	/**
	 * Every string getter below follows this shape. A key that was never written yields "", so a
	 * caller cannot tell an unset field from one saved as empty.
	 */
	public String getUserUid() {
		if(sPref.containsKey(UserDetail.USER_UID.key())) {
			return sPref.getString(UserDetail.USER_UID.key());
		}
		return "";
	}
	
	/**
	 * Every string setter below follows this shape. Both null and the four-letter text "null" are
	 * stored as "", so setUserUid("null") makes getUserUid return "". Any other value, including
	 * "", is stored as given.
	 */
	public void setUserUid(String uid) {
		if(uid != null && !uid.equals("null")){
			sPref.put(UserDetail.USER_UID.key(), uid);
		}
		else {
			sPref.put(UserDetail.USER_UID.key(), "");
		}
	}
	
	

	public String getFirstname() {
		if(sPref.containsKey(UserDetail.FIRST_NAME.key())) {
			return sPref.getString(UserDetail.FIRST_NAME.key());
		}
		return "";
	}
	public void setFirstname(String firstname) {
		if(firstname != null && !firstname.equals("null")){
			sPref.put(UserDetail.FIRST_NAME.key(), firstname);
		}
		else {
			sPref.put(UserDetail.FIRST_NAME.key(), "");
		}
	}
	public String getLastname() {
		if(sPref.containsKey(UserDetail.LAST_NAME.key())) {
			return sPref.getString(UserDetail.LAST_NAME.key());
		}
		return "";
	}
	public void setLastname(String lastname) {
		if(lastname != null && !lastname.equals("null")){
			sPref.put(UserDetail.LAST_NAME.key(), lastname);
		}
		else {
			sPref.put(UserDetail.LAST_NAME.key(), "");
		}
	}
	public String getEmail() {
		if(sPref.containsKey(UserDetail.EMAIL.key())) {
			return sPref.getString(UserDetail.EMAIL.key());
		}
		return "";
	}
	public void setEmail(String email) {
		if(email != null && !email.equals("null")){
			sPref.put(UserDetail.EMAIL.key(), email);
		}
		else {
			sPref.put(UserDetail.EMAIL.key(), "");
		}
	}
	public String getClientcode() {
		if(sPref.containsKey(UserDetail.CLIENT_CODE.key())) {
			return sPref.getString(UserDetail.CLIENT_CODE.key());
		}
		return "";
	}
	public void setClientcode(String clientcode) {
		if(clientcode != null && !clientcode.equals("null")){
			sPref.put(UserDetail.CLIENT_CODE.key(), clientcode);
		}
		else {
			sPref.put(UserDetail.CLIENT_CODE.key(), "");
		}
	}
	public String getUserImage() {
		if(sPref.containsKey(UserDetail.USER_IMAGE.key())) {
			return sPref.getString(UserDetail.USER_IMAGE.key());
		}
		return "";
	}
	public void setUserImage(String userImage) {
		if(userImage != null && !userImage.equals("null")){
			sPref.put(UserDetail.USER_IMAGE.key(), userImage);
		}
		else {
			sPref.put(UserDetail.USER_IMAGE.key(), "");
		}
	}
	public String getUserThumb() {
		if(sPref.containsKey(UserDetail.USER_THUMB.key())) {
			return sPref.getString(UserDetail.USER_THUMB.key());
		}
		return "";
	}
	public void setUserThumb(String userThumb) {
		if(userThumb != null && !userThumb.equals("null")){
			sPref.put(UserDetail.USER_THUMB.key(), userThumb);
		}
		else {
			sPref.put(UserDetail.USER_THUMB.key(), "");
		}
	}
	public String getPhone() {
		if(sPref.containsKey(UserDetail.PHONE.key())) {
			return sPref.getString(UserDetail.PHONE.key());
		}
		return "";
	}
	public void setPhone(String phone) {
		if(phone != null && !phone.equals("null")){
			sPref.put(UserDetail.PHONE.key(), phone);
		}
		else {
			sPref.put(UserDetail.PHONE.key(), "");
		}
	}
	public String getStreet() {
		if(sPref.containsKey(UserDetail.STREET.key())) {
			return sPref.getString(UserDetail.STREET.key());
		}
		return "";
	}
	public void setStreet(String street) {
		if(street != null && !street.equals("null")){
			sPref.put(UserDetail.STREET.key(), street);
		}
		else {
			sPref.put(UserDetail.STREET.key(), "");
		}
	}
	public String getCity() {
		if(sPref.containsKey(UserDetail.CITY.key())) {
			return sPref.getString(UserDetail.CITY.key());
		}
		return "";
	}
	public void setCity(String city) {
		if(city != null && !city.equals("null")){
			sPref.put(UserDetail.CITY.key(), city);
		}
		else {
			sPref.put(UserDetail.CITY.key(), "");
		}
	}
	public String getPostalcode() {
		if(sPref.containsKey(UserDetail.POSTALCODE.key())) {
			return sPref.getString(UserDetail.POSTALCODE.key());
		}
		return "";
	}
	
	public String getHousenumber() {
		if(sPref.containsKey(UserDetail.HOUSENUMBER.key())) {
			return sPref.getString(UserDetail.HOUSENUMBER.key());
		}
		return "";
	}
	public void setHousenumber(String housenumber) {
		if(housenumber != null && !housenumber.equals("null")){
			sPref.put(UserDetail.HOUSENUMBER.key(), housenumber);
		}
		else {
			sPref.put(UserDetail.HOUSENUMBER.key(), "");
		}
	}
	
	public void setPostalcode(String postalcode) {
		if(postalcode != null && !postalcode.equals("null")){
			sPref.put(UserDetail.POSTALCODE.key(), postalcode);
		}
		else {
			sPref.put(UserDetail.POSTALCODE.key(), "");
		}
	}
	public String getCountry() {
		if(sPref.containsKey(UserDetail.COUNTRY.key())) {
			return sPref.getString(UserDetail.COUNTRY.key());
		}
		return "";
	}
	public void setCountry(String country) {
		if(country != null && !country.equals("null")){
			sPref.put(UserDetail.COUNTRY.key(), country);
		}
		else {
			sPref.put(UserDetail.COUNTRY.key(), "");
		}
	}
	public String getPreposition() {
		if(sPref.containsKey(UserDetail.PREPOSITION.key())) {
			return sPref.getString(UserDetail.PREPOSITION.key());
		}
		return "";
	}
	public void setPreposition(String preposition) {
		if(preposition != null && !preposition.equals("null")){
			sPref.put(UserDetail.PREPOSITION.key(), preposition);
		}
		else {
			sPref.put(UserDetail.PREPOSITION.key(), "");
		}
	}
	public String getBarcode() {
		if(sPref.containsKey(UserDetail.BARCODE.key())) {
			return sPref.getString(UserDetail.BARCODE.key());
		}
		return "";
	}
	public void setBarcode(String barcode) {
		if(barcode != null && !barcode.equals("null")){
			sPref.put(UserDetail.BARCODE.key(), barcode);
		}
		else {
			sPref.put(UserDetail.BARCODE.key(), "");
		}
	}
	
	/**
	 * Stored under the key "id", which keeps it separate from the USER_UID entry under "user_uid".
	 */
	public String getUserId() {
		if(sPref.containsKey(UserDetail.USER_ID.key())) {
			return sPref.getString(UserDetail.USER_ID.key());
		}
		return "";
	}
	
	public void setUserId(String userId) {
		if(userId != null && !userId.equals("null")){
			sPref.put(UserDetail.USER_ID.key(), userId);
		}
		else {
			sPref.put(UserDetail.USER_ID.key(), "");
		}
	}
	
	public String getCreated() {
		if(sPref.containsKey(UserDetail.CREATED.key())) {
			return sPref.getString(UserDetail.CREATED.key());
		}
		return "";
	}
	
	public void setCreated(String created) {
		if(created != null && !created.equals("null")){
			sPref.put(UserDetail.CREATED.key(), created);
		}
		else {
			sPref.put(UserDetail.CREATED.key(), "");
		}
	}
	
	public String getUpdated() {
		if(sPref.containsKey(UserDetail.UPDATED.key())) {
			return sPref.getString(UserDetail.UPDATED.key());
		}
		return "";
	}
	
	public void setUpdated(String updated) {
		if(updated != null && !updated.equals("null")){
			sPref.put(UserDetail.UPDATED.key(), updated);
		}
		else {
			sPref.put(UserDetail.UPDATED.key(), "");
		}
	}
	
	public String getRemoved() {
		if(sPref.containsKey(UserDetail.REMOVED.key())) {
			return sPref.getString(UserDetail.REMOVED.key());
		}
		return "";
	}
	
	public void setRemoved(String removed) {
		if(removed != null && !removed.equals("null")){
			sPref.put(UserDetail.REMOVED.key(), removed);
		}
		else {
			sPref.put(UserDetail.REMOVED.key(), "");
		}
	}
	
	
	/**
	 * Credits are kept as decimal text and parsed back, and no entry gives 0. setCredits always
	 * writes a non-negative integer as text, so values written through it parse cleanly; for
	 * example, "12" gives 12.
	 */
	public int getCredits(){
		if(sPref.containsKey(UserDetail.CREDITS.key())) {
			return Integer.parseInt(sPref.getString(UserDetail.CREDITS.key()));
		}
		
		return 0;
		
	}
	
	/**
	 * Negative counts are clamped to zero before storing: setCredits(-3) stores "0", and
	 * setCredits(12) stores "12".
	 */
	public void setCredits(int credits) {
		sPref.put(UserDetail.CREDITS.key(), (credits >= 0 ? credits+"" : "0"));
	}
	
	
	/**
	 * Kept as the text "1" or "0", in the same string form as every other field.
	 */
	public void setActivated(boolean activated){
		sPref.put(UserDetail.ACTIVATED.key(), (activated ? "1" : "0"));
	}
	
	/**
	 * Returns true only when the stored text parses to exactly 1; "0", or no entry at all, gives
	 * false.
	 */
	public boolean getActivated() {
		if(sPref.containsKey(UserDetail.ACTIVATED.key())) {
			if(Integer.parseInt(sPref.getString(UserDetail.ACTIVATED.key())) == 1)
				return true;
			else return false;
		}
		
		return false;
	}

}
