/*
 * Shares content through the ShareSDK one-key share panel, directly to WeChat Moments, or through
 * the system share chooser. showShare stores the title, type and context in static fields and
 * passes them to WXEntryActivity. Its callbacks post messages to myHandler, which reads those
 * fields to show a result toast and record a statistics event. Each showShare call overwrites the
 * values that results of earlier, still pending shares will use.
 */
package com.torvevo.pandapartner.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.wxapi.WXEntryActivity;

import java.util.HashMap;

public class ShareUtil {
	public static String CLIENT_DOWNLOAD_URL = "http://www.tv-client.example/";
	private static String shareTitle;
	private static String shareType;
	private static Context shareContext;
	private static final int MSG_ACTION_CCALLBACK = 2;
	/**
	 * Created in the static initializer, so it uses the Looper of the thread that first loads this
	 * class; messages carry what MSG_ACTION_CCALLBACK, with arg1 set to 1 for success and 2 for
	 * failure.
	 */
	static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTION_CCALLBACK:
				switch (msg.arg1) {
				case 1: {
					// 成功
					Toast.makeText(shareContext, "分享成功", Toast.LENGTH_LONG)
							.show();
					// Only success messages carry the platform name in obj; two platform names are
					// swapped for Chinese display names before they go into the statistics label,
					// and all others pass through unchanged.
					if (msg.obj.equals("SinaWeibo")) {
						msg.obj = "新浪微博";
					} else if (msg.obj.equals("QZone")) {
						msg.obj = "QQ空间";
					}
					Utils.onClickStatistics(shareTitle, "分享_" + msg.obj,
							shareType, shareContext);
				}
					break;
				case 2: {
					// 失败

					Toast.makeText(shareContext, "分享失败", Toast.LENGTH_LONG)
							.show();
				}

					break;
				}
				break;

			}
		}
	};

	/**
	 * @param text
	 *            分享标题
	 * @param imgUrl
	 *            分享缩略图
	 * @param webUrl
	 *            未使用，分享地址取自videoUrl
	 * @param videoUrl
	 *            分享地址
	 * @param type
	 */
	public static void showShare(Context context, String text, String imgUrl,
			String webUrl, String videoUrl, String type) {
		// The webUrl argument is replaced at once, so the shared link, the title link and the site
		// link all come from videoUrl.
		webUrl = videoUrl;
		shareTitle = text;
		shareType = type;
		shareContext = context;
		System.out.println("ShareUtil showShare text = " + text + ", imgUrl = "
				+ imgUrl + ", webUrl = " + webUrl);
		WXEntryActivity.setShareTitle(shareTitle);
		WXEntryActivity.setShareType(type);
		WXEntryActivity.setShareTitle(shareTitle);
		WXEntryActivity.setShareContext(shareContext);
		String appName = context.getString(R.string.app_name);
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, appName);
		// title标题
		oks.setTitle(text);

		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(webUrl);
		// text是分享文本
		System.out.println(text);
		// All spaces are removed from the share text, while the title keeps them.
		oks.setText(text.replace(" ", ""));

		// imageUrl图片网络地址
		if (imgUrl != null && !"".equals(imgUrl.trim())) {
			oks.setImageUrl(imgUrl);
		}
		// url分享链接
		oks.setUrl(webUrl);

		// site是分享此内容的网站名称
		oks.setSite(appName);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(webUrl);
		
		oks.setCallback(new PlatformActionListener() {

			// 需要重载成功、失败、取消事件
			@Override
			public void onError(Platform platform, int action, Throwable t) {

				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 2;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> hash) {

				Message msg = new Message();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 1;
				msg.obj = platform.getName();
				myHandler.sendMessage(msg);
			}

			// Cancelling sends no message, so no toast or statistics event follows.
			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
		oks.show(context);

		System.out.println(oks.getText() + ", " + webUrl);
	}

	/***
	 * 功能描述：发送类型跳转选择框
	 */
	public static void ShowShareDialog(Context context, String shareProgramName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// 声明要分享的文本格式： 纯文本
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, getShareString(shareProgramName));
		// The chooser is titled with the program name, and the shared text comes from
		// getShareString.
		context.startActivity(Intent.createChooser(intent, shareProgramName));
	}

	/***
	 * 功能描述：分享的内容
	 */
	public static String getShareString(String shareProgramName) {
		// CLIENT_DOWNLOAD_URL is a public, non-final field, so any change to it shows up in later
		// share texts.
		return "我正在使用熊猫视频客户端浏览新闻 “" + shareProgramName + "”，更多精彩内容请下载"
				+ "熊猫视频客户端：" + CLIENT_DOWNLOAD_URL;
	}
	
	
	
	/**
	 * 分享到微信朋友圈
	 * @param text
	 * @param imgUrl
	 * @param webUrl
	 */
	public static void shareToWechatMoments(final Context context, String text, String imgUrl, String webUrl) {
		try {
			String appName = context.getString(R.string.app_name);
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 

			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, appName);
			//标题
			oks.setTitle(text);
			//titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(webUrl);
			//分享文本
			oks.setText(text.replace(" ", ""));
			//图片地址，未提供时使用默认图片
			oks.setImageUrl(TextUtils.isEmpty(imgUrl)?"http://app.tv-client.example/tv/pc/images/01.jpg":imgUrl);
			//分享链接
			oks.setUrl(webUrl);
			//site是分享此内容的网站名称
			oks.setSite(appName);
			//siteUrl是分享此内容的网站地址
			oks.setSiteUrl(webUrl);

			final String name = "WechatMoments";// 朋友圈

			// Unlike showShare, the parameters are copied out of the request map into a map keyed
			// by the WeChat Moments platform and passed to oks.share, so no selection panel is
			// shown.
			HashMap<String, Object> copy = new HashMap<String, Object>();
			copy.putAll(oks.getReqMap());
			HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
			shareData.put(ShareSDK.getPlatform(name), copy);

			oks.setCallback(new PlatformActionListener() {

				// 需要重载成功、失败、取消事件
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					// A failure while showing the toast is printed and ignored, so the callback
					// does not throw.
					try {
						Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> hash) {
					try {
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onCancel(Platform platform, int action) {
					try {
						Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			oks.share(shareData);
			System.out.println(oks.getText() + ", " + webUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
