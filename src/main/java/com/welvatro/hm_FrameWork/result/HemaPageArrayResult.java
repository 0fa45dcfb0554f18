/*
 * Parses a page of list data the same way HemaArrayResult does, sharing its parseObjects, but
 * getObjects returns the ArrayList type itself.
 */
package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 分页列表接口的返回结果（"objects" 为当前页的数据）
 */
public class HemaPageArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects;

	public HemaPageArrayResult(JSONObject json, Class<T> type)
			throws DataParseException {
		super(json);
		// A missing "objects" array gives an empty page, not null.
		objects = HemaArrayResult.parseObjects(json, type);
	}

	public ArrayList<T> getObjects() {
		return objects;
	}
}
