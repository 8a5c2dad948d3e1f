package com.alnonia.videotracker.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.core.BrowserOSInfoProvider;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;

import java.net.URLEncoder;

/**
 * One tracked playback. It records the load time (or a load failure once the VD loading timeout
 * has passed), the play/pause/seek/stop state and the position, and queues a record while
 * loading, at the general interval while playing, and once at its end.
 * Positions are absolute milliseconds. Event methods may be called from any thread; the timers
 * run on the main looper.
 */
public abstract class Play {

	private final String _playID;
	private final String _vdProfileID;
	private final String _sdProfileID;
	private final Context _context;
	private final String _type;
	private final String _cookieID;
	// Copied at creation: the caller keeps changing its VideoInfo for later plays.
	private final String[] _videoFields;
	/**
	 * Bound to the main looper, so ticks and the load timeout run on the main thread whichever
	 * thread creates the Play.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());

	private String _state = "init";
	private boolean _playing = false;
	private long _loadStart = -1;
	private boolean _loadDone = false;
	private long _loadTime = -1;
	private boolean _loadFailed = false;
	private int _position = 0;
	private long _positionTime = 0;
	private int _duration = -1;
	private boolean _ended = false;

	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	private final Runnable _loadTimeout = new Runnable() {
		@Override
		public void run() {
			onLoadTimeout();
		}
	};

	protected Play(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo, Context context, String type) {
		_playID = playID;
		_vdProfileID = vdProfileID;
		_sdProfileID = sdProfileID;
		_context = context;
		_type = type;
		VideoTracker vt = VideoTracker.getInstance(vdProfileID, sdProfileID, context);
		// Looked up once. With no tracker it stays null and is sent as an empty value.
		_cookieID = vt == null ? null : vt.getCookieID();
		_videoFields = new String[] { videoInfo.VideoID, videoInfo.VideoName, videoInfo.VideoTVChannel,
				videoInfo.VideoOriginalName, videoInfo.VideoTag, videoInfo.VideoUrl, videoInfo.Cdn,
				videoInfo.VideoWebChannel, videoInfo.extendProperty1, videoInfo.extendProperty2,
				videoInfo.extendProperty3 };
	}

	/** Plays created by the VideoTracker factories have no children. */
	public void notifyChildPlayEnd(String id, Boolean isSuccessful) {
	}

	/** General sending interval in seconds for a video of the given length in seconds. */
	protected double generalInterval(int durationSeconds) {
		// A duration of 0 or less, including an unknown -1 ms (which gives 0 s), uses the default
		// interval.
		return durationSeconds > 0 ? VideoTrackerConfig.getGeneralDataSendingInterval(durationSeconds)
				: VideoTrackerConfig.getGeneralDataSendingInterval();
	}

	/** A prepare started; only the first one measures the load time. */
	public synchronized void loadStarted() {
		if (_ended)
			return;
		// A new prepare stops the position from advancing until play is reported again.
		_playing = false;
		_state = "loading";
		// Later prepares, after a reset or a new source, restart neither the timing nor the
		// timers.
		if (_loadStart >= 0)
			return;
		_loadStart = System.currentTimeMillis();
		send("loading");
		// The tick is started only here and reposts itself until end.
		_handler.postDelayed(_tick, (long) (VideoTrackerConfig.getLoadingDataSendingInterval() * 1000));
		// A timeout of zero or less means no limit.
		int timeout = VideoTrackerConfig.getVDLoadingTimeout();
		if (timeout > 0)
			_handler.postDelayed(_loadTimeout, timeout * 1000L);
	}

	public synchronized void loaded(int duration) {
		if (_ended)
			return;
		_duration = duration;
		_state = "prepared";
		// Only the first loaded call sets the load time. After a timeout _loadDone is already
		// true, so the load time stays -1 and "lf" stays 1.
		if (!_loadDone) {
			_loadDone = true;
			_loadTime = System.currentTimeMillis() - _loadStart;
			_handler.removeCallbacks(_loadTimeout);
		}
	}

	public synchronized void played(int position) {
		setState("playing", position, true);
	}

	public synchronized void paused(int position) {
		setState("paused", position, false);
	}

