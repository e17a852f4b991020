/*
 * Holds one loyalty deal: an id, start, end and expiration values, four texts and a credit count.
 * As a Parcelable, writeToParcel writes uid, the three longs, the four strings and then credits as
 * an int. The Parcel constructor reads the same sequence back. Parcel data is positional, so
 * adding or reordering a field means changing both methods the same way.
 */
package com.obbetix.units.clientcard;

import android.os.Parcel;
import android.os.Parcelable;

public class UAModelLoyaltyDealItem implements Parcelable {

    private String uid;
    private long start;
    private long end;
    private long expiration;
    private String name;
    private String description;
    private String instructions;
    private String disclaimer;
    private int credits;

    /**
     * Values are kept exactly as passed; nothing checks how start, end and expiration relate to
     * each other.
     */
    public UAModelLoyaltyDealItem(String uid,
                                  long start,
                                  long end,
                                  long expiration,
                                  String name,
                                  String description,
                                  String instructions,
                                  String disclaimer,
                                  int credits) {
        this.uid            =   uid;
        this.start          =   start;
        this.end            =   end;
        this.expiration     =   expiration;
        this.name           =   name;
        this.description    =   description;
        this.instructions   =   instructions;
        this.disclaimer     =   disclaimer;
        this.credits        =   credits;
    }

    /**
     * Three readLong calls follow uid because start, end and expiration are written as longs in
     * that order. Swapping two of them would silently exchange their values, with no error.
     */
    public UAModelLoyaltyDealItem(Parcel source) {
        this.uid            =   source.readString();
        this.start          =   source.readLong();
        this.end            =   source.readLong();
        this.expiration     =   source.readLong();
        this.name           =   source.readString();
        this.description    =   source.readString();
        this.instructions   =   source.readString();
        this.disclaimer     =   source.readString();
        this.credits        =   source.readInt();
    }

    public String getUid() {
        return uid;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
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

    public String getInstructions() {
        return instructions;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getCredits() {
        return credits;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(expiration);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(instructions);
        dest.writeString(disclaimer);
        dest.writeInt(credits);
    }

    /**
     * Android looks up this public static field by name to rebuild instances. createFromParcel
     * calls the Parcel constructor, and newArray gives an array of nulls.
     */
    public static final Creator<UAModelLoyaltyDealItem> CREATOR =  new Creator<UAModelLoyaltyDealItem>() {
        @Override
        public UAModelLoyaltyDealItem createFromParcel(Parcel source) {
            return new UAModelLoyaltyDealItem(source);
        }

        @Override
        public UAModelLoyaltyDealItem[] newArray(int size) {
            return new UAModelLoyaltyDealItem[size];
        }
    };
}
