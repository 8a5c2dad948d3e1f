/*
 * Wraps one GSMediaPlayer, returned by the getter as a MediaPlayer, and tracks whether it is
 * prepared and whether the last load asked for autoplay. The context, tracker, type and video info
 * are passed to the player's constructor, so their setters must run before createMediaPlayer or
 * getMediaPlayer. Every load runs reset, then set data source, then prepare. Local URIs prepare
 * synchronously; remote URLs use prepareAsync on a new thread and stay unprepared until
 * setPrepared is called. Position and duration read as 0 until prepared, and release drops the
 * player so the next getMediaPlayer builds a fresh one.
 */
package com.torvevo.pandapartner.views.player.handler;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.alnonia.videotracker.GSMediaPlayer;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;

import java.io.IOException;

public class MediaPlayerHandler {
	/**
	 * Public and nullable: it is null before creation and after release or destory, and most
	 * methods skip the call when it is null.
	 */
	public GSMediaPlayer mediaPlayer;
	private VideoTracker vt;
	private VideoInfo videoInfo;
	private Context context;
	/**
	 * Gates getDuration and getCurrentPosition; reset, release and destory all clear it.
	 */
	private boolean isPrepared = false;
	/**
	 * Only stored for callers to read through getIsAutoPlay; nothing in this class starts playback
	 * from it.
	 */
	private boolean isAutoPlay = false;
	private String type;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setVt(VideoTracker vt) {
		this.vt = vt;
	}
	
	public void setType(String type){
		this.type=type;
	}
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	/**
	 * Creates the player on first call, so fields still unset at that moment reach the constructor
	 * as null.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			createMediaPlayer();
		}
		return mediaPlayer;
	}

	/**
	 * Overwrites the field unconditionally, so an existing player should be released first.
	 */
	public void createMediaPlayer() {
		mediaPlayer = new GSMediaPlayer(context, vt, type, videoInfo);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		System.out.println("————————————创建mediaplayer" + mediaPlayer);
	}

	/**
	 * @Description: 设置播放资源
	 * @param url
	 *        url路径
	 * @param isAutoPlay
	 *        自动播放
	 */
	public void setPlayURL(final Context context, final String url,
			final boolean isAutoPlay) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// The method returns as soon as the thread starts, so its declared exceptions never come
		// from this body. The caller learns readiness only through the prepared callback, and
		// worker errors are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayerHandler.this.isAutoPlay = isAutoPlay;
					// A blank or null URL leaves the current source untouched, but the autoplay
					// flag above is already updated.
					if (url == null || "".equals(url.trim())) {
						return;
					}
					// Uses the field directly, so the player must already exist; if it is null,
					// setDataSource throws and the exception is only printed.
					reset();
					mediaPlayer.setDataSource(url);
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
		// Runs on the calling thread and blocks in prepare until the source is ready.
		try {
			this.isAutoPlay = isAutoPlay;
			if (url == null || "".equals(url.trim())) {
				return;
			}
			reset();
			mediaPlayer.setDataSource(context, Uri.parse(url));
			prepare();
			// Reached only if prepare returns normally; any failure leaves the flag false from
			// reset.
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
		// Does nothing when no player exists yet, and the holder is not kept for later, so call
		// this after creation.
		if (mediaPlayer != null) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setScreenOnWhilePlaying(true);
		}
	}

	/**
	 * @Description: ReSet
	 */
	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			isPrepared = false;
		}
	}

	/**
	 * @Description: start
	 */
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}

	}

	/**
	 * The value goes to MediaPlayer.seekTo, which treats it as milliseconds.
	 */
	public void seekTo(int second) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(second);
		}
	}

	/**
	 * @Description: pause
	 */
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	/**
	 * @Description: prepare
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public void prepare() throws IllegalStateException, IOException {
		if (mediaPlayer != null) {
			mediaPlayer.prepare();
		}
	}

	/**
	 * @Description: prepareAsync
	 */
	public void prepareAsync() {
		if (mediaPlayer != null) {
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * @Description: getCurrentPosition
	 */
	public int getCurrentPosition() {
		// Returns a position only when it does not exceed the duration. For example, a duration of
		// 60000 and a player position of 60500 give 0.
		int position = 0;
		if (mediaPlayer != null && isPrepared) {
			if (getDuration() >= mediaPlayer.getCurrentPosition()) {
				position = mediaPlayer.getCurrentPosition();
			}
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		if (mediaPlayer != null && isPrepared) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	/**
	 * Null when no player exists.
	 */
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
	}

	public int getVideoWidth() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
	}

	public boolean isPlaying() {
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}

	public void setVolume(float vol) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(vol, vol);
		}
	}

	/**
	 * @Description: release
	 */
	public void release() {
		System.out.println("MediaPlayerHandler release");
		// With no player, this only prints and leaves the flags as they are.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			destory();
		}
	}

	/**
	 * @Description: destory
	 */
	public void destory() {
		// Clears the reference without releasing the player; release calls this after releasing,
		// so direct callers must release first.
		mediaPlayer = null;
		isPrepared = false;
	}

	/**
	 * Holds the value from the latest setPlayURL or setPlayLocalURL call, even one that returned
	 * early for a blank URL.
	 */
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
