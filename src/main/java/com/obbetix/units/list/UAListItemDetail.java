/*
 * Holds one label/value row of a list item, with a role string and the flags action and visible.
 * It is parceled in the field order label, value, role, action, visible, each flag written as a
 * single byte: 1 for true, 0 for false. Reading treats any non-zero byte as true.
 */
package com.obbetix.units.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UAListItemDetail implements Parcelable, Serializable {

    /**
     * Must read in the same order writeToParcel writes, so a new field must go in the same place
     * in both.
     */
    public UAListItemDetail(Parcel parcel) {
        this.label = parcel.readString();
        this.value = parcel.readString();
        this.role = parcel.readString();
        this.action = parcel.readByte() != 0;
        this.visible = parcel.readByte() != 0;
    }

    public static final Creator<UAListItemDetail> CREATOR = new Creator<UAListItemDetail>() {
        @Override
        public UAListItemDetail createFromParcel(Parcel parcel) {
            return new UAListItemDetail(parcel);
        }

        @Override
        public UAListItemDetail[] newArray(int size) {
            return new UAListItemDetail[size];
        }
    };

    private String label;
    private String value;
    private String role;
    /**
     * These false defaults are overwritten by both constructors.
     */
    private boolean action = false;
    private boolean visible = false;

    public UAListItemDetail(String label, String value, String role, boolean action, boolean visible) {
        this.label = label;
        this.value = value;
        this.role = role;
        this.action = action;
        this.visible = visible;
    }

    public String getLabel() { return this.label; }
    public String getValue() { return this.value; }
    public String getRole() { return this.role; }
    public boolean isAction() { return this.action; }
    public boolean isVisible() { return this.visible; }


    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.label);
        parcel.writeString(this.value);
        parcel.writeString(this.role);
        parcel.writeByte((byte) (this.action ? 1 : 0));
        parcel.writeByte((byte) (this.visible ? 1 : 0));
    }
}
