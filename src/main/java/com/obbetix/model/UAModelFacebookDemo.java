package com.obbetix.model;

/**
 * A Facebook page found by the demo's page search: id, name, category and picture url.
 */
public class UAModelFacebookDemo {

	private final String id, name, category, picture;

	public UAModelFacebookDemo(String id, String name, String category, String picture) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.picture = picture;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}
}
