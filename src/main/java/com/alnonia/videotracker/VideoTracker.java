/*
 * Entry point of a video-tracking SDK: it keeps one tracker per pair of profile IDs and hands out
 * play objects for live, on-demand and time-shifted video. getInstance builds a tracker the first
 * time a pair is requested, initializes the shared SendQueue and SDKErrorReporter with its IDs,
 * and caches it. Each newXxxPlay call generates a play ID, builds the play with the tracker's IDs
 * and context, and registers it in _plays; notifyPlayEnd later removes it and tells its parent
 * play. Static setters change configuration, device labels and a log listener for all trackers,
 * and most methods report exceptions to SDKErrorReporter instead of throwing.
 */
package com.alnonia.videotracker;

import android.content.Context;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.ShiftPlay;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.store.StoreKeys;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;

/**
 * VideoTracker SDK for Android
 * 视频监测SDK,用于上报视频播放过程中产生的用户动作
 *
 */
public class VideoTracker {
    /**
     * Trackers are keyed by vdProfileID + "--" + sdProfileID; nothing here removes an entry, so a
     * cached tracker stays for the life of the process.
     */
    private static HashMap<String, VideoTracker> _profiles = new HashMap<String, VideoTracker>();
    /**
     * Because this field is static, each constructor call replaces it, and every tracker then uses
     * the context of the tracker created most recently.
     */
    private static Context _context;
    /**
     * The device, manufacturer and chip labels default to "Android" and "-" and are shared by
     * every tracker.
     */
    private static String _device = "Android";
    private static String _mfrs = "-";
    private static String _chip = "-";
    
    private String _vdProfileID = null;
    private String _sdProfileID = null;
    private String _profileKey = "";
    /**
     * getCookieID fills this lazily and then returns the cached value.
     */
    private String _cookieID = null;
    
    /**
     * Holds active plays by play ID: the play factories add them and notifyPlayEnd removes them.
     */
    private HashMap<String, Play> _plays = null;
    
    /**
     * This listener is public and static, so it can be set directly or through setLogListener, and
     * every tracker shares it.
     */
    public static OnLogPost onLogPost = null;
    
    public interface OnLogPost{
    	
    	public void log(String url);
    }

    private VideoTracker(Context ctx) {
    	_plays = new HashMap<String, Play>();
    	_context = ctx;
    }

    /**
     * 获取VideoTracker的实例
     * 
     * @param vdProfileID : 视频服务商的ProfileID
     * @param sdProfileID : 站点的ProfileID
     * @param ctx : 使用SDK的上下文
     * @return VideoTracker 返回VideoTracker的实例
     */
    public static VideoTracker getInstance(String vdProfileID, String sdProfileID, Context ctx) {
        // For example, IDs "a" and "b" give the key "a--b"; a null ID becomes the text "null", so
        // null and "null" map to the same tracker.
        String profileKey = vdProfileID + "--" + sdProfileID;
        try {
        	// Only the first request for a key builds a tracker; later calls return the cached one
        	// and ignore their ctx.
        	if (!_profiles.containsKey(profileKey)) {
	            VideoTracker tracker = new VideoTracker(ctx);
	            tracker._vdProfileID = vdProfileID;
	            tracker._sdProfileID = sdProfileID;
	            tracker._profileKey = profileKey;
	            // Both initializers catch their own exceptions, so the tracker is cached even if
	            // one of them fails.
	            tracker.initializeSendQueue();
	            tracker.initializeSDKError();
	            _profiles.put(profileKey, tracker);
	        }

	        return _profiles.get(profileKey);
        }catch(Exception e){
        	SDKErrorReporter.getInstance().Report(e.getMessage());
        }
        // Reached only when an exception escapes the try, so callers must check for null.
        return null;
    }

