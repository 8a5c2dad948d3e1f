package com.torvevo.pandapartner.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.torvevo.pandapartner.util.Utils;

/**
 * WeChat opens this activity after a share. It reports the result the way ShareUtil's handler
 * does, using the title, type and context that ShareUtil.showShare hands over, then closes.
 */
public class WXEntryActivity extends Activity {

	/** Key of the response code in the bundle WeChat sends back (0 ok, -2 cancelled). */
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

	/**
	 * Static values set by the sharer before WeChat opens; each stays null if never set.
	 */
	private static String shareTitle;
	private static String shareType;
	private static Context shareContext;

	public static void setShareTitle(String title) {
		shareTitle = title;
	}

	public static void setShareType(String type) {
		shareType = type;
	}

	public static void setShareContext(Context context) {
		shareContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(KEY_ERR_CODE)) {
			int errCode = extras.getInt(KEY_ERR_CODE);
			if (errCode == 0) {
				// 成功
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				// A null title or type reaches the event as "".
				Utils.onClickStatistics(shareTitle, "分享_微信", shareType, shareContext);
			} else if (errCode != -2) {
				// 失败; a cancel (-2) is silent, as in ShareUtil
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			}
		}
		// Closes at once on every path, with or without a response code.
		finish();
	}
}
