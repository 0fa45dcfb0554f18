/*
 * Parses one row of MY_BLOG_LIST or DRIVER_BLOG_LIST. The order fields (id, driver_id, mm_id,
 * route, date, status) and the other party's profile and car fields are all kept as strings. Every
 * field is null when its key is absent or null, so callers must check before using them. Instances
 * are read-only after construction.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One order of the current user (MY_BLOG_LIST / DRIVER_BLOG_LIST) with the other party's profile.
 */
public class MyOrdersModel {
	private String id;
	private String driver_id;
	private String mm_id;
	private String from;
	private String to;
	private String odderdate;
	private String status;
	private String nickname;
	private String avatar;
	private String mobile;
	private String cartype;
	private String carnumber;
	private String age;
	private String hobby;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public MyOrdersModel(JSONObject json) throws DataParseException {
		try {
			id = get(json, "id");
			driver_id = get(json, "driver_id");
			mm_id = get(json, "mm_id");
			// The route keys here are from and to, unlike startlocation and endlocation in
			// NearByOrderModel and mmOrderCar.
			from = get(json, "from");
			to = get(json, "to");
			// odderdate is the JSON key as it stands, the same name mmOrderCar sends.
			odderdate = get(json, "odderdate");
			// status stays text and is compared with equals, never as a number.
			status = get(json, "status");
			nickname = get(json, "nickname");
			avatar = get(json, "avatar");
			mobile = get(json, "mobile");
			cartype = get(json, "cartype");
			carnumber = get(json, "carnumber");
			age = get(json, "age");
			hobby = get(json, "hobby");
		} catch (JSONException e) {
			// The first failing key stops parsing, and the JSONException is rethrown as
			// DataParseException.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getMm_id() {
		return mm_id;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getOdderdate() {
		return odderdate;
	}

	public String getStatus() {
		return status;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCartype() {
		return cartype;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public String getAge() {
		return age;
	}

	public String getHobby() {
		return hobby;
	}
}
