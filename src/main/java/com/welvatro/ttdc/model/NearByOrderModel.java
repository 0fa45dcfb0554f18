/*
 * Parses one BOLG_LIST entry into read-only strings: the requester's profile, the position, the
 * date, the start and end places, and the picked flag. Values that are absent or null become null
 * instead of failing, so a partly filled entry still parses.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One open order near the car owner (BOLG_LIST). picked "0" means nobody has taken it yet.
 */
public class NearByOrderModel {
	private String id;
	private String avatar;
	private String nickname;
	private String age;
	private String longtitude;
	private String latitude;
	private String odderdate;
	private String startlocation;
	private String endlocation;
	private String picked;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public NearByOrderModel(JSONObject json) throws DataParseException {
		try {
			id = get(json, "id");
			avatar = get(json, "avatar");
			nickname = get(json, "nickname");
			age = get(json, "age");
			// The key is read exactly as longtitude, the same spelling MapInfoModel uses.
			longtitude = get(json, "longtitude");
			latitude = get(json, "latitude");
			odderdate = get(json, "odderdate");
			startlocation = get(json, "startlocation");
			endlocation = get(json, "endlocation");
			// Compared as text; "0".equals(getPicked()) is false both for a null value and for any
			// other flag value.
			picked = get(json, "picked");
		} catch (JSONException e) {
			// Rethrown as DataParseException, the type that parsing declares.
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAge() {
		return age;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getOdderdate() {
		return odderdate;
	}

	public String getStartlocation() {
		return startlocation;
	}

	public String getEndlocation() {
		return endlocation;
	}

	public String getPicked() {
		return picked;
	}
}
