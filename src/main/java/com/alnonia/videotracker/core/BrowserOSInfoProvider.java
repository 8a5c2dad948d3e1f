/*
 * Builds the OS name sent with every play record.
 */
package com.alnonia.videotracker.core;

import android.os.Build;

public class BrowserOSInfoProvider {

	/** For example "Android 9". */
	public static String getOSName() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
