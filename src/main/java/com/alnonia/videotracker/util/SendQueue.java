package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.debug.TrackerLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide queue of play data. One worker thread sends the items in order through
 * HttpHelper, to the config source (by default the videotracker.server setting) and, when that
 * fails, to the backup source.
 */
public class SendQueue {

	private static SendQueue _instance = null;

	private final LinkedBlockingQueue<Item> _items = new LinkedBlockingQueue<Item>();
	private Thread _worker = null;
	/**
	 * Volatile because callers set these and the worker thread reads them.
	 */
	private volatile String _configSource = null;
	private volatile String _backupConfigSource = null;

	private static class Item {
		final String vdProfileID;
		final String sdProfileID;
		final String query;

		Item(String vdProfileID, String sdProfileID, String query) {
			this.vdProfileID = vdProfileID;
			this.sdProfileID = sdProfileID;
			this.query = query;
		}
	}

	private SendQueue() {
	}

	public static synchronized SendQueue getInstance() {
		if (_instance == null) {
			_instance = new SendQueue();
		}
		return _instance;
	}

	/**
	 * Called once per profile pair; starts the worker on the first call. Queued items carry their
	 * own profile IDs, so later pairs leave pending data alone.
	 */
	public synchronized void initialize(String vdProfileID, String sdProfileID, Context ctx) {
		// Only the first call starts the worker. The profile IDs and context of later calls have
		// no effect here.
		if (_worker != null) {
			return;
		}
		_worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// take blocks while the queue is empty.
						send(_items.take());
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// Any other failure is logged, that item is dropped, and the loop goes on.
						TrackerLog.e("[SendQueue]", e.getMessage(), e);
					}
				}
			}
		}, "VideoTracker-SendQueue");
		_worker.setDaemon(true);
		_worker.start();
	}

	public void setConfigSource(String configSource) {
		_configSource = configSource;
	}

	public void setBackupConfigSource(String backupConfigSource) {
		_backupConfigSource = backupConfigSource;
	}

	/** Queues one URL-encoded record of a play for sending. */
	public void add(String vdProfileID, String sdProfileID, String query) {
		// The queue is unbounded, so add never blocks. Items added before initialize wait until
		// the worker starts.
		_items.add(new Item(vdProfileID, sdProfileID, query));
	}

	private void send(Item item) {
		// A config source set in code wins over the system property.
		String source = _configSource != null ? _configSource : System.getProperty("videotracker.server");
		// Any non-null response counts as sent.
		if (source != null && request(source, item) != null) {
			return;
		}
		if (_backupConfigSource != null && request(_backupConfigSource, item) != null) {
			return;
		}
		// Once both sources fail, the item is dropped and not queued again.
		TrackerLog.e("[SendQueue]", "Sending failed for " + item.vdProfileID + "--" + item.sdProfileID);
	}

	private String request(String source, Item item) {
		if (VideoTracker.onLogPost != null) {
			// This is logged before the request, whether or not the request succeeds.
			VideoTracker.onLogPost.log(source + "?" + item.query);
		}
		return HttpHelper.httpGet(source, item.query);
	}
}
