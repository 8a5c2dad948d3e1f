/*
 * Time-shift play. It only sets the record type to "shpl" and inherits all of Play's timing,
 * including the duration-based general interval.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IShiftInfoProvider;

/**
 * 时移视频的分析实例。
 */
public class ShiftPlay extends Play {

	public ShiftPlay(String playID, String vdProfileID, String sdProfileID, VideoInfo videoInfo,
			IShiftInfoProvider provider, Context context) {
		super(playID, vdProfileID, sdProfileID, videoInfo, context, "shpl");
	}
}
