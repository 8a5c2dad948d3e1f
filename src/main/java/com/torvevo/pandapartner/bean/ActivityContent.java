/*
 * Serializable activity bean. Its times are kept as strings and parsed only when isRecommended
 * checks whether the activity is still running.
 */
package com.torvevo.pandapartner.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityContent implements Serializable {
	private int id;
	private String title;
	private String url;
	private String imgURL;
	private String startTime;
	private String endTime;

	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImgURL() {
		return imgURL;
	}
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 活动未结束（结束时间在现在之后）时为推荐，否则为已结束。
	 * 结束时间只有日期时，活动持续到当天结束。
	 */
	public boolean isRecommended() {
		if (endTime == null) {
			return false;
		}
		Date end;
		try {
			// The full timestamp format is tried first. A new formatter is made on each call and
			// uses the device's default time zone.
			end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime);
		} catch (ParseException e) {
			try {
				// Date-only fallback: the value parses to its midnight, and adding 86,400,000 ms
				// moves the end to the next midnight.
				end = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(endTime).getTime() + 24 * 60 * 60 * 1000L);
			} catch (ParseException e2) {
				// Any other format counts as ended.
				return false;
			}
		}
		return end.after(new Date());
	}
}
