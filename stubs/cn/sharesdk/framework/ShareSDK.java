/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: no social service is reached. It names the
 * platforms and holds the outcome every share reports (see OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static final int COMPLETE = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;

	/** The outcome shares report: COMPLETE (the share goes through) unless a test sets another. */
	public static int outcome = COMPLETE;

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
