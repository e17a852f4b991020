/*
 * Holds one loyalty voucher, with its ids, texts, code, barcode, credits and expiration, and
 * carries it through a Parcel. writeToParcel writes six strings, then credits as an int and
 * expiration as a long. The Parcel constructor reads the same sequence, so both must be edited
 * together when fields change.
 */
package com.obbetix.units.clientcard;

import android.os.Parcel;
import android.os.Parcelable;

public class UAModelLoyaltyVoucherItem implements Parcelable {

    private String uid;
    private String deal_uid;
    private String name;
    private String description;
    private String code;
    private String barcode;
    private int credits;
    private long expiration;

    /**
     * Stores the arguments unchanged with no validation, so any string field may be null.
     */
    public UAModelLoyaltyVoucherItem(String uid,
                                     String deal_uid,
                                     String name,
                                     String description,
                                     String code,
                                     String barcode,
                                     int credits,
                                     long expiration) {
        this.uid            =   uid;
        this.deal_uid       =   deal_uid;
        this.name           =   name;
        this.description    =   description;
        this.code           =   code;
        this.barcode        =   barcode;
        this.credits        =   credits;
        this.expiration     =   expiration;
    }

    /**
     * Reads the six strings first, then credits with readInt and expiration with readLong,
     * matching writeToParcel. Reading an int where a long was written would misread the bytes of
     * everything after it.
     */
    public UAModelLoyaltyVoucherItem(Parcel source) {
        this.uid            =   source.readString();
        this.deal_uid       =   source.readString();
        this.name           =   source.readString();
        this.description    =   source.readString();
        this.code           =   source.readString();
        this.barcode        =   source.readString();
        this.credits        =   source.readInt();
        this.expiration     =   source.readLong();
    }

    public String getUid() {
        return uid;
    }

    public String getDeal_uid() {
        return deal_uid;
    }

    public long getExpiration() {
        return expiration;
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

    public int getCredits() {
        return credits;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(deal_uid);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(code);
        dest.writeString(barcode);
        // credits takes four bytes as an int and expiration eight as a long, which is why the read
        // side uses readInt and then readLong.
        dest.writeInt(credits);
        dest.writeLong(expiration);
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<UAModelLoyaltyVoucherItem> CREATOR =  new Creator<UAModelLoyaltyVoucherItem>() {
        @Override
        public UAModelLoyaltyVoucherItem createFromParcel(Parcel source) {
            return new UAModelLoyaltyVoucherItem(source);
        }

        @Override
        public UAModelLoyaltyVoucherItem[] newArray(int size) {
            return new UAModelLoyaltyVoucherItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }
}
