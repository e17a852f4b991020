/*
 * Holds one deal or voucher entry with its ids, name, description, price, barcode and two image
 * sources, and lets Android pass it between components as a Parcel. writeToParcel writes the ten
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The two methods must change together: a Parcel is read by position, so any
 * mismatch shifts every field after it.
 */
package com.obbetix.units.clientcard;

import android.os.Parcel;
import android.os.Parcelable;

public class UAModelDealVoucherItem implements Parcelable {

    private String uid;
    private String code;
    private String deal_uid;
    private String home_uid;
    private String name;
    private String description;
    private double price;
    private String barcode;
    private String imageSource;
    private String imageThumb;

    /**
     * Stores the arguments as given with no checks, so any reference field may be null.
     */
    public UAModelDealVoucherItem(String uid,
                                  String code,
                                  String deal_uid,
                                  String home_uid,
                                  String name,
                                  String description,
                                  double price,
                                  String barcode,
                                  String imageSource,
                                  String imageThumb) {
        this.uid            =   uid;
        this.code           =   code;
        this.deal_uid       =   deal_uid;
        this.home_uid       =   home_uid;
        this.name           =   name;
        this.description    =   description;
        this.price          =   price;
        this.barcode        =   barcode;
        this.imageSource    =   imageSource;
        this.imageThumb     =   imageThumb;
    }

    /**
     * Reads uid, code, deal_uid, home_uid, name, description, price, barcode, imageSource and
     * imageThumb, matching writeToParcel one for one. price is the only non-string and is read
     * with readDouble.
     */
    public UAModelDealVoucherItem(Parcel source) {
        this.uid            =   source.readString();
        this.code           =   source.readString();
        this.deal_uid       =   source.readString();
        this.home_uid       =   source.readString();
        this.name           =   source.readString();
        this.description    =   source.readString();
        this.price          =   source.readDouble();
        this.barcode        =   source.readString();
        this.imageSource    =   source.readString();
        this.imageThumb     =   source.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getDeal_uid() {
        return deal_uid;
    }

    public String getHome_uid() {
        return home_uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getBarcode() {
        return barcode;
    }

    public double getPrice() {
        return price;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(code);
        dest.writeString(deal_uid);
        dest.writeString(home_uid);
        dest.writeString(name);
        dest.writeString(description);
        // writeDouble pairs with readDouble in the Parcel constructor; writing price as any other
        // type would misalign the three strings after it.
        dest.writeDouble(price);
        dest.writeString(barcode);
        dest.writeString(imageSource);
        dest.writeString(imageThumb);
    }

    /**
     * Static accessor for the same CREATOR instance declared below.
     */
    public static Creator<UAModelDealVoucherItem> getCreator() {
        return CREATOR;
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<UAModelDealVoucherItem> CREATOR =    new Creator<UAModelDealVoucherItem>() {
        @Override
        public UAModelDealVoucherItem createFromParcel(Parcel source) {
            return new UAModelDealVoucherItem(source);
        }

        @Override
        public UAModelDealVoucherItem[] newArray(int size) {
            return new UAModelDealVoucherItem[size];
        }
    };
}
