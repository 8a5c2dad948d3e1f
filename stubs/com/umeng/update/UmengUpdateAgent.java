/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent: the update check finds no
 * update, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setDefault() {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
