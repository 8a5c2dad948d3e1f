/*
 * Channel bean holding a list of Stream entries, display fields and a selection flag. It defines
 * no equals, so two copies of one channel stay distinct in collections.
 */
package com.torvevo.pandapartner.bean;

import java.util.ArrayList;

public class Channel {
	private int dbId;// 本地数据库id
	private int channelId;
	private String channelName;
	private String description;
	private String imgUrl;
	private ArrayList<Stream> streams;
	private String shareURL;
	private boolean selected;

	public void setDbId(int dbId) {
		this.dbId = dbId;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * Returns the stored list itself, so a caller's changes alter this channel's streams.
	 */
	public ArrayList<Stream> getStreams() {
		return streams;
	}
	public void setStreams(ArrayList<Stream> streams) {
		// Keeps the caller's list as given. Null is allowed, and getStreamsCount treats it as
		// empty.
		this.streams = streams;
	}
	public int getStreamsCount() {
		// A channel whose streams were never set reports 0 instead of throwing.
		return streams == null ? 0 : streams.size();
	}
	public String getShareURL() {
		return shareURL;
	}
	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
