/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service runs here.
 * init/onResume/onPause do nothing; stopPush/resumePush keep the stopped state, saved for the app
 * like the SDK's own, that isPushStopped reports.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static final String PREFS = "jpush_standin";
	private static final String KEY_STOPPED = "push_stopped";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).commit();
	}
}
