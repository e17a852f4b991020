/*
 * Holds one contact's name, address, phone numbers, email, comment and map coordinates, and
 * carries them between screens as a Parcelable. writeToParcel writes the id, then ten strings in a
 * fixed order, the map flag as an int, and finally latitude and longitude. The Parcel constructor
 * reads them back in exactly that order through the main constructor, so the two must always
 * change together.
 */
package com.obbetix.units.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact of the contact unit (content.contacts[] of the unit JSON).
 */
public class UAContactItem implements Parcelable {
    private int id;
    /**
     * This order of the ten strings is the order used by the writeToParcel loop and by the
     * readString calls in the Parcel constructor.
     */
    private String uid, name, address, postalcode, city, country, phone, mobile, email, comment;
    private boolean map;
    private double latitude, longitude;

    public UAContactItem(int id, String uid, String name, String address, String postalcode, String city, String country,
                         String phone, String mobile, String email, String comment, boolean map, double latitude, double longitude) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.address = address;
        this.postalcode = postalcode;
        this.city = city;
        this.country = country;
        this.phone = phone;
        this.mobile = mobile;
        this.email = email;
        this.comment = comment;
        this.map = map;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public UAContactItem(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order: one int,
        // ten strings, the flag int, then two doubles.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt() == 1, in.readDouble(), in.readDouble());
    }

    public String getName() { return name; }
    /**
     * Returns the address field.
     */
    public String getAddreesLine() { return address; }
    public String getPostalcode() { return postalcode; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getPhone() { return phone; }
    public String getMobile() { return mobile; }
    public String getEmail() { return email; }
    public String getComment() { return comment; }
    public boolean hasMap() { return map; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Writes the strings in declaration order; writeString accepts null values, so absent
        // fields survive the round trip as null.
        for (String s : new String[]{uid, name, address, postalcode, city, country, phone, mobile, email, comment}) {
            dest.writeString(s);
        }
        // The boolean travels as 1 or 0 and is restored by the comparison readInt() == 1.
        dest.writeInt(map ? 1 : 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<UAContactItem> CREATOR = new Creator<UAContactItem>() {
        @Override
        public UAContactItem createFromParcel(Parcel in) { return new UAContactItem(in); }

        @Override
        public UAContactItem[] newArray(int size) { return new UAContactItem[size]; }
    };
}
