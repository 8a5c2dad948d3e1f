/*
 * Holds one download task, both as stored in a downloadinfo row and as passed in Intent extras
 * through Serializable. startPos counts the bytes already written and endPos the total size, and
 * getProgress turns the pair into a percentage. state takes one of the STATE_ codes and type one
 * of the TAG_ codes, which separate pending tasks from finished ones.
 */
package com.torvevo.pandapartner.download;

import java.io.Serializable;

/**
 * 下载信息类,封装下载所需要的信息
 * 
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 985558067331348140L;

	/**
	 * State codes saved in the loadstate column; the service switches on them when it builds the
	 * notification.
	 */
	public static final int STATE_ERROR = 100;
	public static final int STATE_WAITING = 200;
	public static final int STATE_DOWNLOADING = 300;
	public static final int STATE_PAUSE = 400;
	public static final int STATE_FINISH = 500;
	/**
	 * List tags saved in loadtype: a new task gets TAG_DOWNLOADING, and a completed one is changed
	 * to TAG_DOWNLOADED.
	 */
	public static final int TAG_DOWNLOADING = 10000;
	public static final int TAG_DOWNLOADED = 20000;

	public static final String APP_DIR = "/PandaTVPartner/";
	/**
	 * Relative folder added after the storage root from SdCardHelp.getSDPath to form the save
	 * directory.
	 */
	public static final String DOWNLOAD_LOCAL_URL = APP_DIR + "download/";

	private long taskId;// 下载任务的id。
	private String id;
	private String name;// 标题。
	private String typename;// 文件名字(时间戳)。
	private String fileUrl;// 文件保存路径url。
	private String downUrl;// 下载路径url。
	private long startPos;// 已下载到的位置。
	private long endPos;// 文件总大小。
	private long compress;
	/**
	 * The service stores a TAG_ value here, which is written to loadtype.
	 */
	private int type;
	private int state;
	private String pImgUrl;
	private int pid;

	public DownloadInfo(long startPos, long endPos, String downUrl) {
		super();
		this.startPos = startPos;
		this.endPos = endPos;
		this.downUrl = downUrl;
	}

	/**
	 * Leaves endPos at 0 until the file size is fetched, so getProgress reports 0 until then.
	 */
	public DownloadInfo(long startPos, String downUrl, String name,
			String typeName, String fileUrl, int type, int pid, String pImgUrl) {
		super();
		this.startPos = startPos;
		this.downUrl = downUrl;
		this.downUrl = downUrl;
		this.name = name;
		this.typename = typeName;
		this.fileUrl = fileUrl;
		this.type = type;
		this.pid = pid;
		this.pImgUrl = pImgUrl;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public DownloadInfo() {
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public long getCompress() {
		return compress;
	}

	public void setCompress(long compress) {
		this.compress = compress;
	}

	public String getpImgUrl() {
		return pImgUrl;
	}

	public void setpImgUrl(String pImgUrl) {
		this.pImgUrl = pImgUrl;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getProgress() {
		// Returns 0 while the total size is unknown, which also avoids dividing by zero.
		if (endPos == 0) {
			return 0;
		}
		// Float division keeps the fraction: 2500 of 10000 bytes gives 0.25 times 100, so 25. The
		// cast truncates, so 999 of 1000 gives 99.9 and returns 99.
		return (int) (startPos / (float) endPos * 100);

	}

	@Override
	public String toString() {
		// Leaves out typename, compress, pImgUrl and pid.
		return "DownloadInfo [taskId=" + taskId + ", id=" + id + ", name="
				+ name + ", fileUrl=" + fileUrl + ", downUrl=" + downUrl
				+ ", startPos=" + startPos + ", endPos=" + endPos + ", type="
				+ type + ", state=" + state + "]";
	}
}
