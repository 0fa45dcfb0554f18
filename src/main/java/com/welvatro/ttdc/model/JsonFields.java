/*
 * Shared null-tolerant string reader for the model constructors.
 */
package com.welvatro.ttdc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the models' fields from the server's JSON objects.
 */
final class JsonFields {

	private JsonFields() {
	}

	// An absent key and a JSON null both give null.
	static String get(JSONObject json, String key) throws JSONException {
		// Example: {"age":5} gives "5", because getString converts a value that is not a string to
		// text.
		return json.isNull(key) ? null : json.getString(key);
	}
}
