/*
 * Represents one list entry: a title, a subtitle, a coordinate, images and detail rows. It can be
 * passed between screens as a Parcelable, and the map screen reads it from its arguments. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them: title,
 * subtitle, latitude, longitude, images, then details. Changing the order on one side only would
 * misread every field after the change.
 */
package com.obbetix.units.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbetix.model.UAImagePair;

import java.io.Serializable;
import java.util.ArrayList;

public class UAListItem implements Parcelable, Serializable {
    private String title;
    private String subtitle;
    private double latitude;
    private double longitude;
    private ArrayList<UAImagePair> image;
    private ArrayList<UAListItemDetail> detail;

    /**
     * desc is stored as the subtitle; the two lists are kept by reference, not copied.
     */
    public UAListItem(String title, String desc, double lat, double lng, ArrayList<UAImagePair> image, ArrayList<UAListItemDetail> detail) {
        this.title = title;
        this.subtitle = desc;
        this.latitude = lat;
        this.longitude = lng;
        this.image = image;
        this.detail = detail;
    }

    public UAListItem(Parcel parcel) {
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.image = new ArrayList<>();
        // The class loaders let readList rebuild the UAImagePair and UAListItemDetail elements.
        parcel.readList(this.image, UAImagePair.class.getClassLoader());
        this.detail = new ArrayList<>();
        parcel.readList(this.detail, UAListItemDetail.class.getClassLoader());
    }

    public static final Creator<UAListItem> CREATOR = new Creator<UAListItem>() {
        @Override
        public UAListItem createFromParcel(Parcel parcel) {
            return new UAListItem(parcel);
        }

        @Override
        public UAListItem[] newArray(int size) {
            return new UAListItem[size];
        }
    };

    public String getTitle() { return this.title; }
    public String getSubtitle() { return this.subtitle; }
    public double getLatitude() { return this.latitude; }
    public double getLongitude() { return this.longitude; }
    public ArrayList<UAImagePair> getImageList() { return this.image; }

    /**
     * Builds new pairs that carry this item's title in place of their own and leaves the stored
     * list unchanged. For example, two images give two pairs, both titled with the item's title.
     * image must not be null.
     */
    public ArrayList<UAImagePair> getImageListWithTitle() {
        ArrayList<UAImagePair> pairWithTitle = new ArrayList<>();
        for(UAImagePair pair : this.image) {
            pairWithTitle.add(new UAImagePair(this.title, pair.getThumb(), pair.getSource()));
        }
        return pairWithTitle;
    }
    public ArrayList<UAListItemDetail> getDetailList() { return this.detail; }
    /**
     * These counts and position lookups pass straight to the lists, so an out-of-range position
     * throws from ArrayList.
     */
    public int getImageObjCount() { return this.image.size(); }
    public int getDetailObjCount() { return this.detail.size(); }
    public UAImagePair getImageModelByPosition(int pos) { return this.image.get(pos); }
    public UAListItemDetail getDetailModelByPosition(int pos) { return this.detail.get(pos); }


    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeList(this.image);
        parcel.writeList(this.detail);
    }
}
