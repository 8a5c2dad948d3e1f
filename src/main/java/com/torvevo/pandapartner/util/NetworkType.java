package com.torvevo.pandapartner.util;

/**
 * 功能描述：网络类型
 */
public enum NetworkType {
	/**
	 * WIFI
	 */
	WIFI,
	/**
	 * 移动网络
	 */
	MOBILE,
	/**
	 * 无网络
	 */
	NONE
}
