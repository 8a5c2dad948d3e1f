/*
 * Builds GET URLs for a media service whose base address comes from a system property read at
 * class load. Each method appends a query string to a fixed path and passes the URL with a Rein to
 * HttpUtils.requestGet, returning the raw response string. Paged calls use "perPage", not the
 * "per_page" used by CisApi. Channel detail and replay requests also carry the constant client
 * type.
 */
package com.torvevo.pandapartner.api;

import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.Rein;

public class MmsApi {
	public static final String MMS_URL = System.getProperty("pandapartner.mms.url", "http://media-api.example:60081/mms4");
	public static final String LIST_CHANNEL_CATEGORY = MMS_URL
			+ "/portal/listChannelCategory.jspa"; // 频道分类列表
	public static final String LIST_CHANNEL_BY_CATEGORY_ID = MMS_URL
			+ "/portal/listChannelByCategoryId.jspa"; // 根据分类ID查看频道列表
	public static final String LIVE_CHANNEL_DETAIL = MMS_URL
			+ "/portal/getChannelInfo.jspa"; // 取得频道详细信息
	public static final String LIVE_REVIEW_PLAY_URL = MMS_URL
			+ "/portal/getProgramVideoPlayUrl.jspa"; // 获取回看播放URL
	public static final String LIVE_PLAYLIST= MMS_URL
			+ "/portal/getOnedaySchedule.jspa"; // 根据日期获取节目单
	public static final String LIVE_PREVIEW_DETAIL = MMS_URL
			+ "/portal/getNoticeInfo.jspa"; // 获取预告单详细信息
	public static final String LIST_CHANNEL_PREVIEW = MMS_URL
			+ "/portal/listNotice.jspa"; // 获取预告单列表
	public static final String LIVE_RECOMMENDED_CHANNEL_PLAY_URL = MMS_URL
			+ "/portal/getRecommendChannelPlayUrl.jspa"; // 获取推荐频道播放URL

	/**
	 * Unlike the other paths, this one is not under /portal.
	 */
	public static final String LIST_CHANNEL_COUNT = MMS_URL + "/reportDataCollectMgr/sendLiveProgramData.jspa";

	public final static String CLIENT_TYPE = "android";

	public static String getLiveRecommendedPlayURL(Rein rein) {
		String url = LIVE_RECOMMENDED_CHANNEL_PLAY_URL;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLivePlaylistByDate(int channelId, String date,
			Rein rein) {
		// date is inserted verbatim, so the caller must already supply the format the schedule
		// endpoint expects.
		String url = LIVE_PLAYLIST +"?channelId=" + channelId
				+ "&scheduleDate=" + date;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLivePreviewDetail(int noticeId, Rein rein) {
		String url = LIVE_PREVIEW_DETAIL +"?id=" + noticeId;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLiveChannelDetail(int channelId, Rein rein) {
		// clientType is always "android" from CLIENT_TYPE.
		String url = LIVE_CHANNEL_DETAIL +"?channelId=" + channelId+"&clientType="+CLIENT_TYPE;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLiveReviewPlayURL(int programId, int videoId,
			Rein rein) {
		String url = LIVE_REVIEW_PLAY_URL+"?programId="+ programId + "&videoId=" + videoId+"&clientType="+CLIENT_TYPE;
		// Writes the full request URL, including both ids, to standard output before each request.
		System.out.println("MmsApi getLiveReviewPlayURL url = " + url);
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLiveChannelCategory(Rein rein) {
		String url = LIST_CHANNEL_CATEGORY;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLiveChannelListByCategoryId(int categoryId,
			int page, int perPage, Rein rein) {
		// The category key is spelled "categoryid" in lower case, unlike "channelId" elsewhere.
		String url = LIST_CHANNEL_BY_CATEGORY_ID+"?categoryid="
				+ categoryId + "&page=" + page + "&perPage=" + perPage;
		return HttpUtils.requestGet(url, rein);
	}

	public static String getLivePreviewList(int page,int perPage, Rein rein) {
		String url = LIST_CHANNEL_PREVIEW + "?page=" + page + "&perPage=" + perPage;
		return HttpUtils.requestGet(url, rein);
	}

	public static String doLiveChannelCount(Channel channel, Rein rein) {
		// channel must not be null, and only its id is read; channelType is fixed at 1 and
		// videoType at "MOBILE" for every report.
		String url =LIST_CHANNEL_COUNT+"?channelId=" + channel.getChannelId()
				+ "&channelType=" + 1 + "&videoType=MOBILE";
		return HttpUtils.requestGet(url, rein);
	}

	//推荐频道列表
	public static String listRecommend(int perPage,Rein rein) {
		// Built inline from MMS_URL rather than from a constant.
		String url = MMS_URL+"/portal/listRecommend.jspa?perPage=" + perPage;
		return HttpUtils.requestGet(url, rein);
	}

}
