/*
 * Holds request parameters as three parallel lists with one entry per add call. HttpUtils reads
 * them back by index to build a query string, a URL-encoded form or a multipart body. A repeated
 * name is kept each time, in order.
 */
package com.torvevo.pandapartner.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数，按加入顺序保存 (name, value, isFile)
 */
public class Parameters {

	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();
	private final List<Boolean> files = new ArrayList<Boolean>();

	public void add(String name, String value) {
		add(name, value, false);
	}

	public void add(String name, int value) {
		add(name, String.valueOf(value), false);
	}

	/**
	 * @param isFile 为 true 时 value 是本地文件路径，以文件上传
	 */
	public void add(String name, String value, boolean isFile) {
		names.add(name);
		// All adds pass through here, so getValue never returns null and the URL encoder never
		// receives null.
		values.add(value == null ? "" : value);
		// Index i in names, values and files always describes the same parameter.
		files.add(isFile);
	}

	public int size() {
		return names.size();
	}

	public String getName(int i) {
		return names.get(i);
	}

	public String getValue(int i) {
		return values.get(i);
	}

	public boolean isFile(int i) {
		return files.get(i);
	}
}
