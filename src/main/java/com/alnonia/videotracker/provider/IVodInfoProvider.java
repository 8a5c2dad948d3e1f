package com.alnonia.videotracker.provider;

/**
 * 点播视频监测详细信息获取器。
 */
public interface IVodInfoProvider {
}
