/*
 * Holds one video's fields as read from the unit JSON and lets it travel in a Bundle as a
 * Parcelable; it is also Serializable. The string constants are the JSON keys UAModelVideos reads
 * each field from. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds items from a Parcel through that constructor.
 */
package com.obbetix.units.videos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description: Individual Item for the Videos section
 */
public class UAVideosItem implements Parcelable, Serializable {

    private String uid;
    private boolean local;
    private String type;
    private String reference;
    private String source;
    private String thumb;
    private String name;
    private String description;
    private int views;

    public static final String UID = "uid";
    public static final String LOCAL = "local";
    public static final String TYPE = "type";
    public static final String REFERENCE = "reference";
    public static final String SOURCE = "source";
    public static final String THUMB = "thumb";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String VIEWS = "views";

    public UAVideosItem(String uid, boolean local, String type, String reference, String source, String thumb,
                        String name, String description, int views) {

        this.uid = uid;
        this.local = local;
        this.type = type;
        this.reference = reference;
        this.source = source;
        this.thumb = thumb;
        this.name = name;
        this.description = description;
        this.views = views;

    }

    /**
     * Field order must match writeToParcel exactly, or values land in the wrong fields.
     */
    public UAVideosItem(Parcel in) {

        this.uid = in.readString();
        // local was written as 1 or 0, and any value other than 1 reads as false.
        this.local = in.readInt()==1;
        this.type = in.readString();
        this.reference = in.readString();
        this.source = in.readString();
        this.thumb = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.views = in.readInt();

    }

    /**
     * Required by the Parcelable contract; calls such as Bundle.getParcelable use it to rebuild
     * items.
     */
    public static final Creator<UAVideosItem> CREATOR
            = new Creator<UAVideosItem>() {

        @Override
        public UAVideosItem createFromParcel(Parcel in) {
            return new UAVideosItem(in);
        }

        @Override
        public UAVideosItem[] newArray(int size) {
            return new UAVideosItem[size];
        }

    };

    public String getUid() {
        return uid;
    }

    public boolean isLocal() {
        return local;
    }

    public String getType() {
        return type;
    }

    public String getReference() {
        return reference;
    }

    public String getSource() {
        return source;
    }

    public String getThumb() {
        return thumb;
    }

    public String getName() { return name; }

    public String getDescription() {
        return description;
    }

    public int getViews() {
        return views;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(this.uid);
        // local is written as an int, 1 for true and 0 for false, matching the read in the Parcel
        // constructor.
        out.writeInt(this.local?1:0);
        out.writeString(this.type);
        out.writeString(this.reference);
        out.writeString(this.source);
        out.writeString(this.thumb);
        out.writeString(this.name);
        out.writeString(this.description);
        out.writeInt(this.views);

    }

}
