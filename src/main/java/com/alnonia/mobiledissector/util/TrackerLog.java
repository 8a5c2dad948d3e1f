package com.alnonia.mobiledissector.util;

import android.util.Log;

public class TrackerLog {

	// Messages often come from Exception.getMessage(), which may be null; Log rejects null.
	public static void d(String tag, String msg) {
		// A null message is logged as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
