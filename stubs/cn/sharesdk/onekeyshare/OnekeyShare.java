/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: keeps what the app sets and hands
 * the outcome (ShareSDK.outcome) to the app's callback at once, as if the share had finished.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	/** ShareSDK's action code for a share. */
	private static final int ACTION_SHARE = 9;
	/** The platform picked in the chooser that show() stands for. */
	private static final String CHOSEN_PLATFORM = "SinaWeibo";

	private final HashMap<String, Object> reqMap = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		reqMap.put("disableSSO", true);
	}

	public void setNotification(int icon, String title) {
		reqMap.put("notifyIcon", icon);
		reqMap.put("notifyTitle", title);
	}

	public void setTitle(String title) {
		reqMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public String getText() {
		return (String) reqMap.get("text");
	}

	public void setImageUrl(String imageUrl) {
		reqMap.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		reqMap.put("url", url);
	}

	public void setSite(String site) {
		reqMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public HashMap<String, Object> getReqMap() {
		return reqMap;
	}

	/** The chooser: the share goes to one platform and its outcome goes to the callback. */
	public void show(Context context) {
		// The callback has run before show() returns; ShareSDK's own show() opens a chooser and
		// reports only after the user acts.
		report(ShareSDK.getPlatform(CHOSEN_PLATFORM));
	}

	/** Shares straight to each platform in the map, with no chooser. */
	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
		for (Map.Entry<Platform, HashMap<String, Object>> entry : shareData.entrySet()) {
			report(entry.getKey());
		}
	}

	private void report(Platform platform) {
		if (callback == null) {
			return;
		}
		if (ShareSDK.outcome == ShareSDK.ERROR) {
			callback.onError(platform, ACTION_SHARE, new Throwable("share failed"));
		} else if (ShareSDK.outcome == ShareSDK.CANCEL) {
			callback.onCancel(platform, ACTION_SHARE);
		} else {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
