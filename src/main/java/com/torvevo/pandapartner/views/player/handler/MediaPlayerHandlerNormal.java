/*
 * Handles playback like the tracking variant, but over a plain android MediaPlayer that needs no
 * setup and is created by getMediaPlayer on demand. Every load runs reset, then set data source,
 * then prepare. Remote URLs prepare asynchronously on a worker thread and rely on setPrepared once
 * ready; local URIs prepare on the caller's thread and are marked prepared at once. Other calls
 * forward to the player only when it exists, position and duration report 0 until prepared, and
 * release discards the player so the next load builds a new one.
 */
package com.torvevo.pandapartner.views.player.handler;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayerHandlerNormal {
	/**
	 * Null until the first getMediaPlayer or createMediaPlayer call, and null again after release
	 * or destory.
	 */
	private MediaPlayer mediaPlayer = null;
	private boolean isPrepared = false;
	private boolean isAutoPlay = false;

	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			createMediaPlayer();
		}
		return mediaPlayer;
	}

	public void createMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		// The field is already assigned, so this getMediaPlayer call returns it without recursing.
		getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/**
	 * @Description: 设置播放资源
	 * @param context
	 *        上下文
	 * @param url
	 *        url路径
	 * @param isAutoPlay
	 *        自动播放
	 */
	public void setPlayURL(final Context context, final String url,
			final boolean isAutoPlay) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// The work runs off the caller's thread, and errors are printed there without ever
		// reaching the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayerHandlerNormal.this.isAutoPlay = isAutoPlay;
					if (url == null || "".equals(url.trim())) {
						return;
					}
					// With no player yet, reset does nothing and the next line creates one, so a
					// first load needs no prior create call.
					reset();
					getMediaPlayer().setDataSource(url);
					// Prepared only once the player reports it, through setPrepared.
					prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * @Description: 设置播放本地资源
	 * @param context
	 *        上下文
	 * @param url
	 *        url路径
	 * @param isAutoPlay
	 *        自动播放
	 */
	public void setPlayLocalURL(final Context context, final String url,
			final boolean isAutoPlay) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		try {
			this.isAutoPlay = isAutoPlay;
			if (url == null || "".equals(url.trim())) {
				return;
			}
			reset();
			// Creates the player here too if it is absent.
			getMediaPlayer().setDataSource(context, Uri.parse(url));
			prepare();
			isPrepared = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description: 设置播放holder为playVideo的holder
	 * @param holder
	 */
	public void setHolder(SurfaceHolder holder) {
		// Checks the field rather than the getter, so it never creates a player; a holder given
		// before the first load is dropped.
		if (mediaPlayer != null) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			getMediaPlayer().setDisplay(holder);
			getMediaPlayer().setScreenOnWhilePlaying(true);
		}
	}

	/**
	 * @Description: ReSet
	 */
	public void reset() {
		if (mediaPlayer != null) {
			getMediaPlayer().reset();
			isPrepared = false;
		}
	}

	/**
	 * @Description: start
	 */
	public void start() {
		if (mediaPlayer != null) {
			getMediaPlayer().start();
		}

	}

	public void seekTo(int second) {
		if (mediaPlayer != null) {
			getMediaPlayer().seekTo(second);
		}
	}

	/**
	 * @Description: pause
	 */
	public void pause() {
		if (mediaPlayer != null) {
			getMediaPlayer().pause();
		}
	}

	/**
	 * @Description: prepare
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public void prepare() throws IllegalStateException, IOException {
		if (mediaPlayer != null) {
			getMediaPlayer().prepare();
		}
	}

	/**
	 * @Description: prepareAsync
	 */
	public void prepareAsync() {
		if (mediaPlayer != null) {
			getMediaPlayer().prepareAsync();
		}
	}

	/**
	 * @Description: getCurrentPosition
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (mediaPlayer != null && isPrepared) {
			// Hides positions past the duration. For example, a duration of 30000 and a position
			// of 30200 return 0.
			if (getDuration() >= getMediaPlayer().getCurrentPosition()) {
				position = getMediaPlayer().getCurrentPosition();
			}
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		// Returns 0 while an async prepare is still running, since isPrepared becomes true only
		// through setPrepared.
		if (mediaPlayer != null && isPrepared) {
			duration = getMediaPlayer().getDuration();
		}
		return duration;
	}

	public MediaPlayer.TrackInfo[] getTrackInfo() {
		return mediaPlayer == null ? null : getMediaPlayer().getTrackInfo();
	}

	public int getVideoWidth() {
		return mediaPlayer == null ? 0 : getMediaPlayer().getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer == null ? 0 : getMediaPlayer().getVideoHeight();
	}

	public boolean isPlaying() {
		return mediaPlayer == null ? false : getMediaPlayer().isPlaying();
	}

	public void setVolume(float vol) {
		if (mediaPlayer != null) {
			getMediaPlayer().setVolume(vol, vol);
		}
	}

	/**
	 * @Description: release
	 */
	public void release() {
		System.out.println("MediaPlayerHandler release");
		if (mediaPlayer != null) {
			// Uses the field directly so that releasing never creates a new player.
			mediaPlayer.release();
			destory();
		}
	}

	/**
	 * @Description: destory
	 */
	public void destory() {
		// Forgets the player without releasing it, so direct callers must release first.
		mediaPlayer = null;
		isPrepared = false;
	}

	public boolean getIsAutoPlay() {
		return isAutoPlay;
	}

	/**
	 * @Description: stop
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	public boolean getPrepared() {
		return isPrepared;
	}

	/**
	 * @Description: called from the player's prepared listener
	 */
	public void setPrepared(boolean prepared) {
		isPrepared = prepared;
	}
}
