/*
 * VOD play, tagged "vopl". It uses Play's default generalInterval: a positive duration picks the
 * interval, and zero falls back to the default.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

/**
 * 点播视频的分析实例；常规数据的发送间隔按视频时长取。
 */
public class VodPlay extends Play {

	public VodPlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			IVodInfoProvider provider, Context context) {
		super(playID, vdProfileID, sdProfileID, videoInfo, context, "vopl");
	}
}
