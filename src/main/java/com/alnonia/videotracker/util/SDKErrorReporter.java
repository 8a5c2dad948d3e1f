/*
 * Sends SDK error text through HttpHelper.httpPost, at most once per _minReportInterval hours. The
 * single shared instance comes from getInstance and must receive initialize before Report does
 * anything. The last report time is cached in _lastReportTime and saved through CookieStore under
 * StoreKeys.LastReportTimeKey for the profile key, so the limit also holds after a restart.
 */
package com.alnonia.videotracker.util;

import android.content.Context;

import com.alnonia.videotracker.core.BrowserOSInfoProvider;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.store.StoreKeys;

import java.util.Date;

public class SDKErrorReporter {

	private static String _sdkVersion = "[VD Tracker Android 2.0.0.0]";
	private static String _reportUrl = "http://diag-vd.gridsumdissector.com/";
	/**
	 * Minimum hours between reports; 6 hours is 21,600,000 ms, which still fits in the int product
	 * computed below.
	 */
	private static int _minReportInterval = 6;
	/**
	 * -1 means the saved time has not been loaded yet in this process.
	 */
	private static long _lastReportTime = -1;
	protected static String _profileKey = null;
	private static SDKErrorReporter _instantce = null;

	private String _vdProfileID = null;
	private String _sdProfileID = null;
	private Context _context;
	private boolean _isInitialized= false;
	
	private SDKErrorReporter(){
		
	}
	
	public static synchronized SDKErrorReporter getInstance(){
		if(_instantce == null){
			_instantce = new SDKErrorReporter();
		}
		
		return _instantce;
	}

	public void initialize(String vdProfileID, String sdProfileID, Context context){
		_vdProfileID = vdProfileID;
		_sdProfileID = sdProfileID;
		_context = context;
		_profileKey = _vdProfileID + "--" + _sdProfileID;
		_isInitialized = true;
	}
	
	public void Report(String data){
		if(!_isInitialized)
			return;
		
		try{
			
			// MakeDecision codes: -1 nothing saved, 0 send now, 1 saved time negative, 2 too soon.
			int decisionResult = MakeDecision();
			switch (decisionResult)
			{
				// With nothing saved, the clock starts now without sending or saving, so this
				// error is dropped and the next call in this process waits the full interval.
				case -1:
					_lastReportTime = new Date().getTime();
					break;
				case 0:
					String reportText = _sdkVersion + " [" + BrowserOSInfoProvider.getOSName() + "] " + data;
					HttpHelper.httpPost(_reportUrl, reportText);
					_lastReportTime = new Date().getTime();
					saveReportTime(_lastReportTime);
					break;
				// Backdates the time by exactly one interval and saves it, so the next call finds
				// the interval elapsed and sends.
				case 1:
					Date save = new Date();
					save.setTime(save.getTime() - _minReportInterval * 3600 *1000);
					_lastReportTime = save.getTime();
					saveReportTime(_lastReportTime);
					break;
				case 2:
					return;
			}
		}catch(Exception ex){
			TrackerLog.e("[SDKErrorReporter.Report]", "Report bug failed. " + ex.getMessage(), ex);
		}
	}

	/**
	 * Example: with a saved time of 10:00, a call at 15:30 gives 2 and one at 16:01 gives 0. A
	 * non-numeric saved value makes Long.valueOf throw, and Report's catch logs it.
	 */
	private int MakeDecision(){
		Date currentDate = new Date();
		
		if(_lastReportTime < 0){
			String reportTimeString = CookieStore.getInstance(_profileKey, _context).getValue(StoreKeys.LastReportTimeKey);
			if(reportTimeString == null || reportTimeString.equals("")){
				return -1;
			}
			
			long reportTime = Long.valueOf(reportTimeString).longValue();
			_lastReportTime = reportTime;
			
			if(reportTime < 0){
				return 1;
			}
			
			if(currentDate.getTime() - reportTime > _minReportInterval * 3600 * 1000){
				return 0;
			}else{
				return 2;
			}
		}else{
			if(currentDate.getTime() - _lastReportTime > _minReportInterval * 3600 * 1000){
				return 0;
			}else{
				return 2;
			}
		}
	}
	
	private void saveReportTime(long date){
		CookieStore.getInstance(_profileKey, _context).addOrSetValue(StoreKeys.LastReportTimeKey, String.valueOf(date));
	}
}
