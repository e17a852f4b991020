/*
 * Parses a videos unit from its JSON text and stores the result as a list of folders in internal
 * storage under the unit uid. setVideos builds that list from the JSON, with a default folder of
 * the loose content.videos entries first and then each entry of content.folders, and writes it.
 * getVideos reads it back, so readers see only what setVideos last stored.
 * getExtractedVideosFromFolders flattens the folders into one video list that is built once and
 * then reused, and hasVideos checks whether any stored folder has a video. Parse errors are
 * logged, not thrown.
 */
package com.obbetix.units.videos;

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
 * Description: Model for Videos
 */
public class UAModelVideos extends UnitItem implements Serializable {

    private static final String TAG = UAModelVideos.class.getName();
    private static final String FOLDERS_TAG = "folders";
    private static final String CONTENT_TAG = "content";
    private static final String VIDEOS_TAG = "videos";

    /**
     * Parsed unit data; an empty object when the text could not be parsed, which makes setVideos,
     * getDefaultFolder and getFolders do nothing.
     */
    private JSONObject json;
    private LinkedList<UAVideosFolderItem> folders;
    /**
     * Flattened videos of all folders, built lazily by getExtractedVideosFromFolders and then
     * kept.
     */
    private LinkedList<UAVideosItem> videos;

    /**
     * Name, description and uid of the default folder that holds the loose videos; the videos
     * fragment removes a first folder carrying this uid.
     */
    public final static String FAKE_FOLDER_NAME = "fake_name";
    public final static String FAKE_FOLDER_DESCRIPTION = "fake_description";
    public final static String FAKE_FOLDER_UID = "fake_uid";

    public UAModelVideos(Context context, String unitData) {
        super(context, unitData);

        initData(unitData);
        initDataList();

    }

    private void initData(String unitData) {

        try {
            this.json = new JSONObject(unitData);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            this.json = new JSONObject();
        }

    }

    private void initDataList() {
        if (folders == null) {
            folders = new LinkedList<UAVideosFolderItem>();
        }
    }

    public void setVideos() {

        // With no data, the previously stored list is left as it is.
        if (json != null && json.length() > 0) {

            // Resetting to null lets initDataList create a fresh list, so each call replaces the
            // folders rather than appending to them.
            folders = null;
            initDataList();

            // The default folder goes first so readers find it at index 0; it is left out when
            // there are no loose videos.
            UAVideosFolderItem fakeFolder = getDefaultFolder();
            if (fakeFolder != null) {
                folders.add(fakeFolder);
            }

            LinkedList<UAVideosFolderItem> elements = getFolders();
            if (elements != null && elements.size() > 0) {
                folders.addAll(elements);
            }

            // getVideos reads only this stored copy, replacing the in-memory folders list on each
            // read.
            InternalStorage.writeObject(context, getUid(), folders);

        } else {
            UALogger.log(TAG + " @ setVideos", "No videos unit data", UALogger.INFO);
        }
    }

    @Nullable
    private UAVideosFolderItem getDefaultFolder() {

        if (json != null && json.length() > 0) {

            LinkedList<UAVideosItem> videosItem = new LinkedList<UAVideosItem>();

            try {

                // A missing content or videos key leaves the list empty, so null is returned.
                if (json.has(CONTENT_TAG) && !json.isNull(CONTENT_TAG)) {

                    JSONObject obj = json.getJSONObject(CONTENT_TAG);

                    if (obj != null && obj.has(VIDEOS_TAG)) {

                        JSONArray videos = obj.getJSONArray(VIDEOS_TAG);

                        if (videos != null && videos.length() > 0) {

                            int videosSize = videos.length();

                            for (int i = 0; i < videosSize; i++) {

                                JSONObject videosJSON = videos.getJSONObject(i);

                                if (videosJSON != null) {

                                    // Each entry needs all nine keys with usable types, or a
                                    // JSONException ends the loop while entries already parsed are
                                    // kept; with three videos where the second lacks views, the
                                    // folder gets only the first.
                                    videosItem.add(new UAVideosItem(
                                            videosJSON.getString(UAVideosItem.UID),
                                            videosJSON.getBoolean(UAVideosItem.LOCAL),
                                            videosJSON.getString(UAVideosItem.TYPE),
                                            videosJSON.getString(UAVideosItem.REFERENCE),
                                            videosJSON.getString(UAVideosItem.SOURCE),
                                            videosJSON.getString(UAVideosItem.THUMB),
                                            videosJSON.getString(UAVideosItem.NAME),
                                            videosJSON.getString(UAVideosItem.DESCRIPTION),
                                            videosJSON.getInt(UAVideosItem.VIEWS)
                                    ));

                                }

                            }

                        }

                    }

                }

            } catch (Exception e) {
                UALogger.logException(TAG, e);
            }

            // The default folder exists only when at least one loose video was parsed.
            if (videosItem.size() > 0) {

                return new UAVideosFolderItem(FAKE_FOLDER_UID, FAKE_FOLDER_NAME, FAKE_FOLDER_DESCRIPTION, videosItem);

            }

        }

        return null;

    }

