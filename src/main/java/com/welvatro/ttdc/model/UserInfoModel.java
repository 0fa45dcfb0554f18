/*
 * Holds another user's profile as strings, either read from a JSON object or left null and filled
 * through the setters. The constructor reads once and turns any JSONException into
 * DataParseException. After that the setters change single fields in place, including the reported
 * flag.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * Another user's profile (CLIENT_GET). NowOrderAdapter builds one with a null JSON object and fills it
 * through the setters; reported "1" means the current user has already complained about this user.
 */
public class UserInfoModel {
	private String id;
	private String nickname;
	private String avatar;
	private String mobile;
	private String cartype;
	private String carnumber;
	private String age;
	private String hobby;
	private String reported;
	private String url;

	/**
	 * Reads each field from the JSON key of the same name; a null object leaves every field null.
	 */
	public UserInfoModel(JSONObject json) throws DataParseException {
		// With no object nothing is read, so id and url, which have no setters, stay null for such
		// an object.
		if (json == null)
			return;
		try {
			id = get(json, "id");
			nickname = get(json, "nickname");
			avatar = get(json, "avatar");
			mobile = get(json, "mobile");
			cartype = get(json, "cartype");
			carnumber = get(json, "carnumber");
			age = get(json, "age");
			hobby = get(json, "hobby");
			// Kept as a string, so testing for the complained state is a string compare with "1".
			// A null value, as on an object built from null, does not match.
			reported = get(json, "reported");
			url = get(json, "url");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getReported() {
		return reported;
	}

	/**
	 * Lets a screen mark the complaint in this object without reading the profile again.
	 */
	public void setReported(String reported) {
		this.reported = reported;
	}

	public String getUrl() {
		return url;
	}
}
