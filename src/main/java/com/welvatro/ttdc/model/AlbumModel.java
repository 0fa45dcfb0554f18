/*
 * Parses one IMG_LIST entry through JsonFields.get and exposes it read-only; with no setters, an
 * instance never changes after construction.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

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
	 * Reads each field from the JSON key of the same name.
	 */
	public AlbumModel(JSONObject json) throws DataParseException {
		try {
			id = get(json, "id");
			imgurl = get(json, "imgurl");
			imgurlbig = get(json, "imgurlbig");
		} catch (JSONException e) {
			// Wrapped in DataParseException, the checked exception that BasicNetTask.parse
			// declares; any field that is missing or null simply stays null.
			throw new DataParseException(e);
		}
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
