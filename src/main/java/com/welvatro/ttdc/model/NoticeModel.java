/*
 * Holds one notice as strings, either read from a JSON object or left null and filled in later
 * through the setters. The constructor is the only code that reads JSON, and it rethrows any
 * JSONException from a field read as DataParseException, so callers handle a single exception type
 * for a bad row. id and keyid have no setters, so they keep whatever the constructor gave them.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One notice (NOTICE_LIST). MyNoticAdapter also builds one from a chat count row with a null JSON
 * object and fills it through the setters.
 */
public class NoticeModel {
	private String id;
	private String avatar;
	private String from_id;
	private String nickname;
	private String content;
	private String regdate;
	private String keyid;
	private String keytype;
	private String looktype;
	private String wcount;

	/**
	 * Reads each field from the JSON key of the same name; a null object leaves every field null.
	 */
	public NoticeModel(JSONObject json) throws DataParseException {
		// With no object nothing is read, so id and keyid, which have no setters, stay null for
		// the whole life of such an object.
		if (json == null)
			return;
		try {
			id = get(json, "id");
			avatar = get(json, "avatar");
			from_id = get(json, "from_id");
			nickname = get(json, "nickname");
			content = get(json, "content");
			regdate = get(json, "regdate");
			keyid = get(json, "keyid");
			keytype = get(json, "keytype");
			looktype = get(json, "looktype");
			wcount = get(json, "wcount");
		} catch (JSONException e) {
			// The first key that fails ends the constructor, and the fields already read are lost
			// with the unfinished object.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getKeytype() {
		return keytype;
	}

	public void setKeytype(String keytype) {
		this.keytype = keytype;
	}

	public String getLooktype() {
		return looktype;
	}

	public void setLooktype(String looktype) {
		this.looktype = looktype;
	}

	public String getWcount() {
		return wcount;
	}

	public void setWcount(String wcount) {
		this.wcount = wcount;
	}
}
