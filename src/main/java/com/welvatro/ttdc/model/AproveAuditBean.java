/*
 * Parses one APPLY_LIST entry into four strings that are read-only after construction. status is
 * kept as text, so callers compare it with equals, for example "2".equals(getStatus()). Absent or
 * null keys leave their field null rather than failing.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * One entry of the certification progress (APPLY_LIST). status "2" means rejected.
 */
public class AproveAuditBean {
	private String status;
	private String content;
	private String regdate;
	private String result;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public AproveAuditBean(JSONObject json) throws DataParseException {
		try {
			status = get(json, "status");
			content = get(json, "content");
			regdate = get(json, "regdate");
			result = get(json, "result");
		} catch (JSONException e) {
			// Only a JSONException from JsonFields.get reaches this point; it is rethrown as the
			// DataParseException that parsing declares.
			throw new DataParseException(e);
		}
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getResult() {
		return result;
	}
}
