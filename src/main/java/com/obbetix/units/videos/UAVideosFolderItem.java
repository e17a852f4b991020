/*
 * Holds one video folder's uid, name, description and video list, and carries it between
 * components as a Parcelable or through Java serialization. writeToParcel puts the three strings
 * first and the typed video list last, and the Parcel constructor reads them back in exactly that
 * order, so the two must be edited together.
 */
package com.obbetix.units.videos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * UAVideosFolderItem
 * a videos folder with its videos; cached by UAModelVideos and passed to UAFragVideosFolderItems
 */
public class UAVideosFolderItem implements Parcelable, Serializable {

    private String uid;
    private String name;
    private String description;
    private LinkedList<UAVideosItem> videos;

    public UAVideosFolderItem(String uid, String name, String description, LinkedList<UAVideosItem> videos) {
        this.uid = uid;
        this.name = name;
        this.description = description;
        this.videos = videos;
    }

    /**
     * Restores a folder from the parcel form; the video list is always a fresh LinkedList filled
     * by UAVideosItem.CREATOR, not the sender's list object.
     */
    public UAVideosFolderItem(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.videos = new LinkedList<UAVideosItem>();
        in.readTypedList(this.videos, UAVideosItem.CREATOR);
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Hands out the stored list itself, so edits by a caller change this folder's videos.
     */
    public LinkedList<UAVideosItem> getVideos() {
        return videos;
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
        dest.writeTypedList(videos);
    }

    public static final Parcelable.Creator<UAVideosFolderItem> CREATOR
            = new Parcelable.Creator<UAVideosFolderItem>() {
        public UAVideosFolderItem createFromParcel(Parcel in) {
            return new UAVideosFolderItem(in);
        }

        public UAVideosFolderItem[] newArray(int size) {
            return new UAVideosFolderItem[size];
        }
    };
}
