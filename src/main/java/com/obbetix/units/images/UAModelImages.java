/*
 * Parses an images unit's JSON into folders of images, stores the folder list in internal storage
 * under the unit uid, and returns it together with a flat image list. The constructor only parses
 * the JSON. setImages must run to write the folders, because getImages reads from storage, not
 * from the parsed JSON. Loose images under content.images become a first folder marked with
 * FAKE_FOLDER_UID. The flat list is built on the first request and reused afterwards, even when
 * getImages reloads the folders.
 */
package com.obbetix.units.images;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;
import com.obbetix.units.InternalStorage;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UAModelImages
 */
public class UAModelImages extends UnitItem implements Serializable {
	/**
	 * TAG
	 * used for logging
	 */
	private static final String TAG = UAModelImages.class.getName();
	/**
	 * Marker values for the folder of loose images; UAFragImages matches FAKE_FOLDER_UID to drop
	 * that folder from its folder list.
	 */
	public static final String FAKE_FOLDER_NAME = "fake_name";
	public static final String FAKE_FOLDER_UID = "fake_uid";
	public static final String FAKE_FOLDER_DESCRIPTION = "fake_description";
	/**
	 * images
	 * the list of images extracted from the folders
	 */
	private LinkedList<UAImagesItem> images;
	/**
	 * folders
	 * the list of image folders
	 */
	private LinkedList<UAImagesFolderItem> folders;
	/**
	 * CONTENT_TAG
	 * Attributes wrapper tag
	 */
	private static final String CONTENT_TAG = "content";
	/**
	 * FOLDERS_TAG
	 * Attributes wrapper tag
	 */
	private static final String FOLDERS_TAG = "folders";
	/**
	 * IMAGES_TAG
	 * Attributes wrapper tag
	 */
	private static final String IMAGES_TAG = "images";
	
	/**
	 * the json object containing the images data
	 */
	private JSONObject json;
	
	/**
	 * Constructor of image model object
	 * @param context the application context
	 * @param unitData the unit data
	 */
	public 	UAModelImages (Context context, String unitData) {
		super(context, unitData);
		this.initData(unitData);
		this.initDataList();
	}

	private void initDataList() 
	{
		if (folders == null) {
			folders = new LinkedList<UAImagesFolderItem>();
		}
	}

	private void initData(String unitData) {
		// store the unit data into a json object
		try {
			// Invalid JSON leaves an empty object, so setImages later only logs and stores
			// nothing.
			this.json = new JSONObject(unitData);
		} catch (Exception e) {
			UALogger.logException(TAG, e);
			this.json = new JSONObject();
		}
	}

	/**
	 * Rebuilds the list from scratch, with the default folder first so screens can find it at
	 * index 0. For example, two loose images plus folder A give [default(2 images), A], which is
	 * then written under the unit uid.
	 */
	public void setImages()
	{
		if (json != null && json.length() > 0) {

			folders = null;
			initDataList();

			UAImagesFolderItem customFolder = getDefaultFolder();
			if (customFolder != null) {
				folders.add(customFolder);
			}

			LinkedList<UAImagesFolderItem> fetchedFolders = getFolders();

			if (fetchedFolders != null && fetchedFolders.size() > 0) {
				folders.addAll(fetchedFolders);
			}

			InternalStorage.writeObject(context, getUid(), folders);
		}
		else {
			UALogger.log( TAG + " @ setImages",
					"No images unit data", UALogger.INFO);
		}
	}

