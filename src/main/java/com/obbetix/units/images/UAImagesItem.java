/*
 * Holds the uid, source, thumb, name, description and view count of one image, with getters and no
 * setters. It passes between screens as a Parcelable and through Java serialization. The string
 * constants are the JSON keys that UAModelImages reads each field from.
 */
package com.obbetix.units.images;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * UAImagesItem
 */
public class UAImagesItem implements Parcelable, Serializable
{
	/**
	 * UID
	 */
	public static final String UID = "uid";
	/**
	 * SOURCE
	 */
	public static final String SOURCE = "source";
	/**
	 * THUMB
	 */
	public static final String THUMB = "thumb";
	/**
	 * NAME
	 */
	public static final String NAME = "name";
	/**
	 * DESCRIPTION
	 */
	public static final String DESCRIPTION = "description";
	/**
	 * VIEWS
	 */
	public static final String VIEWS = "views";
	/**
	 * uid
	 */
	private String uid;
	/**
	 * source
	 */
	private String source;
	/**
	 * thumb
	 */
	private String thumb;
	/**
	 * name
	 */
	private String name;
	/**
	 * description
	 */
	private String description;
	/**
	 * views
	 */
	private int views;
	
	/**
	 * Image item constructor
	 */
	public UAImagesItem (String uid, String source, String thumb,
            String name, String description, int views) {
        this.uid = uid;
        this.source = source;
        this.thumb = thumb;
        this.name = name;
        this.description = description;
        this.views = views;
    }
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them. Changing the order on only
	 * one side moves values into the wrong fields.
	 */
	public UAImagesItem (Parcel in) {
		this.uid = in.readString();
		this.source = in.readString();
		this.thumb = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.views = in.readInt();
	}
	
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @return the thumb
	 */
	public String getThumb() {
		return thumb;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return the views
	 */
	public int getViews() {
		return views;
	}

	/**
	 * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Five strings, then the view count, in the same order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(uid);
		dest.writeString(source);
		dest.writeString(thumb);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(views);
	}
	
	/**
	 * Android looks this static field up by name to rebuild items when unparcelling a bundle, e.g.
	 * a folder's image list.
	 */
	public static final Parcelable.Creator<UAImagesItem> CREATOR
    = new Parcelable.Creator<UAImagesItem>() {
		public UAImagesItem createFromParcel(Parcel in) {
			return new UAImagesItem(in);
		}

		public UAImagesItem[] newArray(int size) {
			return new UAImagesItem[size];
		}
	};
	
}
