/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one location fix, here only
 * its address.
 */
package com.baidu.location;

public class BDLocation {

	private String addrStr;

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
