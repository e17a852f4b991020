/*
 * Reuses the contact map screen for one person of the face unit. It reads the ModelFaceItem under
 * "faceItems" and turns its name, postal code, city and coordinates into a UAContactItem with map
 * set true. It stores that item under CONTACT_DATA in the same arguments before super.onCreateView
 * builds the view. The names are joined with a space, and a missing part arrives as the text
 * "null" from ModelFaceItem.
 */
package com.obbetix.units.face;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetix.units.contact.UAContactItem;
import com.obbetix.units.contact.UAFragContactMap;

/**
 * Map with the marker of one person of the face unit (opened from UAFragFaceUnitDetail with "faceItems").
 */
public class UAFragFaceMap extends UAFragContactMap {

	public static final String FACE_DATA = "faceItems";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ModelFaceItem face = getArguments().getParcelable(FACE_DATA);
		getArguments().putParcelable(CONTACT_DATA, new UAContactItem(0, null, face.getFirstname() + " " + face.getLastname(),
				null, face.getPostalcode(), face.getCity(), null, null, null, null, null, true,
				face.getLatitude(), face.getLongitude()));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
