/*
 * Holds one image folder's uid, name, description and image list, and moves it between components
 * as a Parcelable or by Java serialization. The parcel form writes the three strings and then the
 * typed image list, and the Parcel constructor reads them back in that same order, so
 * writeToParcel and the constructor must change together.
 */
package com.obbetix.units.images;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * UAImagesFolderItem
 * an images folder (album) with its images; cached by UAModelImages and passed to UAFragImagesFolderItems
 */
public class UAImagesFolderItem implements Parcelable, Serializable {

    private String uid;
    private String name;
    private String description;
    private LinkedList<UAImagesItem> images;

    public UAImagesFolderItem(String uid, String name, String description, LinkedList<UAImagesItem> images) {
        this.uid = uid;
        this.name = name;
        this.description = description;
        this.images = images;
    }

    /**
     * Rebuilds a folder written by writeToParcel; the image list is always a new LinkedList filled
     * through UAImagesItem.CREATOR, so the receiver gets its own list object.
     */
    public UAImagesFolderItem(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.images = new LinkedList<UAImagesItem>();
        in.readTypedList(this.images, UAImagesItem.CREATOR);
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this folder.
     */
    public LinkedList<UAImagesItem> getImages() {
        return images;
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
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<UAImagesFolderItem> CREATOR
            = new Parcelable.Creator<UAImagesFolderItem>() {
        public UAImagesFolderItem createFromParcel(Parcel in) {
            return new UAImagesFolderItem(in);
        }

        public UAImagesFolderItem[] newArray(int size) {
            return new UAImagesFolderItem[size];
        }
    };
}
