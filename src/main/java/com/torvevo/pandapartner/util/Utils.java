/*
 * Static helpers for the app: a Umeng click event, view sizing by aspect ratio, date and byte-size
 * formatting, string and digit checks, version and network-type lookups, and a relative label for
 * a server time. The helpers are independent except that getHumanizationTime uses isNumeric and
 * DATE_TIME_PATTERN, and getDateOfNow produces text in that same pattern.
 */
package com.torvevo.pandapartner.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public final class Utils {

	/** 服务器 created 字段的时间格式 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private Utils() {
	}

	/**
	 * 点击统计：一个友盟事件，带 name / action / module
	 */
	public static void onClickStatistics(String name, String action, String module, Context context) {
		// Null fields are sent as "". An exception from the analytics call is printed and
		// swallowed, so statistics never break the click that triggered them.
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name == null ? "" : name);
		map.put("action", action == null ? "" : action);
		map.put("module", module == null ? "" : module);
		try {
			MobclickAgent.onEvent(context, "click", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按宽高比 w:h 设置 view 的高度
	 */
	public static void setViewRate(View view, int w, int h) {
		// Float division: 16:9 passes 1.777…, and an h of 0 passes Infinity instead of throwing.
		ViewUtils.setViewRatio(view, (float) w / h);
	}

	public static String formatData(Date date, String pattern) {
		// A new SimpleDateFormat is made per call, so the non-thread-safe formatter is never
		// shared between threads; it uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatData(long millis, String pattern) {
		return formatData(new Date(millis), pattern);
	}

	/**
	 * 字节数转为 KB 或 MB，如 512KB、2.5MB
	 */
	public static String byteToKbOrMb(long bytes) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Below 1,048,576 bytes the value is given in KB with at most two decimals: 512000 gives
		// "500KB", 0 gives "0KB" and 2621440 gives "2.5MB".
		if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		}
		return df.format(bytes / (1024.0 * 1024.0)) + "MB";
	}

	/**
	 * 空值（null、""、"null"）时返回 def
	 */
	public static String verifyString(String value, String def) {
		// The literal text "null" also counts as empty.
		if (value == null || value.length() == 0 || "null".equals(value)) {
			return def;
		}
		return value;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		return getVersionName(context);
	}

	/**
	 * 网络类型：WIFI、MOBILE 或 NONE
	 */
	public static String getNetType(Context context) {
		// Unlike HttpUtils.isNetworkConnected, a null context throws here. Any connected type
		// other than Wi-Fi is reported as MOBILE.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE.name();
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.WIFI.name();
		}
		return NetworkType.MOBILE.name();
	}

	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits, while a sign or a decimal point
			// fails, so "-5" is not numeric.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 时间人性化显示：刚刚、N分钟前、N小时前、昨天、N天前，再早显示日期；
	 * 无法解析时原样返回
	 */
	public static String getHumanizationTime(String created) {
		Date date;
		try {
			if (isNumeric(created)) {
				// A digit string too long for a long throws here, and the input comes back
				// unchanged. "1500000000" (10 digits) is read as seconds and multiplied by 1000,
				// while a 13-digit value is already in milliseconds.
				long t = Long.parseLong(created);
				// 10 位以内按秒
				date = new Date(created.length() <= 10 ? t * 1000 : t);
			} else {
				// Parsed in the default time zone. Text that doesn't match the pattern throws, so
				// the input is returned as is.
				date = new SimpleDateFormat(DATE_TIME_PATTERN).parse(created);
			}
		} catch (Exception e) {
			return created;
		}
		// A time in the future gives a negative diff, which is below one minute and shows as "刚刚".
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L;
		if (diff < minute) {
			return "刚刚";
		}
		// Whole minutes are cut off, not rounded: 59 min 59 s shows "59分钟前".
		if (diff < 60 * minute) {
			return diff / minute + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		// From one hour on, the calendar day decides. Any time since local midnight shows whole
		// hours, so 150 minutes ago gives "2小时前".
		if (date.getTime() >= startOfToday) {
			return diff / (60 * minute) + "小时前";
		}
		long day = 24 * 60 * minute;
		// Anything on the previous calendar day is "昨天", however few hours have passed.
		if (date.getTime() >= startOfToday - day) {
			return "昨天";
		}
		// Days are counted back from today's midnight, plus one. A time 36 h before midnight gives
		// 36/24 = 1, so "2天前". The label runs up to 29 days, and older times show the date.
		long days = (startOfToday - date.getTime()) / day + 1;
		if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 当前时间，格式同服务器 created 字段
	 */
	public static String getDateOfNow() {
		return formatData(new Date(), DATE_TIME_PATTERN);
	}
}