    /**
     * Re-reads storage on every call and replaces folders with the result; the flattened list is
     * built only if it does not exist yet, so it reflects the first read. Returns an empty list
     * instead of null.
     */
    public LinkedList<UAVideosFolderItem> getVideos() {

        // Retrieving videos from cache
        folders = (LinkedList<UAVideosFolderItem>) InternalStorage.readObject(context, getUid());
        videos = getExtractedVideosFromFolders();

        return folders != null ? folders : new LinkedList<UAVideosFolderItem>();

    }

    /**
     * On the first call, concatenates the videos of every folder in order and keeps the result;
     * later calls return that same list even if folders changed. For example, folders holding 2
     * and 3 videos give 5 items, the folder with 2 coming first.
     */
    public LinkedList<UAVideosItem> getExtractedVideosFromFolders() {

        if (videos == null) {

            videos = new LinkedList<UAVideosItem>();

            if (folders != null) {
                for (UAVideosFolderItem item : folders) {
                    videos.addAll(item.getVideos());
                }
            }

            return videos;

        } else {
            return videos;
        }
    }

    public boolean hasVideos() {

        // Goes through getVideos, so it re-reads storage and replaces folders as a side effect.
        LinkedList<UAVideosFolderItem> info = getVideos();

        if (info != null) {
            for (UAVideosFolderItem item : info) {
                // skip folders without videos
                if (item.getVideos().size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses content.folders into folders with their videos; on any parse error it returns the
     * folders completed so far.
     */
    public LinkedList<UAVideosFolderItem> getFolders() {

        if (json != null && json.length() > 0) {

            LinkedList<UAVideosFolderItem> folderItems = new LinkedList<UAVideosFolderItem>();

            try {

                if (json.has(CONTENT_TAG) && !json.isNull(CONTENT_TAG)) {

                    JSONObject obj = json.getJSONObject(CONTENT_TAG);

                    if (obj != null && obj.has(FOLDERS_TAG)) {

                        JSONArray folders = obj.getJSONArray(FOLDERS_TAG);

                        if (folders != null && folders.length() > 0) {

                            int foldersSize = folders.length();

                            for (int i = 0; i < foldersSize; i++) {

                                // Inside the loop this local json and the array named folders
                                // shadow the fields of the same names.
                                JSONObject json = folders.getJSONObject(i);
                                // A folder without a videos array throws here and ends the whole
                                // parse, so folders [A, B without videos, C] yield only [A].
                                JSONArray videos = json.getJSONArray(VIDEOS_TAG);

                                if (videos != null) {

                                    int videosSize = videos.length();
                                    LinkedList<UAVideosItem> videosItem = new LinkedList<UAVideosItem>();

                                    for (int j = 0; j < videosSize; j++) {

                                        JSONObject videosJSON = videos.getJSONObject(j);

                                        videosItem.add(

                                                new UAVideosItem(
                                                        videosJSON.getString(UAVideosItem.UID),
                                                        videosJSON.getBoolean(UAVideosItem.LOCAL),
                                                        videosJSON.getString(UAVideosItem.TYPE),
                                                        videosJSON.getString(UAVideosItem.REFERENCE),
                                                        videosJSON.getString(UAVideosItem.SOURCE),
                                                        videosJSON.getString(UAVideosItem.THUMB),
                                                        videosJSON.getString(UAVideosItem.NAME),
                                                        videosJSON.getString(UAVideosItem.DESCRIPTION),
                                                        videosJSON.getInt(UAVideosItem.VIEWS)

                                                )
                                        );

                                    }

                                    // Each folder also needs uid, name and description strings, or
                                    // parsing stops at that folder.
                                    folderItems.add(

                                            new UAVideosFolderItem(
                                                    json.getString("uid"),
                                                    json.getString("name"),
                                                    json.getString("description"),
                                                    videosItem
                                            )
                                    );

                                }

                            }

                        }

                    }

                }

            } catch (Exception e) {
                UALogger.logException(TAG, e);
            }

            return folderItems;

        } else {
            return new LinkedList<UAVideosFolderItem>();
        }

    }

}
