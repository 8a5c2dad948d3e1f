package com.alnonia.videotracker.provider;

/**
 * 时移视频监测详细信息获取器。
 */
public interface IShiftInfoProvider {
}
