/*
 * Home-screen model built on a UnitItem's JSON. The constructor takes the portrait and landscape
 * image URLs from content.image and deletes the image files recorded in the default
 * SharedPreferences. It then runs ApplicationImageDownloader and blocks until it finishes; the
 * downloader's handler saves the returned map into the same preferences. getHomeImageLandscape and
 * getHomeImagePortrait later build Drawables from the file paths stored under those keys. The
 * other getters read deals, ribbon settings and the title from content, log failures and return
 * defaults.
 */
package com.obbetix.units.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.obbetix.downloaders.ApplicationImageDownloader;
import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAModelHome extends UnitItem {

	private static final String HOMEMODEL_DEALS_TAG = "deals";
	private static final String CONTENT_IMAGE_TAG = "image";
	private static final String HOME_IMAGE_PORT_TAG = "portrait";
	private static final String HOME_IMAGE_LAND_TAG = "landscape";
	private static final String HOMEMODEL_CONTENT_TAG = "content";
	private static final String HOMEMODEL_NAME = "name";

	private static final String HOMEMODEL_RIBBON_TAG = "ribbon";
	private static final String HOMEMODEL_RIBBON_ACTIVE_TAG = "active";
	private static final String HOMEMODEL_RIBBON_OFFSET_TAG = "offset";
	private static final String HOMEMODEL_RIBBON_ALPHA_TAG = "alpha";

	private static final String TAG = UAModelHome.class.getName();

	public UAModelHome(final Context context, final String jsonString) {
		super(context, jsonString);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (getJsonData() != null) {
			// If content.image or one of its keys is missing, the exception is logged and the map
			// can be empty or hold only the portrait entry, which is put first. The download still
			// runs with whatever the map holds.
			final HashMap<String, String> imageUrls = new HashMap<String, String>();
			try {
				final JSONObject imageJson = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG)
					.getJSONObject(CONTENT_IMAGE_TAG);
				imageUrls.put(HOME_IMAGE_PORT_TAG, imageJson.getString(HOME_IMAGE_PORT_TAG));
				imageUrls.put(HOME_IMAGE_LAND_TAG, imageJson.getString(HOME_IMAGE_LAND_TAG));
			} catch (final JSONException e) {
				UALogger.logException(TAG, e);
			}
			// Messages with arg1 == 1 are treated as success, and every entry of the map in
			// msg.obj is saved to preferences. Returning false leaves the message unconsumed.
			final Handler imgHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(final Message msg) {
					if (msg.arg1 == 1) {
						final SharedPreferences.Editor editor = preferences.edit();
						@SuppressWarnings("unchecked")
						final HashMap<String, String> imgMap = (HashMap<String, String>) msg.obj;
						for (final String key : imgMap.keySet()) {
							editor.putString(key, imgMap.get(key));
						}
						editor.commit();
					}
					return false;
				}
			});
			// Old files and their keys are removed before the download, so stale paths never mix
			// with new ones. get() blocks the constructing thread until the download task ends.
			try {
				deleteImages();
				new ApplicationImageDownloader(context, imgHandler).execute(imageUrls).get();
			} catch (InterruptedException | ExecutionException e) {
				UALogger.logException(TAG, e);
			}
		}
	}

	/**
	 * The values under the landscape and portrait keys are file paths. Each file is deleted, its
	 * key is removed, and both removals are committed together.
	 */
	private void deleteImages() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		final SharedPreferences.Editor editor = preferences.edit();
		if (preferences.contains(HOME_IMAGE_LAND_TAG)) {
			final File imgLandFile = new File(preferences.getString(HOME_IMAGE_LAND_TAG, null));
			imgLandFile.delete();
			editor.remove(HOME_IMAGE_LAND_TAG);
		}
		if (preferences.contains(HOME_IMAGE_PORT_TAG)) {
			final File imgPortFile = new File(preferences.getString(HOME_IMAGE_PORT_TAG, null));
			imgPortFile.delete();
			editor.remove(HOME_IMAGE_PORT_TAG);
		}
		editor.commit();
	}

	/**
	 * Returns null rather than an empty array when there are no deals or parsing fails.
	 * DealManager turns the JSON array into deal objects.
	 */
	public UAModelDealItem[] getDeals() {
		UAModelDealItem[] dealItems = null;
		final int dealCount = getDealCount();
		if (dealCount > 0) {
			JSONArray deals;
			try {
				deals = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG).getJSONArray(HOMEMODEL_DEALS_TAG);
				if (deals != null) {
					final DealManager manager = DealManager.getInstance(getContext());
					dealItems = manager.parseDeals(deals);
				}
			} catch (final Exception e) {
				UALogger.logException(TAG, e);
			}
		}
		return dealItems;
	}

	/**
	 * Falls back to an empty object, so the ribbon getters below fail with a JSONException on a
	 * missing ribbon and return their defaults.
	 */
	private JSONObject getRibbon() {
		JSONObject ribbon = new JSONObject();
		try {
			ribbon = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG).getJSONObject(HOMEMODEL_RIBBON_TAG);
		} catch (JSONException e) {
			UALogger.logException(TAG, e);
		}
		return ribbon;
	}

	/**
	 * 0 when the ribbon or its alpha is missing.
	 */
	public double getRibbonAlpha() {
		double alpha = 0;
		try {
			alpha = getRibbon().getDouble(HOMEMODEL_RIBBON_ALPHA_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return alpha;
	}

	/**
	 * 0 when the ribbon or its offset is missing.
	 */
	public double getRibbonOffset() {
		double offset = 0;
		try {
			offset = getRibbon().getDouble(HOMEMODEL_RIBBON_OFFSET_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return offset;
	}

	/**
	 * An absent ribbon or "active" key counts as inactive.
	 */
	public boolean checkRibbonActive() {
		boolean active = false;
		try {
			active = getRibbon().getBoolean(HOMEMODEL_RIBBON_ACTIVE_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return active;
	}

	/**
	 * Catches any Exception, so missing content, missing deals or absent JSON data all give 0.
	 * getDeals relies on this before parsing.
	 */
	public int getDealCount() {
		int dealCount = 0;
		try {
			final JSONArray deal = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG)
				.getJSONArray(HOMEMODEL_DEALS_TAG);
			dealCount = deal.length();
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return dealCount;
	}

	public String getTitle() {
		// Empty string, not null, when the name cannot be read.
		String title = "";
		try {
			title = getJsonData().getString(HOMEMODEL_NAME);
		} catch (final Exception e) {
			UALogger.logException(TAG, e);
		}
		return title;
	}

	/**
	 * This method get the landscape image for display as background on Home page
	 * 
	 * @return {@link Drawable}
	 */
	public Drawable getHomeImageLandscape() {
		// The path is checked for null first and then read again. Drawable.createFromPath gives
		// null when the stored file cannot be decoded.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		return preferences.getString(HOME_IMAGE_LAND_TAG, null) != null ? Drawable.createFromPath(preferences.getString(
			HOME_IMAGE_LAND_TAG, "")) : null;
	}

	/**
	 * This method get the portrait image for the display as background on Home
	 * page
	 * 
	 * @return {@link Drawable}
	 */
	public Drawable getHomeImagePortrait() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		return preferences.getString(HOME_IMAGE_PORT_TAG, null) != null ? Drawable.createFromPath(preferences.getString(
			HOME_IMAGE_PORT_TAG, "")) : null;
	}

	/**
	 * This method get the landscape image url to be downloaded
	 * 
	 * @return {@link String}
	 */
	public String getHomeImageLandscapeUrl() {
		// Returns the remote URL from the JSON, not the local file path kept in preferences.
		String USimageLand = null;
		try {
			USimageLand = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG).getJSONObject(CONTENT_IMAGE_TAG)
				.getString(HOME_IMAGE_LAND_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return USimageLand;
	}

	/**
	 * This method get the portrait image url to be downloaded
	 * 
	 * @return {@link String}
	 */
	public String getHomeImagePortraitUrl() {
		String USimagePort = null;
		try {
			USimagePort = getJsonData().getJSONObject(HOMEMODEL_CONTENT_TAG).getJSONObject(CONTENT_IMAGE_TAG)
				.getString(HOME_IMAGE_PORT_TAG);
		} catch (final JSONException e) {
			UALogger.logException(TAG, e);
		}
		return USimagePort;
	}

}