	/**
	 * True when any stored folder, the default one included, holds at least one image. Each call
	 * reads the folders again from storage through getImages.
	 */
	public boolean hasImages() {

		LinkedList<UAImagesFolderItem> folders = getImages();

		if (folders != null) {

			for (UAImagesFolderItem item : folders) {

				if (item.getImages().size() > 0) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Gets the images that are not in a folder
	 * @return a folder holding those images, or null if there are none
	 */
	@Nullable
	private UAImagesFolderItem getDefaultFolder() 
	{
		// The loop stops at the first image that cannot be parsed, but the images already added
		// are kept. If the third image lacks "views", the folder holds the first two.
		if (json != null && json.length() > 0) 
		{

			LinkedList<UAImagesItem> images = new LinkedList<UAImagesItem>();

			try 
			{
				if (jsonObjectHasData(json, CONTENT_TAG , false))
				{
					JSONObject content = json.getJSONObject(CONTENT_TAG);

					if (jsonObjectHasData(content, IMAGES_TAG, true))
					{
						JSONArray imageArray = content.getJSONArray(IMAGES_TAG);

						if (imageArray != null && imageArray.length() > 0) {

							int imageCount = imageArray.length();

							for (int a = 0; a < imageCount; a++) {
								JSONObject imageJson = imageArray.getJSONObject(a);
								if (imageJson != null) {
									images.add(
											new UAImagesItem(imageJson.getString(UAImagesItem.UID), 
													imageJson.getString(UAImagesItem.SOURCE),
													imageJson.getString(UAImagesItem.THUMB),
													imageJson.getString(UAImagesItem.NAME),
													imageJson.getString(UAImagesItem.DESCRIPTION),
													imageJson.getInt(UAImagesItem.VIEWS)
													)
											);
								}
							}
						}		    	
					}
				}
			} 
			catch (Exception e) 
			{
				UALogger.logException(TAG, e);
			}

			if (images.size() > 0) {

				return new UAImagesFolderItem(FAKE_FOLDER_UID, FAKE_FOLDER_NAME, FAKE_FOLDER_DESCRIPTION, images);
			}
		}

		return null;
	}
	
	/**
	 * Gets the list of image folders from the unit cache
	 * @return list of folders
	 */
	public LinkedList<UAImagesFolderItem> getImages() {

		// Replaces the folders field with the stored copy, which is null when nothing is stored.
		// In that case an empty list is returned and the field stays null.
		folders = (LinkedList<UAImagesFolderItem>) InternalStorage.readObject(context, getUid());

		images = getExtractedImagesFromFolders();
		
		if (folders != null) {
			return folders;
		}
		else {
			return new LinkedList<UAImagesFolderItem>();
		}
	}

	/**
	 * The flat list is built only while images is null. Later calls return the first result
	 * unchanged.
	 */
	public LinkedList<UAImagesItem> getExtractedImagesFromFolders() {
		if (images == null) {

			images = new LinkedList<UAImagesItem>();

			if (folders != null) {
				for (UAImagesFolderItem folder : folders) {
					for (UAImagesItem image : folder.getImages()) {
						images.add(image);
					}
				}
			}

			return images;
		}
		else {
			return images;
		}
	}

	/**
	 * Each folder entry needs an images array and uid, name and description strings. A failure
	 * part way keeps the folders completed before it.
	 */
	public LinkedList<UAImagesFolderItem> getFolders() 
	{
		LinkedList<UAImagesFolderItem> folders;

		// The method returns an empty list rather than null on both paths.
		if (json != null && json.length() > 0) {

			folders = new LinkedList<UAImagesFolderItem>();

			try {
				if (jsonObjectHasData(json, CONTENT_TAG, false))
				{
					JSONObject content = json.getJSONObject(CONTENT_TAG);

					if (jsonObjectHasData(content, FOLDERS_TAG, true))
					{

						JSONArray folderArray = content.getJSONArray(FOLDERS_TAG);

						if (folderArray != null && folderArray.length() > 0) {

							int folderSize = folderArray.length();

							for (int f = 0; f < folderSize; f++) {

								JSONObject folder = folderArray.getJSONObject(f);

								JSONArray imageArray = folder.getJSONArray(IMAGES_TAG);

								if (imageArray != null) {

									int imageCount = imageArray.length();

									LinkedList<UAImagesItem> images = new LinkedList<UAImagesItem>();

									for (int a = 0; a < imageCount; a++) {
										JSONObject imageJson = imageArray.getJSONObject(a);

										images.add(
												new UAImagesItem(imageJson.getString(UAImagesItem.UID), 
														imageJson.getString(UAImagesItem.SOURCE),
														imageJson.getString(UAImagesItem.THUMB),
														imageJson.getString(UAImagesItem.NAME),
														imageJson.getString(UAImagesItem.DESCRIPTION),
														imageJson.getInt(UAImagesItem.VIEWS)
														)
												);

									} // for

									folders.add(new UAImagesFolderItem(
											folder.getString("uid"), 
											folder.getString("name"),
											folder.getString("description"),
											images));
								}
							} // for
						} // if
					} // if 
				} // if
			} 
			catch (Exception e) 
			{
				UALogger.logException(TAG, e);

			}
		}
		else {
			folders = new LinkedList<UAImagesFolderItem>();
		}

		return folders;
	}


}
