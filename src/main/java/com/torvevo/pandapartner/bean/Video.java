package com.torvevo.pandapartner.bean;

import java.util.ArrayList;

/**
 * Describes one episode of a series: its episode number, name, duration text and stream list.
 * getStreamList and getStreams return the same list.
 */
public class Video {
	private int sort;// 集数
	private String videoName;
	private String duration;
	private ArrayList<Stream> streamList;

	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public ArrayList<Stream> getStreamList() {
		return streamList;
	}
	public void setStreamList(ArrayList<Stream> streamList) {
		this.streamList = streamList;
	}
	public ArrayList<Stream> getStreams() {
		return streamList;
	}

	/**
	 * 第一个流的播放地址，没有流时为 null
	 */
	public String getPlayURL() {
		// Guards get(0), which would throw IndexOutOfBoundsException on an empty list; a non-empty
		// list yields the first stream's address even when later streams exist.
		if (streamList == null || streamList.isEmpty()) {
			return null;
		}
		return streamList.get(0).getPlayURL();
	}
}
