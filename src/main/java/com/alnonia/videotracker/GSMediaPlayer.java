package com.alnonia.videotracker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.util.SDKErrorReporter;

import java.io.IOException;

/**
 * A MediaPlayer that reports its playback to VideoTracker. Type "lvpl" tracks a live play and
 * "vopl" a VOD play; without a tracker or video info it plays untracked. The app's listeners are
 * kept and called after the tracking; release ends the play.
 */
public class GSMediaPlayer extends MediaPlayer {

	private Play _play = null;
	// Offset in ms given by "start=" in the data source URL; the player's own positions count
	// from it.
	private int _startOffset = 0;
	// Position at the last reset, while no new source is set; -1 otherwise. A release after a
	// reset ends the play where it stopped.
	private int _resetPosition = -1;

	private OnPreparedListener _preparedListener = null;
	private OnCompletionListener _completionListener = null;
	private OnErrorListener _errorListener = null;
	private OnInfoListener _infoListener = null;

	/**
	 * Tracker failures are reported and swallowed, so the player still works, untracked.
	 */
	public GSMediaPlayer(Context context, VideoTracker vt, String type, VideoInfo videoInfo) {
		super();
		try {
			if (vt != null) {
				if ("lvpl".equals(type)) {
					_play = vt.newLivePlay(videoInfo, null);
				} else if ("vopl".equals(type)) {
					_play = vt.newVodPlay(videoInfo, null);
				}
			}
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
		// The wrappers are installed on super once, here. The overrides below only store the app's
		// listener, so tracking stays in place whatever the app sets.
		super.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (_play != null)
					_play.loaded(getDuration() + _startOffset);
				if (_preparedListener != null)
					_preparedListener.onPrepared(mp);
			}
		});
		super.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (_play != null)
					_play.completed(position());
				if (_completionListener != null)
					_completionListener.onCompletion(mp);
			}
		});
		super.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (_play != null)
					_play.failed();
				// With no app listener this returns false, and MediaPlayer then calls the
				// completion listener, so completed follows failed.
				return _errorListener != null && _errorListener.onError(mp, what, extra);
			}
		});
		super.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Only buffering start and end are tracked. Every info event is still passed to
				// the app.
				if (_play != null && (what == MEDIA_INFO_BUFFERING_START || what == MEDIA_INFO_BUFFERING_END))
					_play.buffering(what == MEDIA_INFO_BUFFERING_START, position());
				return _infoListener != null && _infoListener.onInfo(mp, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		_preparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		_completionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		_errorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		_infoListener = listener;
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException {
		super.setDataSource(path);
		// The offset is set only after super accepts the source, so a source that throws leaves
		// the old offset.
		_startOffset = startOffset(path);
		// A new source clears the saved reset position, so release reads the live position again.
		_resetPosition = -1;
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		if (_play != null)
			_play.loadStarted();
		super.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		if (_play != null)
			_play.loadStarted();
		super.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		// Super is called first, so a start that throws in a wrong state reports nothing.
		super.start();
		if (_play != null)
			_play.played(position());
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		if (_play != null)
			_play.paused(position());
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		super.seekTo(msec);
		if (_play != null)
			_play.seeked(msec + _startOffset);
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		if (_play != null)
			_play.stopped(position());
	}

	@Override
	public void reset() {
		// The position is read before super.reset(), after which the player can no longer give it.
		int pos = position();
		super.reset();
		_startOffset = 0;
		_resetPosition = pos;
		if (_play != null)
			_play.stopped(pos);
	}

	@Override
	public void release() {
		// After a reset, the position saved by reset is used, because the player has no position
		// then.
		int pos = _resetPosition >= 0 ? _resetPosition : position();
		super.release();
		if (_play != null)
			_play.end(pos);
	}

	/** Absolute position in ms, or the offset alone when the player cannot tell. */
	private int position() {
		try {
			return getCurrentPosition() + _startOffset;
		} catch (Exception e) {
			return _startOffset;
		}
	}

	/** Seconds in "start=N" of the URL's query, in ms; 0 when absent. */
	private static int startOffset(String path) {
		try {
			String start = Uri.parse(path).getQueryParameter("start");
			// For example, start=90 gives 90,000 ms. A value that is not an integer gives 0.
			return start == null ? 0 : Integer.parseInt(start) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}
}
