package com.torvevo.pandapartner.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps the Baidu LocationClient; its own listener keeps the address of the latest fix, which
 * OpenHandler reads for the region rule.
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption mOption;

	/** Address of the latest fix; empty until one arrives. */
	public volatile String address = "";

	/**
	 * The constructor does not register this. It only updates address once it is passed to
	 * registerListener.
	 */
	public BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address keeps the previous value, so address never falls back to
			// empty.
			if (location != null && location.getAddrStr() != null) {
				address = location.getAddrStr();
			}
		}
	};

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	/**
	 * A null listener registers nothing and returns false.
	 */
	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		client.setLocOption(option);
		return true;
	}

	/** The fix must carry an address, since the region rule reads it. */
	public LocationClientOption getDefaultLocationClientOption() {
		// The option is built once and reused on every call.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setIsNeedAddress(true);
		}
		return mOption;
	}

	public void start() {
		client.start();
	}
}
