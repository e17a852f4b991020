package com.obbetix.helpers;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads JSON objects from http responses.
 */
public class JSONParser {

	/**
	 * @return the response body as JSONObject, null when the response has no body
	 */
	public static JSONObject fetchDataFromResponse(HttpResponse response) throws IOException, JSONException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
	}

	/**
	 * GETs the url and parses the body as JSONObject
	 */
	public static JSONObject fetchDataFromUrl(String url) throws IOException, JSONException {
		return fetchDataFromResponse(new DefaultHttpClient().execute(new HttpGet(url)));
	}
}
