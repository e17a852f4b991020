/*
 * Holds a documents folder's uid, name and description together with its list of documents, and
 * can be passed as a Parcelable or serialized. Parcelling writes the three strings in uid, name,
 * description order and then a typed list of documents. The Parcel constructor reads them back in
 * that order, using UADocumentsItem.CREATOR for each document. getDocuments returns the stored
 * list itself, so changes made by a caller show up in this item.
 */
package com.obbetix.units.documents;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * UADocumentsFolderItem
 * a documents folder with its documents; cached by UAModelDocuments and passed to UAFragDocumentsFolderItems
 */
public class UADocumentsFolderItem implements Parcelable, Serializable {

    private String uid;
    private String name;
    private String description;
    private LinkedList<UADocumentsItem> documents;

    public UADocumentsFolderItem(String uid, String name, String description, LinkedList<UADocumentsItem> documents) {
        this.uid = uid;
        this.name = name;
        this.description = description;
        this.documents = documents;
    }

    public UADocumentsFolderItem(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // readTypedList fills an existing list, so an empty one has to be created first.
        this.documents = new LinkedList<UADocumentsItem>();
        in.readTypedList(this.documents, UADocumentsItem.CREATOR);
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public LinkedList<UADocumentsItem> getDocuments() {
        return documents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(description);
        // writeTypedList writes the count and then each document's own writeToParcel output, which
        // readTypedList expects.
        dest.writeTypedList(documents);
    }

    public static final Parcelable.Creator<UADocumentsFolderItem> CREATOR
            = new Parcelable.Creator<UADocumentsFolderItem>() {
        public UADocumentsFolderItem createFromParcel(Parcel in) {
            return new UADocumentsFolderItem(in);
        }

        public UADocumentsFolderItem[] newArray(int size) {
            return new UADocumentsFolderItem[size];
        }
    };
}
