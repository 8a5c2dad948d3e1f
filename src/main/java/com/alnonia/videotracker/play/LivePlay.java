/*
 * Live play, tagged "lvpl" in its records. The provider argument is accepted by the constructor.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;

/**
 * 直播视频的分析实例；直播没有时长，常规数据按默认时长的间隔发送。
 */
public class LivePlay extends Play {

	public LivePlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			ILiveInfoProvider provider, Context context) {
		super(playID, vdProfileID, sdProfileID, videoInfo, context, "lvpl");
	}

	@Override
	protected double generalInterval(int durationSeconds) {
		// The duration is ignored: live plays always use the default interval, whatever the player
		// reported.
		return VideoTrackerConfig.getGeneralDataSendingInterval();
	}
}
