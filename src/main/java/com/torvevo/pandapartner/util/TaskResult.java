package com.torvevo.pandapartner.util;

/**
 * 功能描述：请求返回的结果的状态
 */
public enum TaskResult {
	/**
	 * 成功
	 */
	OK,
	/**
	 * 无数据
	 */
	NO_DATA,
	/**
	 * 异常
	 */
	FAILED,
	/**
	 * 无法连接到网络
	 */
	NETWORK_FAILED,
	/**
	 * 城市未设置
	 */
	NOT_SET_DEFAULT_CITY,
	/**
	 * 取消任务
	 */
	CANCEL
}
