/*
 * Parses one BLACK_LIST entry with JsonFields.get and keeps it read-only. black_id is the JSON key
 * read as it stands and is the id to pass to addBlackList for removal. age is a string, so it
 * shows as sent and is never parsed as a number here.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One user on the black list (BLACK_LIST).
 */
public class BlackListModel {
	private String black_id;
	private String avatar;
	private String nickname;
	private String cartype;
	private String age;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public BlackListModel(JSONObject json) throws DataParseException {
		try {
			black_id = get(json, "black_id");
			avatar = get(json, "avatar");
			nickname = get(json, "nickname");
			cartype = get(json, "cartype");
			age = get(json, "age");
		} catch (JSONException e) {
			// A JSON error is rethrown as DataParseException; missing keys do not throw and just
			// leave their field null.
			throw new DataParseException(e);
		}
	}

	public String getBlack_id() {
		return black_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCartype() {
		return cartype;
	}

	public String getAge() {
		return age;
	}
}
