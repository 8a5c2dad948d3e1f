/*
 * Stores the signed-in account in the private "user_info" preferences file and loads it back into
 * the shared User object. writeUserInfo replaces the whole file, and readUserInfo fills
 * User.getInstance() only when isExistUserInfo finds a positive id. clearUserInfo empties the
 * file. All three go through the one preferences object and editor created in the constructor.
 */
package com.torvevo.pandapartner.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUser {
	public static final String USER_INFO = "user_info";

	public static final String shared_photo = "photo";// 头像
	public static final String shared_phone = "phone";// 电话号
	public static final String shared_userId = "userId";// 账户id
	public static final String shared_userIntegral = "userIntegral";// 等级积分
	public static final String shared_userRank = "userRank";// 等级值

	public static final String shared_username = "username";
	public static final String shared_password = "password";

	public static final String shared_isauto = "isauto";
	public static final String shared_sina_uid = "sinaUid";
	public static final String shared_sina_token = "sinaToken";
	public static final String shared_sina_token_expires = "sinaTokenExpires";

	private Context context;
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;

	/**
	 * The preferences file and its editor are opened once here, and every later write in this
	 * class goes through this same editor.
	 */
	public SharedUser(Context context) {
		this.context = context;
		shared = this.context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	public void writeUserInfo(User user) {
		// Wiping and committing first drops every key from an earlier account, so no old value
		// survives next to the new ones.
		editor.clear();
		editor.commit();
		editor.putInt(shared_userId, user.getUserId());
		editor.putString(shared_username, user.getUsername());
		editor.putString(shared_password, user.getPassword());
		editor.putString(shared_phone, user.getPhone());
		editor.putString(shared_photo, user.getPhotoUrl());
		editor.putBoolean(shared_isauto, user.isAutoLogin());
		editor.putString(shared_sina_uid, user.getSinaUid());
		editor.putString(shared_sina_token, user.getSinaToken());
		editor.putLong(shared_sina_token_expires, user.getSinaExpiration());
		editor.commit();
	}

	public User readUserInfo() {
		User user = User.getInstance();
		try {
			// With no stored id the method returns null and leaves the shared User untouched.
			// Otherwise it overwrites that singleton's fields and returns it, so anyone already
			// holding User.getInstance() sees the loaded values.
			if (isExistUserInfo()) {
				user.setUserId(shared.getInt(shared_userId, 0));
				user.setUsername(shared.getString(shared_username, ""));
				user.setPassword(shared.getString(shared_password, ""));
				user.setPhone(shared.getString(shared_phone, ""));
				user.setPhotoUrl(shared.getString(shared_photo, ""));
				user.setAutoLogin(shared.getBoolean(shared_isauto, false));
				user.setSinaUid(shared.getString(shared_sina_uid, ""));
				user.setSinaToken(shared.getString(shared_sina_token, ""));
				user.setSinaExpiration(shared.getLong(
						shared_sina_token_expires, 0));
			} else {
				user = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public boolean clearUserInfo() {
		// Stays false only if clear or commit throws; the exception itself is dropped.
		boolean isSucess = false;
		try {
			editor.clear();
			editor.commit();
			isSucess = true;
		} catch (Exception e) {
		}
		return isSucess;
	}

	public boolean isExistUserInfo() {
		// A missing key reads as 0, so an absent id and a stored id of 0 both count as no saved
		// user.
		int userId = shared.getInt(shared_userId, 0);

		return userId > 0 ? true : false;
	}

}
