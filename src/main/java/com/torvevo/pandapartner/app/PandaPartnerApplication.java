/*
 * Sets up the process-wide services once at application start: a database helper, the image
 * loader, push messaging and network-based location. onCreate runs the init steps in a fixed order
 * inside one try block, so if one step throws, every later step and super.onCreate are skipped.
 * The database helper and the application object are kept in static fields for the rest of the
 * app.
 */
package com.torvevo.pandapartner.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;
import com.torvevo.pandapartner.location.LocationService;

public class PandaPartnerApplication extends Application {
	
	/**
	 * Assigned first in onCreate, so it is set even when a later init step fails.
	 */
	public static PandaPartnerApplication instance;
	public LocationService locationService;

	@Override
	public void onCreate() {
		try {
			instance = this;
			// If this step fails, its own catch leaves dbHelper null and the steps after it still
			// run.
			initDatabase();
			initImageLoader();
			initJPush();
			initLocationService();
			super.onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until initDatabase succeeds, so getDatabaseHelper returns null before onCreate or after
	 * a failed construction.
	 */
	private static SQLiteOpenHelper dbHelper;

	public static SQLiteOpenHelper getDatabaseHelper() {
		return dbHelper;
	}

	private void initDatabase() {
		try {
			dbHelper = new SQLiteOpenHelper(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
	
	private void initImageLoader() {
		// Three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), decoded images capped at
		// 200x200 in memory, and a 10 * 1024 * 1024 = 10485760 byte memory cache; disc cache files
		// are named by MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.memoryCacheExtraOptions(200, 200).denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(10 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 初始化百度定位相关
	 */
	public void initLocationService() {
		/***
		 * 初始化定位sdk
		 */
		locationService = new LocationService(getApplicationContext());
		// The map SDK is initialized with the application context, after the location service
		// object has been built.
		SDKInitializer.initialize(getApplicationContext());
		LocationClientOption option = locationService.getDefaultLocationClientOption();
		// GPS is turned off, so fixes come from the network first.
		option.setOpenGps(false);
		option.setPriority(LocationClientOption.NetWorkFirst);
		// The service is registered with its own listener field, then given the option and
		// started.
		locationService.registerListener(locationService.mListener);
		locationService.setLocationOption(option);
		locationService.start();
	}
}
