/*
 * Serializable holder for one media stream: a name, plus the address to play it from and the
 * address to download it from, each read and set through plain accessors.
 */
package com.torvevo.pandapartner.bean;

import java.io.Serializable;

public class Stream implements Serializable{
	private String streamName;// 流名字
	private String playURL;// 播放地址
	private String downloadURL;// 下载地址
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	public String getPlayURL() {
		return playURL;
	}
	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	
	
}
