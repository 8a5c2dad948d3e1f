package com.torvevo.pandapartner.util;

import java.nio.charset.Charset;

import android.util.Base64;

/**
 * Base64 编码（标准字母表，= 补位，不换行）
 */
public class Base64Coder {

	/**
	 * 对字符串的 UTF-8 字节做 Base64 编码
	 */
	public static String encodeString(String s) {
		// NO_WRAP keeps the output on one line. For example, "ab" becomes "YWI=". A null s throws
		// NullPointerException.
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
