/*
 * Carries an optional title with thumb and source strings, and can travel between Android
 * components as a Parcel or be written with Java serialization.
 */
package com.obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class UAImagePair implements Parcelable, Serializable {
    private String title;
    private String thumb;
    private String source;

    public UAImagePair(String thumb, String source) {
        this(null, thumb, source);
    }

    public UAImagePair(@Nullable String title, @Nullable String thumb, String source) {
        this.title = title;
        this.thumb = thumb;
        this.source = source;
    }

    /**
     * Reads in the same order writeToParcel writes (title, thumb, source); changing one order
     * without the other shifts values into the wrong fields.
     */
    public UAImagePair(Parcel p) {
        this.title = p.readString();
        this.thumb = p.readString();
        this.source = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(source);
    }

    public String getSource() {
        return source;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        // A null or empty title both come back as "", so callers never see null here, even after
        // the two-argument constructor.
        return (title == null || title.isEmpty()) ? "" : title;
    }

    /**
     * The framework uses this to rebuild instances from a Parcel.
     */
    public static final Creator<UAImagePair> CREATOR = new Creator<UAImagePair>() {
        @Override
        public UAImagePair createFromParcel(Parcel p) {
            return new UAImagePair(p);
        }

        @Override
        public UAImagePair[] newArray(int size) {
            return new UAImagePair[size];
        }
    };
}