	public synchronized void seeked(int position) {
		// A seek keeps the playing flag it found.
		setState("seeking", position, _playing);
	}

	public synchronized void buffering(boolean start, int position) {
		// Buffering end sets the "playing" state but leaves the playing flag as it was.
		setState(start ? "buffering" : "playing", position, _playing);
	}

	public synchronized void stopped(int position) {
		setState("stopped", position, false);
	}

	public synchronized void completed(int position) {
		setState("completed", position, false);
	}

	public synchronized void failed() {
		// The player gives no position on error, so the extrapolated one is used.
		setState("error", position(), false);
	}

	/** The play is over: one last record, then VideoTracker forgets it. */
	public synchronized void end(int position) {
		if (_ended)
			return;
		// This must come before _ended is set, because setState ignores every call once the play
		// has ended.
		setState("ended", position, false);
		_ended = true;
		_handler.removeCallbacks(_tick);
		_handler.removeCallbacks(_loadTimeout);
		send("end");
		VideoTracker vt = VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context);
		if (vt != null)
			vt.notifyPlayEnd(_playID, null, _loadTime >= 0);
	}

	private void setState(String state, int position, boolean playing) {
		if (_ended)
			return;
		_state = state;
		_position = position;
		// This time stamp is what position() extrapolates from.
		_positionTime = System.currentTimeMillis();
		_playing = playing;
	}

	/** The last known position, moved on by the time played since. */
	private int position() {
		if (!_playing)
			return _position;
		// For example, 10,000 ms saved and 2,500 ms elapsed gives 12,500, capped at the duration
		// when it is known.
		long pos = _position + (System.currentTimeMillis() - _positionTime);
		return (int) (_duration > 0 ? Math.min(pos, _duration) : pos);
	}

	/**
	 * Synchronized because it runs on the main looper while events can come from other threads.
	 */
	private synchronized void onTick() {
		if (_ended)
			return;
		double interval;
		if (!_loadDone) {
			send("loading");
			interval = VideoTrackerConfig.getLoadingDataSendingInterval();
		} else {
			if (_playing)
				send("playing");
			// _duration is in ms. -1 / 1000 gives 0 s, which selects the default interval.
			interval = generalInterval(_duration / 1000);
		}
		// The cast drops fractions of a millisecond.
		_handler.postDelayed(_tick, (long) (interval * 1000));
	}

	private synchronized void onLoadTimeout() {
		if (_loadDone || _ended)
			return;
		_loadDone = true;
		_loadFailed = true;
		send("loadfail");
	}

	private void send(String event) {
		try {
			StringBuilder sb = new StringBuilder();
			append(sb, "pid", _playID);
			append(sb, "vd", _vdProfileID);
			append(sb, "sd", _sdProfileID);
			append(sb, "cid", _cookieID);
			append(sb, "type", _type);
			append(sb, "evt", event);
			append(sb, "st", _state);
			append(sb, "pos", String.valueOf(position()));
			append(sb, "dur", String.valueOf(_duration));
			append(sb, "lt", String.valueOf(_loadTime));
			append(sb, "lf", _loadFailed ? "1" : "0");
			// This list must keep the order of _videoFields in the constructor.
			String[] names = { "vid", "vn", "vtc", "von", "vtag", "vurl", "cdn", "vwc", "ep1", "ep2", "ep3" };
			for (int i = 0; i < names.length; i++) {
				append(sb, names[i], _videoFields[i]);
			}
			append(sb, "dev", VideoTracker.getDeviceName());
			append(sb, "mfrs", VideoTracker.getMfrsName());
			append(sb, "chip", VideoTracker.getChipName());
			append(sb, "os", BrowserOSInfoProvider.getOSName());
			append(sb, "sdkv", VideoTrackerConfig._sdkVersion);
			append(sb, "ver", VideoTrackerConfig.getVersion());
			append(sb, "ts", String.valueOf(System.currentTimeMillis()));
			SendQueue.getInstance().add(_vdProfileID, _sdProfileID, sb.toString());
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}

	private static void append(StringBuilder sb, String name, String value) throws Exception {
		if (sb.length() > 0)
			sb.append('&');
		// A null value becomes an empty value. Others are URL-encoded as UTF-8.
		sb.append(name).append('=').append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
	}
}
