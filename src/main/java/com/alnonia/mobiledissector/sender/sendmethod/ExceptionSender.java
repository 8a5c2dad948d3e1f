package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;
import android.util.Log;

import com.alnonia.mobiledissector.util.TrackerLog;

/**
 * Reports an SDK error to the log. It never posts through Sender, which would loop when the
 * network is down.
 */
class ExceptionSender {

	ExceptionSender(Context context) {
	}

	void handleError(String message, String level, Throwable e, Context context) {
		// Level, message and stack trace go into one error log entry.
		TrackerLog.e("GSTracker", "[" + level + "] " + message + "\n" + Log.getStackTraceString(e));
	}
}
