/*
 * Turns a documents unit's JSON into a list of folders, caches that list in private storage under
 * the unit uid, and reads it back later. setDocuments must run first, at parse time; getDocuments
 * and hasDocuments only read the cache and never parse json. Loose documents come first as a
 * placeholder folder, followed by the real folders in server order, and
 * getExtractedDocumentsFromFolders flattens them into one document list.
 */
package com.obbetix.units.documents;

import android.content.Context;

import com.obbetix.logging.UALogger;
import com.obbetix.model.UnitItem;
import com.obbetix.units.InternalStorage;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAModelDocuments
 * model of the documents unit: content.documents (loose documents, kept in a fake folder at index 0)
 * and content.folders[].documents, cached per unit uid at splash time
 */
public class UAModelDocuments extends UnitItem implements Serializable {

    private static final String TAG = UAModelDocuments.class.getName();
    private static final String FAKE_FOLDER_NAME = "fake_name";
    private static final String FAKE_FOLDER_UID = "fake_uid";
    private static final String FAKE_FOLDER_DESCRIPTION = "fake_description";
    private static final String FOLDERS_TAG = "folders";
    private static final String DOCUMENTS_TAG = "documents";

    /**
     * Whole unit data; an empty object when unitData was no valid JSON, which makes setDocuments
     * store nothing.
     */
    private JSONObject json;
    private LinkedList<UADocumentsFolderItem> folders;
    /**
     * Flat list built from folders; once built it is not rebuilt.
     */
    private LinkedList<UADocumentsItem> documents;

    public UAModelDocuments(Context context, String unitData) {
        super(context, unitData);
        try {
            this.json = new JSONObject(unitData);
        } catch (Exception e) {
            UALogger.logException(TAG, e);
            this.json = new JSONObject();
        }
    }

    /**
     * Parses the unit content into folders and caches them under the unit uid
     */
    public void setDocuments() {
        // An empty json skips both parsing and writing, so any list cached earlier under this uid
        // stays in place.
        if (json.length() > 0) {
            folders = new LinkedList<UADocumentsFolderItem>();
            try {
                if (jsonObjectHasData(json, CONTENT_TAG, false)) {
                    JSONObject content = json.getJSONObject(CONTENT_TAG);

                    if (jsonObjectHasData(content, DOCUMENTS_TAG, true)) {
                        // Loose documents go in a placeholder folder, added before the real
                        // folders so it is the first entry whenever present.
                        folders.add(new UADocumentsFolderItem(FAKE_FOLDER_UID, FAKE_FOLDER_NAME,
                                FAKE_FOLDER_DESCRIPTION, parseDocuments(content.getJSONArray(DOCUMENTS_TAG))));
                    }

                    if (jsonObjectHasData(content, FOLDERS_TAG, true)) {
                        JSONArray folderArray = content.getJSONArray(FOLDERS_TAG);
                        for (int f = 0; f < folderArray.length(); f++) {
                            JSONObject folder = folderArray.getJSONObject(f);
                            folders.add(new UADocumentsFolderItem(
                                    folder.getString("uid"),
                                    folder.getString("name"),
                                    folder.getString("description"),
                                    parseDocuments(folder.getJSONArray(DOCUMENTS_TAG))));
                        }
                    }
                }
            } catch (Exception e) {
                // Any missing key or wrong type ends parsing here; the folders added up to then
                // are kept and still cached below.
                UALogger.logException(TAG, e);
            }

            // Write errors are caught and logged inside InternalStorage rather than passed on.
            InternalStorage.writeObject(context, getUid(), folders);
        } else {
            UALogger.log(TAG + " @ setDocuments", "No documents unit data", UALogger.INFO);
        }
    }

    /**
     * Every field is required: getString or getInt throws on a missing or mistyped key, which
     * aborts the whole parse in setDocuments.
     */
    private LinkedList<UADocumentsItem> parseDocuments(JSONArray array) throws JSONException {
        LinkedList<UADocumentsItem> items = new LinkedList<UADocumentsItem>();
        for (int d = 0; d < array.length(); d++) {
            JSONObject doc = array.getJSONObject(d);
            items.add(new UADocumentsItem(
                    doc.getString(UADocumentsItem.UID),
                    doc.getString(UADocumentsItem.MIME),
                    doc.getString(UADocumentsItem.EXTENSION),
                    doc.getString(UADocumentsItem.SOURCE),
                    doc.getString(UADocumentsItem.EMBED),
                    doc.getString(UADocumentsItem.THUMB),
                    doc.getString(UADocumentsItem.NAME),
                    doc.getString(UADocumentsItem.DESCRIPTION),
                    doc.getInt(UADocumentsItem.VIEWS)));
        }
        return items;
    }

    /**
     * Gets the list of document folders from the unit cache
     */
    public LinkedList<UADocumentsFolderItem> getDocuments() {
        // Rereads the cache on each call; readObject gives null when no list was stored or it
        // cannot be read.
        folders = (LinkedList<UADocumentsFolderItem>) InternalStorage.readObject(context, getUid());
        documents = getExtractedDocumentsFromFolders();
        return folders != null ? folders : new LinkedList<UADocumentsFolderItem>();
    }

    /**
     * Concatenates the documents of every folder in folder order, placeholder folder included; an
     * empty list when folders is null.
     */
    public LinkedList<UADocumentsItem> getExtractedDocumentsFromFolders() {
        if (documents == null) {
            documents = new LinkedList<UADocumentsItem>();
            if (folders != null) {
                for (UADocumentsFolderItem folder : folders) {
                    documents.addAll(folder.getDocuments());
                }
            }
        }
        return documents;
    }

    public boolean hasDocuments() {
        // Goes through getDocuments, so it reads the cache from storage; true as soon as any
        // folder, placeholder included, holds a document.
        for (UADocumentsFolderItem folder : getDocuments()) {
            if (folder.getDocuments().size() > 0) {
                return true;
            }
        }
        return false;
    }
}
