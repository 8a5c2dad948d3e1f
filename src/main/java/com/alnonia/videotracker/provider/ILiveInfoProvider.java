package com.alnonia.videotracker.provider;

/**
 * 直播视频监测详细信息获取器。
 */
public interface ILiveInfoProvider {
}
