/*
 * Shares a program by first checking network access, then loading a share-text template on a
 * background thread through SAXParserShareTextHandler. The thread stores the template in
 * shareTitle and sends a what=1 message carrying the program name to messageHandler, which fills
 * the name into the template and calls ShareUtil.showShare. The image URL, play URL, context and
 * liveOrVod sit in static fields that the handler reads later, so setLiveOrVod has to be called
 * before a share is shown.
 */
package com.torvevo.pandapartner.views.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.SAXParserShareTextHandler;
import com.torvevo.pandapartner.util.ShareUtil;

public class ShareHandler
{
	public static String CLIENT_DOWNLOAD_URL = "";

	private static String liveOrVod;
	private static Context context;
	
	private static String videoPlayURL;
	private static String imgURL;
	private static String shareTitle;
	
	public static void setLiveOrVod(String liveOrVod)
	{
		ShareHandler.liveOrVod = liveOrVod;
	}

	public static String getShareString(String name)
	{
		return "我正在熊猫视频客户端上观看 “" + name + "”，熊猫视频客户端下载地址：" + CLIENT_DOWNLOAD_URL;
	}

	public static void ShowShareDialog(final Activity pop, final String shareProgramName, final String shareImgURL, final String shareVideoPlayURL)
	{
		imgURL = shareImgURL;
		videoPlayURL = shareVideoPlayURL;
		context = pop;
		if (HttpUtils.isNetworkConnected(context))
		{
			Thread thread = new Thread()
			{
				public void run()
				{
					SAXParserShareTextHandler parsers = new SAXParserShareTextHandler(pop);
					parsers.shareTextXML();
					shareTitle = parsers.gettext();
					Message msg = messageHandler.obtainMessage();
					msg.obj = shareProgramName;
					msg.what = 1;
					msg.sendToTarget();
				};
			};
			thread.start();

		}
		else
		{
			Toast.makeText(context, "网络无连接状态下，无法分享！", Toast.LENGTH_LONG).show();
		}
	}

	private static Handler messageHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				String shareProgramName = (String) msg.obj;
				// Replaces the XXX placeholder with the program name, then removes every space,
				// including any inside the name itself.
				ShareUtil.showShare(context, shareTitle.replace("XXX", shareProgramName).replaceAll(" ", ""), imgURL, null,videoPlayURL,liveOrVod);
			}
		};
	};

}
