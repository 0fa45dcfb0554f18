/*
 * Parses a server reply that carries a list: the common fields go to HemaBaseResult, and the
 * "objects" array becomes a list of T through parseObjects, which HemaPageArrayResult also uses.
 */
package com.welvatro.hm_FrameWork.result;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 带数据列表（"objects"）的返回结果
 */
public class HemaArrayResult<T> extends HemaBaseResult {
	private ArrayList<T> objects;

	public HemaArrayResult(JSONObject json, Class<T> type)
			throws DataParseException {
		super(json);
		objects = parseObjects(json, type);
	}

	public List<T> getObjects() {
		return objects;
	}

	/**
	 * 读取 "objects" 数组（没有则为空列表）：String 取元素的字符串，其他类型用其 (JSONObject) 构造函数
	 */
	static <T> ArrayList<T> parseObjects(JSONObject json, Class<T> type)
			throws DataParseException {
		ArrayList<T> list = new ArrayList<T>();
		// optJSONArray gives null when the key is missing, is JSON null or is not an array, and
		// each of these yields an empty list.
		JSONArray array = json.optJSONArray("objects");
		if (array == null)
			return list;
		try {
			for (int i = 0; i < array.length(); i++) {
				if (type == String.class)
					list.add(type.cast(array.get(i).toString()));
				else
					list.add(type.getConstructor(JSONObject.class).newInstance(
							array.getJSONObject(i)));
			}
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof DataParseException)
				throw (DataParseException) e.getCause();
			throw new DataParseException(e.getCause());
		} catch (JSONException e) {
			throw new DataParseException(e);
		} catch (ReflectiveOperationException e) {
			throw new DataParseException(e);
		}
		return list;
	}
}
