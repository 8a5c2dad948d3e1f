/*
 * Static hooks that an app calls from each screen: call initialize once with any Context, then
 * call onResume and onPause in pairs. Every entry point holds the class lock. Sends are handed to
 * one daemon thread, so the calling thread never waits on the network.
 */
package com.alnonia.mobiledissector;

import android.content.Context;

import com.alnonia.mobiledissector.json.Record;
import com.alnonia.mobiledissector.sender.sendmethod.SendFailedProvider;
import com.alnonia.mobiledissector.sender.sendmethod.Sender;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Measures the time each screen spends between onResume and onPause and sends it as a Record.
 * Records are sent one after another on a worker thread; records kept from failed sends are
 * sent again when the tracker is first initialized.
 */
public class MobileAppTracker {

	private static Context _context = null;
	/**
	 * Resume time in ms, keyed by the screen's class name. Two live instances of one screen class
	 * share an entry, and the later resume overwrites the earlier.
	 */
	private static final HashMap<String, Long> _resumeTimes = new HashMap<String, Long>();
	/**
	 * A single thread runs tasks in the order they are submitted. Retries queued by initialize
	 * therefore go out before records from any onPause that follows it.
	 */
	private static final ExecutorService _sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MobileDissector-Sender");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized void initialize(Context context) {
		// A second call returns at once, so kept records are resent only once per process.
		if (_context != null)
			return;
		_context = context.getApplicationContext();
		final Context appContext = _context;
		_sender.execute(new Runnable() {
			@Override
			public void run() {
				Sender sender = new Sender(appContext);
				for (String json : new SendFailedProvider(appContext).getFailedRecords()) {
					// Each kept record is tried on its own. A string that does not parse is
					// logged, and the loop moves on to the next record.
					try {
						sender.sendRecord(new Record(json));
					} catch (Exception e) {
						TrackerLog.e("GSTracker", e.getMessage());
					}
				}
			}
		});
	}

	public static synchronized void onResume(Context context) {
		_resumeTimes.put(context.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Context context) {
		// The entry is removed, not just read. A pause with no matching resume, or a second pause,
		// finds null and sends nothing.
		Long start = _resumeTimes.remove(context.getClass().getName());
		if (start == null)
			return;
		final Context appContext = context.getApplicationContext();
		try {
			// Example: resumed at 1000 ms and paused at 4500 ms gives startTime 1000 and duration
			// 3500.
			final Record record = new Record(appContext.getPackageName(), context.getClass().getName(), start,
					System.currentTimeMillis() - start);
			_sender.execute(new Runnable() {
				@Override
				public void run() {
					new Sender(appContext).sendRecord(record);
				}
			});
		} catch (Exception e) {
			// A failure while building the record is logged and that page view is dropped.
			TrackerLog.e("GSTracker", e.getMessage());
		}
	}
}
