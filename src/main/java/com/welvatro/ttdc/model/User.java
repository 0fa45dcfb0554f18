/*
 * Holds the logged-in user as strings, built from a JSON object and turned back into one by
 * toJSON, so a stored copy parses back through the same constructor. Only nickname, avatar,
 * avatarbig and hobby can change after construction. id, token and the rest stay as they were
 * read. A JSONException while reading becomes DataParseException.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * The logged-in user (CLIENT_LOGIN / SELF_GET). toJSON() gives the JSON the user is stored as in
 * UserDBHelper, read back through the constructor.
 */
public class User {
	private String id;
	private String token;
	private String mobile;
	private String nickname;
	private String sex;
	private String avatar;
	private String avatarbig;
	private String age;
	private String hobby;
	private String url;
	private String cartype;
	private String carnumber;
	private String level;
	private String apply;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public User(JSONObject json) throws DataParseException {
		// Unlike the notice and profile models, there is no early return for a null object here.
		try {
			id = get(json, "id");
			token = get(json, "token");
			mobile = get(json, "mobile");
			nickname = get(json, "nickname");
			sex = get(json, "sex");
			avatar = get(json, "avatar");
			avatarbig = get(json, "avatarbig");
			age = get(json, "age");
			hobby = get(json, "hobby");
			url = get(json, "url");
			cartype = get(json, "cartype");
			carnumber = get(json, "carnumber");
			level = get(json, "level");
			apply = get(json, "apply");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	/**
	 * The user as a JSON string with the same keys the constructor reads (null fields left out).
	 */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			// These keys match the constructor's reads one to one. A key added on only one side is
			// lost on the way through the stored JSON.
			json.put("id", id);
			json.put("token", token);
			json.put("mobile", mobile);
			json.put("nickname", nickname);
			json.put("sex", sex);
			json.put("avatar", avatar);
			json.put("avatarbig", avatarbig);
			json.put("age", age);
			json.put("hobby", hobby);
			json.put("url", url);
			json.put("cartype", cartype);
			json.put("carnumber", carnumber);
			json.put("level", level);
			json.put("apply", apply);
		} catch (JSONException e) {
			// put only refuses a null key or a non-finite number; neither occurs here.
		}
		// toString gives compact JSON with no fixed key order, so two copies should be compared by
		// their parsed values, not as strings.
		return json.toString();
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Setters change only this object, and toJSON shows the change only when it is called
	 * afterwards.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public void setAvatarbig(String avatarbig) {
		this.avatarbig = avatarbig;
	}

	public String getAge() {
		return age;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getUrl() {
		return url;
	}

	public String getCartype() {
		return cartype;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public String getLevel() {
		return level;
	}

	public String getApply() {
		return apply;
	}
}
