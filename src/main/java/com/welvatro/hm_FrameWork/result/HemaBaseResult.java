/*
 * Reads the fields every server reply shares; a reply without a usable "success" fails with
 * DataParseException.
 */
package com.welvatro.hm_FrameWork.result;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 服务器返回结果：{"success": bool, "msg": "...", "error_code": int, ...}
 */
public class HemaBaseResult {
	private boolean success;
	private String msg;
	private int error_code;

	public HemaBaseResult(JSONObject json) throws DataParseException {
		try {
			success = json.getBoolean("success");
			// A missing key and a JSON null both give null.
			msg = json.isNull("msg") ? null : json.getString("msg");
			// A missing or non-numeric error_code gives 0.
			error_code = json.optInt("error_code");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}
