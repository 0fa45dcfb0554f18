/*
 * Parses the objects of a FILE_UPLOAD answer into two read-only strings; each one is null when its
 * key is absent or null.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * Answer of FILE_UPLOAD: item1 and item2 are the stored file's URLs.
 */
public class FileUploadResult {
	private String item1;
	private String item2;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public FileUploadResult(JSONObject json) throws DataParseException {
		try {
			item1 = get(json, "item1");
			item2 = get(json, "item2");
		} catch (JSONException e) {
			// Rethrown as the DataParseException that parsing declares, keeping the JSONException
			// as its cause.
			throw new DataParseException(e);
		}
	}

	public String getItem1() {
		return item1;
	}

	public String getItem2() {
		return item2;
	}
}
