package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnonia.mobiledissector.util.TrackerLog;

import org.json.JSONObject;

/**
 * Drops a sent (or expired) record from the failed-record store. Records are matched by their
 * id, since the sent JSON may carry a newer send time than the kept one.
 */
class SendSuccessProvider {

	private SharedPreferences _store;

	SendSuccessProvider(Context context) {
		// This is the same file SendFailedProvider writes to.
		_store = context.getSharedPreferences(SendFailedProvider.STORE_NAME, Context.MODE_PRIVATE);
	}

	void sendSuccess(String postData) {
		try {
			String id = new JSONObject(postData).getString("id");
			// Removing an id that was never kept changes nothing.
			_store.edit().remove(id).commit();
		} catch (Exception e) {
			TrackerLog.e("GSTracker", e.getMessage());
		}
	}
}
