/*
 * Reads the contact unit's JSON, held by the UnitItem base, and exposes it as typed values: the
 * contacts under content.contacts, the newsletter text and comment flag under content.newsletter,
 * and the top-level uid. Each getter logs a parse error and falls back to an empty or false value
 * instead of returning null.
 */
package com.obbetix.units.contact;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelContact extends UnitItem
{
	private static final String TAG = UAModelContact.class.getName();
	
	private static final String CONTENT = "content";
	private static final String CONTACTS = "contacts";
	private static final String NEWSLETTER = "newsletter";
	private static final String NEWSLETTER_TEXT_TAG = "text";
	/**
	 * Same key text as CONTACT_COMMENT, but read from the newsletter object as a boolean rather
	 * than from a contact as a string.
	 */
	private static final String NEWSLETTER_COM_ALLOWED = "comment";
	
	private static final String CONTACT_ID = "id";
	private static final String CONTACT_UID = "uid";
	private static final String CONTACT_NAME = "name";
	private static final String CONTACT_ADDRESS = "address";
	private static final String CONTACT_POSTCODE = "postalcode";
	private static final String CONTACT_CITY = "city";
	private static final String CONTACT_COUNTRY = "country";
	private static final String CONTACT_PHONE = "phone";
	private static final String CONTACT_MOBILE = "mobile";
	private static final String CONTACT_EMAIL = "email";
	private static final String CONTACT_COMMENT = "comment";
	private static final String CONTACT_HAS_MAP = "map";
	private static final String CONTACT_LATITUDE = "latitude";
	private static final String CONTACT_LONGITUDE = "longitude";
	
	public UAModelContact(Context context, String jsonString) {
		super(context, jsonString);
	}

	public List<UAContactItem> getContacts()
	{
		// Stays null unless a non-empty array is found; the finally block turns that case into an
		// empty list.
		List<UAContactItem> units = null;

		try {
			// getJSONObject and getJSONArray throw rather than return null when a key is missing,
			// so an absent content or contacts key ends in the catch.
			JSONArray contacts = getJsonData().getJSONObject(CONTENT).getJSONArray(CONTACTS);
			if (contacts != null && contacts.length() > 0) {
				int unitSize = contacts.length();
				units = new ArrayList<UAContactItem>();
				for (int i = 0; i < unitSize; i++) {
					JSONObject contactJsonObj = contacts.getJSONObject(i);
					// The id is required: a contact without a numeric id throws, and the catch
					// then replaces every contact parsed so far with an empty list. Optional
					// strings become empty when absent or JSON null, the map flag becomes false,
					// and latitude or longitude become -1.
					units.add(new UAContactItem(
						contactJsonObj.getInt(CONTACT_ID),
						!contactJsonObj.isNull(CONTACT_UID) ? contactJsonObj.getString(CONTACT_UID) : "",
						!contactJsonObj.isNull(CONTACT_NAME) ? contactJsonObj.getString(CONTACT_NAME) : "",
						!contactJsonObj.isNull(CONTACT_ADDRESS) ? contactJsonObj.getString(CONTACT_ADDRESS) : "",
						!contactJsonObj.isNull(CONTACT_POSTCODE) ? contactJsonObj.getString(CONTACT_POSTCODE) : "",
						!contactJsonObj.isNull(CONTACT_CITY) ? contactJsonObj.getString(CONTACT_CITY) : "",
						!contactJsonObj.isNull(CONTACT_COUNTRY) ? contactJsonObj.getString(CONTACT_COUNTRY) : "",
						!contactJsonObj.isNull(CONTACT_PHONE) ? contactJsonObj.getString(CONTACT_PHONE) : "",
						!contactJsonObj.isNull(CONTACT_MOBILE) ? contactJsonObj.getString(CONTACT_MOBILE) : "",
						!contactJsonObj.isNull(CONTACT_EMAIL) ? contactJsonObj.getString(CONTACT_EMAIL) : "",
						!contactJsonObj.isNull(CONTACT_COMMENT) ? contactJsonObj.getString(CONTACT_COMMENT) : "",
						!contactJsonObj.isNull(CONTACT_HAS_MAP) ? contactJsonObj.getBoolean(CONTACT_HAS_MAP) : false,
						!contactJsonObj.isNull(CONTACT_LATITUDE) ? contactJsonObj.getDouble(CONTACT_LATITUDE) : -1,
						!contactJsonObj.isNull(CONTACT_LONGITUDE) ? contactJsonObj.getDouble(CONTACT_LONGITUDE) : -1));
				}
			}
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			units = new ArrayList<UAContactItem>();
		} finally {
			if (units == null) 
				units = new ArrayList<UAContactItem>();
		}
		return units;
	}

	public String getNewsletterText()
	{
		String newsletterText = "";

		try {
			newsletterText = getJsonData().getJSONObject(CONTENT).getJSONObject(NEWSLETTER).getString(NEWSLETTER_TEXT_TAG);
			// getString turns a JSON null into the text "null", so that text is mapped back to an
			// empty string.
			if (newsletterText == null || newsletterText == "null" || newsletterText.equals(null) || newsletterText.equals("null"))
				newsletterText = "";
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			newsletterText = "";
		}
		return newsletterText;
	}

	public boolean getNewsletterCommentAllowed()
	{
		boolean commentAllowed = false;

		try {
			// A missing newsletter object or comment key, or a value that is not a boolean, throws
			// and leaves the result false.
			commentAllowed = getJsonData().getJSONObject(CONTENT).getJSONObject(NEWSLETTER).getBoolean(NEWSLETTER_COM_ALLOWED);
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			commentAllowed = false;
		}
		return commentAllowed;
	}

	public String getUnitUid()
	{
		String uid = "";

		try {
			// Read from the top level of the unit JSON rather than from content; a missing key is
			// logged and the method returns an empty string.
			uid = getJsonData().getString("uid");
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return uid;
	}
}
