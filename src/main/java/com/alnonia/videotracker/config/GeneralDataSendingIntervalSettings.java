package com.alnonia.videotracker.config;

/**
 * 常规数据发送间隔：视频越长，播放中发送常规数据的间隔越长。
 */
public class GeneralDataSendingIntervalSettings {

	// Upper bound of the video duration (seconds) and the interval (seconds) used up to it.
	private final int[] _maxDurations = { 600, 1800, 3600 };
	/**
	 * These arrays run parallel to _maxDurations and must keep its length and its rising order.
	 */
	private final int[] _intervals = { 30, 60, 120 };
	private final int _longVideoInterval = 180;

	/**
	 * @param videoDurationSeconds 视频时长（秒），直播等无时长时可为0或负数
	 * @return 发送间隔（秒），总是正数
	 */
	public double GetSendingInterval(int videoDurationSeconds) {
		// The first bound at or above the duration wins. 600 gives 30, 601 gives 60, 2000 gives
		// 120, 4000 gives 180, and 0 or less gives 30.
		for (int i = 0; i < _maxDurations.length; i++) {
			if (videoDurationSeconds <= _maxDurations[i]) {
				return _intervals[i];
			}
		}
		return _longVideoInterval;
	}
}
