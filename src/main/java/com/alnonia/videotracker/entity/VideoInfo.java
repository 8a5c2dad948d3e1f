/*
 * Plain holder of a video's description. Play copies these fields when it is created, so later
 * changes only reach plays created afterwards.
 */
package com.alnonia.videotracker.entity;

/**
 * 视频信息：播放器创建分析实例时传入的视频描述，字段由调用方直接赋值。
 */
public class VideoInfo {
	public String VideoID;
	public String VideoName;
	public String VideoTVChannel;
	public String VideoOriginalName;
	public String VideoTag;
	public String VideoUrl;
	public String Cdn;
	public String VideoWebChannel;
	/** APPNAME */
	public String extendProperty1;
	/** APPVERSION */
	public String extendProperty2;
	/** NETWORKTYPE */
	public String extendProperty3;

	public VideoInfo(String videoID) {
		VideoID = videoID;
	}
}
