/*
 * Extends org.json.JSONObject so that reading a missing or JSON-null key returns a default instead
 * of throwing: an empty string, zero, false, or an empty object or array. Every getter first asks
 * isNullValue. Nested objects are rebuilt through copy, so reads from them behave the same way.
 */
package com.torvevo.pandapartner.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 功能描述：继承自org.json.JSONObject，增加了一些自定义扩展功能。
 */
public class JSONObject extends org.json.JSONObject{

	public JSONObject() throws JSONException {
		super();
	}
	public JSONObject(JSONTokener x) throws JSONException {
		super(x);
	}

	public JSONObject(Map<?, ?> copyFrom) throws JSONException {
		super(copyFrom);
	}

	public JSONObject(JSONObject jo, String[] names) throws JSONException {
		super(jo, names);
	}

	public JSONObject(String json) throws JSONException {
		super(json);
	}
	/**
	 * 判断值是否为null 
	 * @param name
	 * @return boolean
	 */
	public boolean isNullValue(String name) {
		try {
			// isNull is true for a missing key as well as for an explicit null, so get is reached
			// only for a present key; the catch path also counts as null.
			if (!isNull(name) && get(name) != JSONObject.NULL) {
				return false;
			} else {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	@Override
	public String getString(String name) throws JSONException {
		if(isNullValue(name)) {
			return "";
		} else {
			return super.getString(name);
		}
	}
	
	@Override
	public int getInt(String name) throws JSONException {
		if(isNullValue(name)) {
			return 0;
		} else {
			return super.getInt(name);
		}
	}
	
	@Override
	public boolean getBoolean(String name) throws JSONException {
		if(isNullValue(name)) {
			return false;
		} else {
			return super.getBoolean(name);
		}
	}
	
	/* 
	 * @see org.json.JSONObject#getDouble(java.lang.String)
	 */
	@Override
	public double getDouble(String name) throws JSONException {
		if(isNullValue(name)) {
			return 0;
		} else {
			return super.getDouble(name);
		}
	}
	
	/***
	 * 功能描述：重写此方法，对JSONArray的结果的二次处理，保证值不为空
	 */
	@Override
	public JSONArray getJSONArray(String name) throws JSONException {
		if(isNullValue(name)) {
			return new JSONArray();
		} else {
			JSONArray list = new JSONArray();
			// A present value of another type still makes super.getJSONArray throw JSONException.
			org.json.JSONArray source =super.getJSONArray(name);
			for (int i = 0; i < source.length(); i++) {
				JSONObject copier = new JSONObject();
				// source.get returns Object, so this call resolves to copy(Object) and each
				// element is stored unchanged; nested objects stay plain org.json.JSONObject and
				// are not wrapped.
				Object item = copier.copy(source.get(i));
				list.put(i, item);
			}
			return list;
		}
	}
	
	/***
	 * 功能描述：重写此方法，判断值是否为空
	 */
	@Override
	public JSONObject getJSONObject(String name) throws JSONException {
		if(isNullValue(name)) {
			return new JSONObject();
		} else {
			org.json.JSONObject json = super.getJSONObject(name);
			// Resolves to copy(org.json.JSONObject), which returns this class.
			return copy(json);
		}
	}
	

	@Override
	public long getLong(String name) throws JSONException {
		if(isNullValue(name)) {
			return 0;
		} else {
			return super.getLong(name);
		}
	}
	
	/***
	 * 功能描述：拷贝功能，将org.json.JSONObject中的字段复制到本类对象中，以便取值时保证值不为空
	 */
	public JSONObject copy (org.json.JSONObject source) throws JSONException {
		// Builds a new instance instead of filling this one, and copies each top-level name and
		// value by reference; nested values are not wrapped.
		org.json.JSONArray names = source.names();
		JSONObject result = new JSONObject();
		// 空对象没有字段名，names()返回null
		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
					result.put(names.getString(i), source.get(names.getString(i)));
			}
		}
		return result;
	}
	
	public Object copy(Object obj) throws JSONException {
		return obj;
	}
	
}
