package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnonia.mobiledissector.util.TrackerLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps records that could not be sent, by record id, until they are sent again.
 */
public class SendFailedProvider {

	/**
	 * SendSuccessProvider opens the same file under this name to remove sent records, so renaming
	 * it changes both classes.
	 */
	static final String STORE_NAME = "_GMD_TRACKER_FailedRecords";

	private SharedPreferences _store;

	public SendFailedProvider(Context context) {
		_store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	void sendFailed(String postData) {
		try {
			// A record without an "id" throws here and is only logged, so it is not kept.
			String id = new JSONObject(postData).getString("id");
			_store.edit().putString(id, postData).commit();
		} catch (Exception e) {
			TrackerLog.e("GSTracker", e.getMessage());
		}
	}

	/** The JSON of every kept record. */
	public List<String> getFailedRecords() {
		List<String> records = new ArrayList<String>();
		for (Object value : _store.getAll().values()) {
			// Values are cast to String, as sendFailed stores them. The map gives no defined
			// order, so records are resent in no set order.
			records.add((String) value);
		}
		return records;
	}
}
