/*
 * Extends the org.json array so that objects read from it come back as the null-tolerant
 * JSONObject subclass, whose getters return defaults instead of failing on JSON null.
 */
package com.torvevo.pandapartner.util;

import org.json.JSONException;

/**
 * 功能描述：继承自org.json.JSONArray，增加了一些自定义扩展功能。
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray() throws JSONException {

	}

	public JSONArray(String string) throws JSONException {
		super(string);
	}
	
	/***
	 * 功能描述：重写此方法，对JSONObject的结果进行二次处理，保证值不为空
	 */
	@Override
	public JSONObject getJSONObject(int index) throws JSONException {
		org.json.JSONObject element = super.getJSONObject(index);
		return new JSONObject().copy(element);
	}
	
	/***
	 * 功能描述：重写此方法，对JSONArray的结果进行二次处理，包括JSONObject，保证值不为空
	 */
	@Override
	public JSONArray getJSONArray(int index) throws JSONException {
		org.json.JSONArray list =super.getJSONArray(index);
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			// getJSONObject throws JSONException when an element is not an object, so the nested
			// array must hold only objects.
			org.json.JSONObject element = list.getJSONObject(i);
			JSONObject wrapped = new JSONObject().copy(element);
			result.put(i, wrapped);
		}
		return result;
	}


}
