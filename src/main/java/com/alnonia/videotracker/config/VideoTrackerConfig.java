/*
 * Holds static, process-wide settings for the video tracker: loading timeouts, bounce and
 * clip-viewed thresholds, version strings and data-sending intervals. Values live in static fields
 * with plain getters, and only the bounce-rate setter checks its input. The general sending
 * interval is looked up by video duration from a shared GeneralDataSendingIntervalSettings
 * instance, while the data and loading intervals are fixed constants.
 */
package com.alnonia.videotracker.config;

public class VideoTrackerConfig {
    private static final int SAMPLING_BASE = 1000;
    public static String _sdkVersion = "2.0.1.0";
    private static String _version = "2.0.0.0";

    private static double _clipViewedThreasholdRate = 0.2;

    private static double _bounceThreasholdRate = 0.2;
    private static int _bounceThreasholdTime = 60;

    /**
     * Both timeouts default to 30, and their setters store any int unchecked, including zero or
     * negatives.
     */
    private static int _vdLoadingTimeout = 30;
    private static int _sdLoadingTimeout = 30;
    private static int _recentLength = 5;

    private static GeneralDataSendingIntervalSettings _generalDataSendingSettings = new GeneralDataSendingIntervalSettings();

    public static int getVDLoadingTimeout(){
        return _vdLoadingTimeout;
    }

    public static void setVDLoadingTimeout(int vdLoadingTimeout){
        _vdLoadingTimeout = vdLoadingTimeout;
    }

    public static int getSDLoadingTimeout(){
        return _sdLoadingTimeout;
    }

    public static void setSDLoadingTimeout(int sdLoadingTimeout){
        _sdLoadingTimeout = sdLoadingTimeout;
    }


    public static String getVersion() {
        return _version;
    }
    
    public static void setVersion(String ver) {
    	_version = ver;
    }

    /**
     * 得到常规数据发送间隔设置
     * 
     * @return GeneralDataSendingIntervalSettings
     */
    public static GeneralDataSendingIntervalSettings generalDataSendingInterval() {
        return _generalDataSendingSettings;
    }

    // 默认按900秒的视频时长取发送间隔
    public static double getGeneralDataSendingInterval() {
        return getGeneralDataSendingInterval(900);
    }
    
    /**
     * The result comes from the shared settings object for the given duration.
     */
    public static double getGeneralDataSendingInterval(int videoDurationSeconds) {
        return _generalDataSendingSettings.GetSendingInterval(videoDurationSeconds);
    }

    /**
     * Fixed at 60 here and 5 for loading data below; neither interval has a setter.
     */
    public static long getDataSendInterval() {
        return 60;
    }

    public static double getLoadingDataSendingInterval() {
        return 5;
    }

    /**
     * 获取弹起比率
     * 
     * @return 弹起比率
     */
    public static double getBounceThreasholdRate() {
        return _bounceThreasholdRate;
    }

    /**
     * 设置弹起比率
     */
    public static void setBounceThreasholdRate(double val) throws Exception {
        // The bounds are inclusive, so 0 and 1 are accepted; when a value is rejected, the old
        // rate is kept.
        if (val < 0 || val > 1) {
            throw new Exception("BounceThreshold must be between 0 and 1.");
        }
        _bounceThreasholdRate = val;
    }
    
    /**
     * 获取弹起时长阈值
     * 
     * @return 弹起时长阈值
     */
    public static int  getBounceThreasholdTime() {
        // The bounce time, clip-viewed rate and recent length have no setters, so they keep their
        // defaults of 60, 0.2 and 5.
        return _bounceThreasholdTime;
    }
    
    /**
     * 获取完播比率
     * 
     * @return 完播比率
     */
    public static double getClipViewedThreasholdRate() {
        return _clipViewedThreasholdRate;
    }
    
    /**
     * 获取误差范围值
     * 
     * @return int误差范围值
     */
    public static int  getRecentLength() {
        return _recentLength;
    }
}
