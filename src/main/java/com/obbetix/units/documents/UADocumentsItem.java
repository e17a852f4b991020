/*
 * Holds one document's metadata in fields that only the constructors set and that are read through
 * getters. An item can move between components as a Parcel or by Java serialization. writeToParcel
 * and the Parcel constructor handle the nine fields in one fixed order, and CREATOR is the static
 * hook the platform uses to rebuild single items and arrays.
 */
package com.obbetix.units.documents;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UADocumentsItem implements Parcelable, Serializable
{
	public final static String	UID			= "uid";
	public final static String	MIME		= "mime";
	public final static String	EXTENSION	= "extension";
	public final static String	SOURCE		= "source";
	public final static String	EMBED		= "embed";
	public final static String	THUMB		= "thumb";
	public final static String	NAME		= "name";
	public final static String	DESCRIPTION	= "description";
	public final static String	VIEWS		= "views";
	
	
	/**
	 * Takes the nine values in field order and checks none of them, so null strings are stored as
	 * given. writeString later accepts those nulls.
	 */
	public UADocumentsItem(String uid, String mime, String extension, String source, String embed, String thumb,
		String name, String description, int views)
	{
		this.uid = uid;
		this.mime = mime;
		this.extension = extension;
		this.source = source;
		this.embed = embed;
		this.thumb = thumb;
		this.name = name;
		this.description = description;
		this.views = views;
	}
	
	
	public String getUid()
	{
		return uid;
	}
	
	
	public String getMime()
	{
		return mime;
	}
	
	
	public String getExtension()
	{
		return extension;
	}
	
	
	public String getSource()
	{
		return source;
	}
	
	
	public String getEmbed()
	{
		return embed;
	}
	
	
	public String getThumb()
	{
		return thumb;
	}
	
	
	public String getName()
	{
		return name;
	}
	
	
	public String getDescription()
	{
		return description;
	}
	
	
	public int getViews()
	{
		return views;
	}
	
	
	private String	uid;
	private String	mime;
	private String	extension;
	private String	source;
	private String	embed;
	private String	thumb;
	private String	name;
	private String	description;
	private int		views;
	
	
	/**
	 * Reads the eight strings and then the int in exactly the order writeToParcel writes them.
	 * Changing one side without the other shifts every later field.
	 */
	public UADocumentsItem(Parcel parcel)
	{
		uid = parcel.readString();
		mime = parcel.readString();
		extension = parcel.readString();
		source = parcel.readString();
		embed = parcel.readString();
		thumb = parcel.readString();
		name = parcel.readString();
		description = parcel.readString();
		views = parcel.readInt();
	}
	
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uid);
		out.writeString(mime);
		out.writeString(extension);
		out.writeString(source);
		out.writeString(embed);
		out.writeString(thumb);
		out.writeString(name);
		out.writeString(description);
		out.writeInt(views);
	}
	
	
	/**
	 * Zero means the parcelled contents hold no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	
	/**
	 * The Parcelable contract needs this field. createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<UADocumentsItem>	CREATOR	= new Parcelable.Creator<UADocumentsItem>()
																	{
																		public UADocumentsItem createFromParcel(
																			Parcel in)
																		{
																			return new UADocumentsItem(in);
																		}
																		
																		
																		public UADocumentsItem[] newArray(int size)
																		{
																			return new UADocumentsItem[size];
																		}
																	};
}
