/*
 * Describes one TV programme column: name, image, air time, introduction, channel, host, its
 * newest episode as a Content, and a selection flag for lists that are picked from. channel and
 * compere can only be set here.
 */
package com.torvevo.pandapartner.bean;

public class TVProgramCategory {
	private int id;
	private String name;
	private String imageUrl;
	private String playTime;// 播出时间
	private String introduce;
	private String channel;
	private String compere;// 主持人
	/**
	 * Holds the Content object itself, so changes made to it through getLatestContent show in this
	 * category too.
	 */
	private Content latestContent;// 最新一期
	private boolean selected;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setCompere(String compere) {
		this.compere = compere;
	}
	public Content getLatestContent() {
		return latestContent;
	}
	public void setLatestContent(Content latestContent) {
		this.latestContent = latestContent;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
