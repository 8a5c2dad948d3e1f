/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the settings the
 * app gives the location client.
 */
package com.baidu.location;

public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	/**
	 * openGps and priority go unread here; Baidu's SDK uses both.
	 */
	boolean openGps;
	int priority;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
