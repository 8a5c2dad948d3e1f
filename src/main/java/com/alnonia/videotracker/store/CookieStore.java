package com.alnonia.videotracker.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Persistent string values per profile key, kept in one SharedPreferences file per key.
 */
public class CookieStore {

	/**
	 * One instance per profile key for the whole process, guarded by the synchronized getInstance.
	 */
	private static HashMap<String, CookieStore> _stores = new HashMap<String, CookieStore>();

	private SharedPreferences _prefs;

	private CookieStore(SharedPreferences prefs) {
		_prefs = prefs;
	}

	public static synchronized CookieStore getInstance(String profileKey, Context ctx) {
		CookieStore store = _stores.get(profileKey);
		if (store == null) {
			// ctx is used only on the first call for a key.
			store = new CookieStore(ctx.getSharedPreferences("_GVD_TRACKER_" + profileKey, Context.MODE_PRIVATE));
			_stores.put(profileKey, store);
		}
		return store;
	}

	/** Returns null when nothing is stored under key. */
	public String getValue(String key) {
		return _prefs.getString(key, null);
	}

	public void addOrSetValue(String key, String value) {
		// commit writes to disk on the calling thread before returning.
		_prefs.edit().putString(key, value).commit();
	}
}
