package com.welvatro.ttdc.model;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One picture of a user's album (IMG_LIST): small and big image URL.
 */
public class AlbumModel {
	private String id;
	private String imgurl;
	private String imgurlbig;

	/**
	 * Reads each field from the JSON key of the same name; a null object leaves every field null.
	 */
	public AlbumModel(JSONObject json) throws DataParseException {
		if (json == null)
			return;
		try {
			id = get(json, "id");
			imgurl = get(json, "imgurl");
			imgurlbig = get(json, "imgurlbig");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	// An absent key and a JSON null both give null.
	private static String get(JSONObject json, String key)
			throws JSONException {
		return json.isNull(key) ? null : json.getString(key);
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}
}
