/*
 * Holds one request to run through HemaNetWorker: the endpoint, the form fields and the files to
 * upload. parse turns the server's JSON into a result, and subclasses can override it to build a
 * richer result type.
 */
package com.welvatro.hm_FrameWork;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * 一次网络请求：接口、参数和要上传的文件
 */
public class HemaNetTask {
	private HemaHttpInfomation information;
	private Map<String, String> params;
	private Map<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, Map<String, String> params) {
		this(information, params, null);
	}

	/**
	 * @param files 字段名 -> 本地文件路径
	 */
	public HemaNetTask(HemaHttpInfomation information,
			Map<String, String> params, Map<String, String> files) {
		this.information = information;
		// Null maps become empty ones, so the worker can iterate them and test isEmpty without
		// null checks. A non-null map is kept as the same instance, so later changes to it show up
		// in the request.
		this.params = params == null ? new HashMap<String, String>() : params;
		this.files = files == null ? new HashMap<String, String>() : files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, String> getFiles() {
		return files;
	}

	/**
	 * 由服务器返回的整个JSON生成结果
	 */
	public HemaBaseResult parse(JSONObject json) throws DataParseException {
		return new HemaBaseResult(json);
	}
}
