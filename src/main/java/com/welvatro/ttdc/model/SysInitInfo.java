/*
 * Holds the start-up settings read once from a JSON object and then only returned, since there are
 * no setters. Every value but the page size is kept as a string, and any JSONException while
 * reading becomes DataParseException.
 */
package com.welvatro.ttdc.model;

import static com.welvatro.ttdc.model.JsonFields.get;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * Start-up settings answered by INIT: the service and plugin URL prefixes, the page size, the chat
 * server and the alert and invite texts.
 */
public class SysInitInfo {
	private String sys_web_service;
	private String sys_plugins;
	private int sys_pagesize;
	private String sys_chat_ip;
	private String sys_chat_port;
	private String msg_invite;
	private String m_alert;
	private String w_alert;

	/**
	 * Reads each field from the JSON key of the same name.
	 */
	public SysInitInfo(JSONObject json) throws DataParseException {
		// There is no null guard, and the page size read calls the object directly, so json must
		// not be null.
		try {
			sys_web_service = get(json, "sys_web_service");
			sys_plugins = get(json, "sys_plugins");
			// An absent or JSON-null sys_pagesize gives 0. Otherwise getInt converts the value, so
			// the string "20" reads as 20. A value that is not a number throws JSONException,
			// which ends up as DataParseException.
			sys_pagesize = json.isNull("sys_pagesize") ? 0 : json.getInt("sys_pagesize");
			sys_chat_ip = get(json, "sys_chat_ip");
			sys_chat_port = get(json, "sys_chat_port");
			msg_invite = get(json, "msg_invite");
			m_alert = get(json, "m_alert");
			w_alert = get(json, "w_alert");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	public String getSys_chat_ip() {
		return sys_chat_ip;
	}

	public String getSys_chat_port() {
		return sys_chat_port;
	}

	public String getMsg_invite() {
		return msg_invite;
	}

	public String getM_alert() {
		return m_alert;
	}

	public String getW_alert() {
		return w_alert;
	}
}
