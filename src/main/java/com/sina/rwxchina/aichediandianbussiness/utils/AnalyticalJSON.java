/*
 * Turns JSON reply strings into string maps and lists. When the text is null or does not parse,
 * each public method returns null, not an empty result, so callers must check for null.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 解析服务器返回的 JSON：对象转成字符串 map，数组转成 map 或字符串的列表；无法解析时返回 null
 */
public class AnalyticalJSON {

	public static HashMap<String, String> getHashMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	public static ArrayList<HashMap<String, String>> getList_zj(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < array.length(); i++) {
				// A single non-object element makes getJSONObject throw, so the whole result
				// becomes null rather than a partial list.
				list.add(toMap(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	public static ArrayList<String> getList_string(String json) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			return list;
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	private static HashMap<String, String> toMap(JSONObject object) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value is stored as its String.valueOf text: the number 1 becomes "1", nested
			// objects become JSON text, and JSON null becomes "null".
			map.put(key, String.valueOf(object.opt(key)));
		}
		return map;
	}
}
