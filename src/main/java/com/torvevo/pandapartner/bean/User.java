/*
 * Holds the data of the app's current user, shared through getInstance: login state, profile
 * fields and the Sina Weibo token. The static methods clear and clearSinaWeiboInfo reset that
 * shared object, and isLogined reads its state. getNewInstance gives a separate object that these
 * static methods do not touch.
 */
package com.torvevo.pandapartner.bean;

import com.torvevo.pandapartner.util.Utils;

import java.io.Serializable;

public class User implements Serializable {
	public static final int NOT_LOGIN = 0;
	public static final int LOGINED = 1;

	/**
	 * Built eagerly when the class loads, so getInstance returns this one object.
	 */
	private static User instance = new User();

	private int userId;
	private String username;
	private String password;
	private String phone;
	private String email;
	private String gender;// 性别
	private boolean isAutoLogin;
	private String photoUrl;

	/**
	 * Holds NOT_LOGIN or LOGINED, and isLogined compares it against LOGINED.
	 */
	private int currentState = NOT_LOGIN;
	private Result result;

	private String sinaUid;
	private String sinaToken;
	private long sinaExpiration;
	private String tags;

	private User() {

	}

	public static synchronized User getInstance() {
		if (null == instance) {
			instance = new User();
		}
		return instance;
	}

	public static synchronized User getNewInstance() {
		return new User();
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Resets the shared object's login, profile and Weibo fields to empty, 0 or false. Its email,
	 * gender, tags and result keep their values.
	 */
	public static void clear() {
		instance.setUserId(0);
		instance.setUsername("");
		instance.setPassword("");
		instance.setPhotoUrl("");
		instance.setPhone("");
		instance.setAutoLogin(false);
		instance.setCurrentState(NOT_LOGIN);

		instance.setSinaToken("");
		instance.setSinaUid("");
		instance.setSinaExpiration(0);
	}

	public static void clearSinaWeiboInfo() {
		instance.setSinaToken("");
		instance.setSinaUid("");
		instance.setSinaExpiration(0);
	}

	public boolean isAlreadyBindingSinaWeibo() {
		// A null or empty token counts as not bound, whatever the uid or expiry hold.
		return (sinaToken == null || "".equals(sinaToken)) ? false : true;
	}

	public boolean isLogined() {
		// Reads the shared instance's state rather than this object's, so an object from
		// getNewInstance still reports the shared user's login.
		return instance.getCurrentState() == LOGINED;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		// Phone and email pass through Utils.verifyString with null as the second argument, while
		// the other setters store the value as given.
		this.phone = Utils.verifyString(phone, null);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = Utils.verifyString(email, null);
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public String getSinaToken() {
		return sinaToken;
	}

	public void setSinaToken(String sinaToken) {
		this.sinaToken = sinaToken;
	}

	public long getSinaExpiration() {
		return sinaExpiration;
	}

	public void setSinaExpiration(long sinaExpiration) {
		this.sinaExpiration = sinaExpiration;
	}

	public String getSinaUid() {
		return sinaUid;
	}

	public void setSinaUid(String sinaUid) {
		this.sinaUid = sinaUid;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
