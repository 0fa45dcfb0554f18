/*
 * Parses one MAP_LIST entry into read-only strings. The coordinates stay as text, so callers must
 * convert latitude and longtitude to numbers before placing a marker. Any key that is absent or
 * null leaves its field null.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One user shown on the map (MAP_LIST). spec "1" marks a special user.
 */
public class MapInfoModel {
	private String id;
	private String latitude;
	private String longtitude;
	private String spec;
	private String age;
	private String cartype;
	private String avatar;
	private String nickname;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public MapInfoModel(JSONObject json) throws DataParseException {
		try {
			id = get(json, "id");
			latitude = get(json, "latitude");
			// The JSON key is read exactly as longtitude; a key spelled any other way would leave
			// this field null.
			longtitude = get(json, "longtitude");
			// spec is compared as text, for example "1".equals(getSpec()).
			spec = get(json, "spec");
			age = get(json, "age");
			cartype = get(json, "cartype");
			avatar = get(json, "avatar");
			nickname = get(json, "nickname");
		} catch (JSONException e) {
			// Turned into DataParseException so the error fits what parse declares.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public String getSpec() {
		return spec;
	}

	public String getAge() {
		return age;
	}

	public String getCartype() {
		return cartype;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}
}
