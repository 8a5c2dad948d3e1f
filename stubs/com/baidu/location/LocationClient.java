/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: a device stand-in. start()
 * delivers one fix to the registered listeners; its address is the system property
 * pandapartner.location.address (empty by default), given only when the option asks for addresses.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		BDLocation location = new BDLocation();
		if (option.needAddress) {
			location.setAddrStr(System.getProperty("pandapartner.location.address", ""));
		}
		// Listeners run inside start() here; Baidu's SDK delivers fixes later.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
