/*
 * Carries one content item, either a single video or a series of episodes, with its list counters,
 * category, sharing and download addresses, notice text and links, and the saved playback point.
 * isMultiple splits items by type. clone gives a shallow copy, so the copy and the original share
 * one videos list while their int, boolean and String fields can be changed on either side
 * independently.
 */
package com.torvevo.pandapartner.bean;

import java.util.ArrayList;

public class Content implements Cloneable {
	/**
	 * Row id in the local database, kept apart from the server id; it can be set but is not read
	 * back here.
	 */
	private int dbId;// 本地数据库id
	private int id;
	private String title;
	private String imgUrl;
	private int type;
	private int hits;// 点击数
	private int praise;// 赞
	private int commentNum;
	private int categoryId;
	private String categoryName;
	private String commendtitle;// 推荐标题
	private String url;
	private int isProvince;// 0 不限地区
	private boolean channel;
	/**
	 * Episode list; getVideos returns this same list object, so changes made through it change
	 * this item.
	 */
	private ArrayList<Video> videos;
	private String source;
	private String introduce;
	private String created;
	private String shareURL;
	private String downloadURL;
	private String content;// 公告内容
	private String linkURL;// 公告外链
	private String path;// 公告视频地址
	private int videoIndex;// 播放到第几集，从0开始
	/**
	 * With videoIndex this forms the resume point: videoIndex 2 and currentTime 90000 mean the
	 * third episode, 90 seconds in.
	 */
	private int currentTime;// 播放位置，毫秒
	private int detailType;
	private int videoLength;
	private boolean selected;

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHits() {
		return hits;
	}
	public void setHits(int hits) {
		this.hits = hits;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCommendtitle() {
		return commendtitle;
	}
	public void setCommendtitle(String commendtitle) {
		this.commendtitle = commendtitle;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getIsProvince() {
		return isProvince;
	}
	public void setIsProvince(int isProvince) {
		this.isProvince = isProvince;
	}
	public boolean isChannel() {
		return channel;
	}
	public void setChannel(boolean channel) {
		this.channel = channel;
	}
	public ArrayList<Video> getVideos() {
		return videos;
	}
	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getShareURL() {
		return shareURL;
	}
	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLinkURL() {
		return linkURL;
	}
	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public int getVideoIndex() {
		return videoIndex;
	}
	public void setVideoIndex(int videoIndex) {
		this.videoIndex = videoIndex;
	}
	public int getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
	public int getDetailType() {
		return detailType;
	}
	public void setDetailType(int detailType) {
		this.detailType = detailType;
	}
	public int getVideoLength() {
		return videoLength;
	}
	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 多集内容（剧集）：type 大于 0
	 */
	public boolean isMultiple() {
		// Only a strictly positive type counts, so type 0 or any negative type is a single item
		// and type 1 or 3 is a series.
		return type > 0;
	}

	@Override
	public Content clone() throws CloneNotSupportedException {
		// Object.clone copies every field as is; because the class implements Cloneable it does
		// not actually throw here. videos stays the same ArrayList in both objects, so copy the
		// list as well if the clone's episodes must change separately.
		return (Content) super.clone();
	}
}
