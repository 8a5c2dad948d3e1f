package com.alnonia.mobiledissector.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One record for the MobileDissector receiver, kept as a JSON object. The id lets the send
 * providers find a kept record again whatever time stamps it carries.
 */
public class Record {

	/** Records older than this are no longer sent. */
	private static final long MAX_AGE = 7L * 24 * 3600 * 1000;

	private JSONObject _json;

	/** A page view: the screen, when it was resumed and how long it stayed (ms). */
	public Record(String appName, String page, long startTime, long duration) throws JSONException {
		_json = new JSONObject();
		// Every new record gets a new random id. The stores key on it, so failing the same record
		// again replaces its kept copy instead of adding one.
		_json.put("id", UUID.randomUUID().toString());
		_json.put("type", "page");
		_json.put("app", appName);
		_json.put("page", page);
		_json.put("startTime", startTime);
		_json.put("duration", duration);
		// This is set only when the record is built. A record read back keeps it, so a record's
		// age counts from its first creation, not from the retry.
		_json.put("createTime", System.currentTimeMillis());
	}

	/** A record read back from its JSON, for sending again. */
	public Record(String json) throws JSONException {
		_json = new JSONObject(json);
	}

	/**
	 * A record is expired once it is more than 7 × 24 × 3600 × 1000 = 604,800,000 ms old. This
	 * throws if the JSON has no createTime.
	 */
	public boolean isExpired() throws JSONException {
		return System.currentTimeMillis() - _json.getLong("createTime") > MAX_AGE;
	}

	public void setRecordSendTime() throws JSONException {
		// Each call overwrites the previous send time.
		_json.put("sendTime", System.currentTimeMillis());
	}

	public String recordToJSON() {
		return _json.toString();
	}

	@Override
	public String toString() {
		return recordToJSON();
	}
}
