package com.torvevo.pandapartner.bean;

/**
 * 手机所属运营商类码
 */
public class MobileOperatorType {
	/**
	 * 中国移动
	 */
	public static final int CHINA_MOBILE = 1;
	/**
	 * 中国联通
	 */
	public static final int CHINA_UNICOM = 2;
	/**
	 * 中国电信
	 */
	public static final int CHINA_TELECOM = 3;
}