    /**
     * 动态设置视频分析的配置来源
     * 
     * @param configSource 动态设置视频分析的配置来源
     */
    public static void setConfigSource(String configSource) {
    	try{
    		// The source is set on the SendQueue singleton, so it applies to every tracker.
    		SendQueue.getInstance().setConfigSource(configSource);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
        
    }

    /**
     * 动态设置视频分析的配置来源-备份
     * 
     * @param backupConfigSource 动态设置视频分析的配置来源-备份地址
     */
    public static void setBackupConfigSource(String backupConfigSource) {
    	try{
    		SendQueue.getInstance().setBackupConfigSource(backupConfigSource);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }

    /**
     * 设置视频缓冲超时时长
     * 
     * @param value 视频缓冲超时时长
     */
    public static void setVDTimeout(int value) { 
    	try{
    		// The value is stored globally in VideoTrackerConfig with no range check.
    		VideoTrackerConfig.setVDLoadingTimeout(value);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }

    /**
     * 设置站点业务数据采集超时时长
     * 
     * @param value 站点业务数据采集超时时长
     */
    public static void setSDTimeout(int value) {
    	try{
    		VideoTrackerConfig.setSDLoadingTimeout(value);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }

    /**
     * 播放直播视频时调用此方法，以获取直播视频的分析实例
     * 
     * @param videoInfo : 视频信息实例
     * @param provider : 视频监测详细信息获取器。
     * @return LivePlay
     */
    public LivePlay newLivePlay(VideoInfo videoInfo, ILiveInfoProvider provider) {
    	LivePlay res = null;
    	// Without a VideoInfo or a VideoID, no play is made and null is returned without any
    	// report.
    	if(videoInfo == null || videoInfo.VideoID == null){
    	 return res;	
    	}
    	
    	try{
    		// The generated ID also becomes the play's key in _plays.
    		String playID = UniqueIDGenerator.Generate();
            res = new LivePlay(playID, _vdProfileID, _sdProfileID, videoInfo, provider, _context);
            addPlay(playID,res);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    		// If ID generation or construction fails, the error is reported and null is returned.
    		res = null;
    	}
        
        return res;
    }

    /**
     * 播放点播视频时调用此方法，以获取点播视频的分析实例
     * 
     * @param videoInfo : 视频信息实例
     * @param provider : 视频监测详细信息获取器。
     * @return VodPlay
     */
    public VodPlay newVodPlay(VideoInfo videoInfo, IVodInfoProvider provider) {
    	VodPlay res = null;
    	if(videoInfo == null || videoInfo.VideoID == null){
    		return res;	
    	}
    	
    	try{
    		String playID = UniqueIDGenerator.Generate();
        	res = new VodPlay(playID, _vdProfileID, _sdProfileID, videoInfo, provider, _context);
    		addPlay(playID,res);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    		res = null;
    	}

        return res;
    }

    /**
     * 播放时移视频时调用此方法，以获取时移视频的分析实例
     * 
     * @param videoInfo : 视频信息实例
     * @param provider : 视频监测详细信息获取器。
     * @return ShiftPlay
     */
    public ShiftPlay newShiftPlay(VideoInfo videoInfo, IShiftInfoProvider provider) {
    	ShiftPlay res = null;
        if(videoInfo == null || videoInfo.VideoID == null){
    	 return res;	
    	}
        
        // Unlike the live and on-demand factories, this one has no try block, so exceptions from
        // ID generation or ShiftPlay construction reach the caller.
        String playID = UniqueIDGenerator.Generate();
        res = new ShiftPlay(playID, _vdProfileID, _sdProfileID, videoInfo, provider, _context);
        addPlay(playID,res);
        
        return res;
    }
    
    public void addPlay(String id,Play p){
    	try{
    		_plays.put(id,p);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }
    
    public void notifyPlayEnd(String id,String parentID,Boolean isSuccessful){
    	try{
    		// The parent is told only when parentID is non-null and still registered; the child is
    		// removed either way, and removing an unknown id does nothing.
    		if(parentID != null && _plays.get(parentID) !=null){
    			_plays.get(parentID).notifyChildPlayEnd(id, isSuccessful);
    		}
    		_plays.remove(id);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }

    /**
     * 获取cookieID
     * 
     * @return String 获取cookieID
     */
    public String getCookieID() {
    	// The ID is resolved once: it is read from CookieStore under this tracker's profile key,
    	// or else generated and stored there so later lookups under the same key find it.
    	if(_cookieID == null || _cookieID == ""){
    		try {
                String storedCookieID = CookieStore.getInstance(_profileKey, _context).getValue(StoreKeys.CookieIDKey);

                if (storedCookieID == null) {
                	_cookieID = UniqueIDGenerator.Generate();
                    CookieStore.getInstance(_profileKey, _context).addOrSetValue(StoreKeys.CookieIDKey, _cookieID);
                } else {
                	_cookieID = storedCookieID;
                }
            } catch (Exception e) {
            	// On failure the error is only logged, so the method may return null and tries
            	// again on the next call.
            	TrackerLog.e("GetCookie",e.getLocalizedMessage());
            } 
    	}
    	
    	return _cookieID;
    }

    /**
     * 获取vdProfileID
     * 
     * @return String 获取vdProfileID
     */
    public String getVdProfileID() {
        return this._vdProfileID;
    }

    /**
     * 获取sdProfileID
     * 
     * @return String 获取sdProfileID
     */
    public String getSdProfileID() {
        return this._sdProfileID;
    }

    /**
     * 获取profileKey
     * 
     * @return String 获取profileKey
     */
    public String getProfileKey() {
        return this._profileKey;
    }

        
    /**
     * 手动设置Device
     * 
     * @param device : Android、iOS
     */
    public static void setDevice(String device) {
    	_device = device;
    }
    
    /**
     * 获取Device
     * 
     * @return String 设备类型
     */
    public static String getDeviceName() {
    	return _device;
    }
    
    /**
     * 手动设置Mfrs
     * 
     * @param mfrs : 设备厂商
     */
    public static void setMfrs(String mfrs) {
    	_mfrs = mfrs;
    }
    
    /**
     * 获取Mfrs
     * 
     * @return String 设备厂商
     */
    public static String getMfrsName() {
    	return _mfrs;
    }
    
    /**
     * 手动设置Chip
     * 
     * @param chip : 设备的CPU
     */
    public static void setChip(String chip) {
    	_chip = chip;
    }
    
    /**
     * 获取Chip
     * 
     * @return String 获取Chip
     */
    public static String getChipName() {
    	return _chip;
    }
    
    /**
     * 设置日志监听器
     * 
     * @param listener 日志监听器
     */
    public static void setLogListener(OnLogPost listener){
    	onLogPost = listener;
    }

    private void initializeSendQueue() {
    	try{
    		// Each new tracker calls initialize on the same SendQueue instance with its own
    		// profile IDs.
    		SendQueue.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }
    
    private void initializeSDKError(){
    	try{
    		SDKErrorReporter.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
    	}catch(Exception e){
    		SDKErrorReporter.getInstance().Report(e.getMessage());
    	}
    }
}
