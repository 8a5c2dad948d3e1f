/*
 * Holds one TV programme schedule entry with its channel, times, status and a selection flag, and
 * turns its stored numbers into display strings. getPlayTime formats startTime itself,
 * getStringStartTime hands TimeHandler the value in seconds, and getStringScheduleDate hands
 * TimeHandler the yyyyMMdd number.
 */
package com.torvevo.pandapartner.bean;

import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Program {
	/**
	 * Row id in the local database; it is set only and not read back here.
	 */
	private int dbId;// 本地数据库id
	private int programId;
	private int channelId;
	private String channelName;
	private String title;
	private String imageUrl;
	private String description;
	private long startTime;
	private long endTime;
	/**
	 * Held as a plain number, so eight digits in year, month, day order, not a timestamp.
	 */
	private long scheduleDate;// yyyyMMdd
	private int status;
	private int videoId;
	private boolean selected;

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
	public int getProgramId() {
		return programId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(long scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 播出日期 yyyy-MM-dd，startTime 为毫秒时间戳
	 */
	public String getPlayTime() {
		// A new SimpleDateFormat is made on each call, since that class keeps internal state and
		// is not thread-safe. The date uses the device's default time zone, so the same startTime
		// can give different days on different devices.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime));
	}

	/**
	 * 开始时间 HH:mm，startTime 为当天零点起的毫秒数
	 */
	public String getStringStartTime() {
		// Integer division drops the milliseconds, so startTime 3600500 passes 3600.
		return TimeHandler.getHHMM(startTime / 1000);
	}

	public String getStringScheduleDate() {
		return TimeHandler.getScheduleDateString(scheduleDate);
	}
}
