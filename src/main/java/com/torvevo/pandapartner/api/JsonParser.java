/*
 * Converts JSON response strings from the server into the app's bean objects (Content, Category,
 * Channel, Program, Stream, Video, Page, User, Result and others), with one static method per
 * response shape and no state kept between calls. Many parsers treat a blank string as "no data"
 * and return an empty list, an empty Page or null. They let JSONException reach the caller, while
 * the others catch exceptions, print them and return what was built up to the failure. Nested
 * content is walked depth first: a content's "ProgramVideoList" yields Videos, and each video's
 * "BitStreamList" yields Streams. login and getJSONMessageImager write into the shared
 * User.getInstance() object, and the live parsers hand date conversion and playlist sorting to
 * TimeHandler.
 */
package com.torvevo.pandapartner.api;

import android.text.TextUtils;
import android.util.SparseArray;

import com.torvevo.pandapartner.bean.ActivityContent;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.CommentContent;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.HotWord;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.bean.Result;
import com.torvevo.pandapartner.bean.Stream;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.bean.Video;
import com.torvevo.pandapartner.util.JSONArray;
import com.torvevo.pandapartner.util.JSONObject;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class JsonParser {

	/**
	 * Builds Content entries for channels from a top-level JSON array. A null or empty string, or
	 * an empty array, returns null rather than an empty list. The whole body sits inside a catch
	 * of Exception, so no JSONException reaches the caller despite the throws clause. A failure
	 * partway through the loop returns the entries parsed before it.
	 */
	public static List<Content> parseRecommendChannel(String jsonString)
			throws JSONException {
		List<Content> list = null;
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return list;
			}
			JSONArray ja = new JSONArray(jsonString);
			if (isEmptyJSONArray(ja)) {
				return list;
			}
			list = new ArrayList<Content>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				int channelId = obj.getInt("channelId");
				String tname = obj.getString("title");
				String imgUrl = obj.getString("imgUrl");
				Content item = new Content();
				item.setId(channelId);
				item.setTitle(tname);
				item.setImgUrl(imgUrl);
				// Of the Content parsers here, only this one sets the channel flag; the others
				// leave it at whatever Content holds by default.
				item.setChannel(true);
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Adds the recommend entries to recommendContentList and returns the
	 * new contents grouped by their item id.
	 */
	public static SparseArray<List<Content>> home_page_contents(String jsonString,List<Content> recommendContentList)
			throws JSONException {
		// jsonString must be non-null because trim() is called on it. A blank string gives an
		// empty map and leaves recommendContentList untouched.
		SparseArray<List<Content>> newContentMap = null;
		if ("".equals(jsonString.trim())) {
			newContentMap = new SparseArray<List<Content>>();
		} else {
			newContentMap = new SparseArray<List<Content>>();
			JSONObject contentObject = new JSONObject(jsonString);
			JSONArray recommend_lists = contentObject.getJSONArray("recommend_lists");
			if (!isEmptyJSONArray(recommend_lists)) {
				for (int i = 0; i < recommend_lists.length(); i++) {
					JSONObject obj = recommend_lists.getJSONObject(i);
					int id = obj.getInt("id");
					String tname = obj.getString("title");
					String imgUrl = obj.getString("image_url");
					int type = obj.getInt("type");
					String url = obj.getString("url");
					String commendtitle = obj.getString("commendtitle");
					int isProvince = 0;
					if (obj.has("isProvince")) {
						isProvince = obj.getInt("isProvince");
					}
					Content item = new Content();
					item.setId(id);
					item.setTitle(tname);
					item.setCommendtitle(commendtitle);
					item.setImgUrl(imgUrl);
					item.setType(type);
					item.setUrl(url);
					item.setIsProvince(isProvince);
					// Entries are appended to the caller's list without clearing it first, so
					// parsing the same response twice adds every recommend entry twice.
					recommendContentList.add(item);
				}
			}

			JSONArray parentJSONArray = contentObject
					.getJSONArray("new_contents_lists");
			// An empty "new_contents_lists" makes the method return null, even though the
			// recommend entries above have already been added to the caller's list. Callers must
			// handle both an empty map and null.
			if (isEmptyJSONArray(parentJSONArray)) {
				newContentMap = null;
			} else {
				for (int i = 0; i < parentJSONArray.length(); i++) {
					JSONArray childJSONArray = parentJSONArray
							.getJSONArray(i);
					List<Content> contents = new ArrayList<Content>();
					// Each inner array becomes one map entry keyed by the item_id of its last
					// object. For example, [{item_id:"3"},{item_id:"3"}] is stored under key 3. An
					// empty inner array keeps 0 and stores an empty list under key 0.
					int item_id = 0;
					for (int j = 0; j < childJSONArray.length(); j++) {
						JSONObject obj = childJSONArray.getJSONObject(j);
						int id = obj.getInt("id");
						// Here item_id arrives as a string and is converted with Integer.parseInt.
						// A non-numeric value throws NumberFormatException, which is unchecked and
						// not a JSONException.
						item_id = Integer
								.parseInt(obj.getString("item_id"));
						String tname = obj.getString("title");
						String imgUrl = obj.getString("image_url");
						int type = obj.getInt("type");
						int hits = obj.getInt("hits");
						int isProvince = 0;
						if (obj.has("isProvince")) {
							isProvince = obj.getInt("isProvince");
						}
						Content item = new Content();
						item.setId(id);
						item.setCategoryId(item_id);
						item.setTitle(tname);
						item.setImgUrl(imgUrl);
						item.setType(type);
						item.setHits(hits);
						item.setIsProvince(isProvince);
						contents.add(item);
					}
					// SparseArray.put replaces any earlier list under the same key. Two inner
					// arrays with the same item_id therefore leave only the later one in the map.
					newContentMap.put(item_id, contents);
				}
			}
		}
		return newContentMap;
	}
	
	/**
	 * A blank string gives an empty list, but an empty "category_list" array gives null, so
	 * callers see two different "no categories" results.
	 */
	public static List<Category> category_list(String jsonString)
			throws JSONException {
		List<Category> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Category>();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONArray baseList = jsonobject.getJSONArray("category_list");
			if (!isEmptyJSONArray(baseList)) {
				list = new ArrayList<Category>();
				for (int i = 0; i < baseList.length(); i++) {
					JSONObject obj = baseList.getJSONObject(i);
					int id = obj.getInt("id");
					String tname = obj.getString("title");
					int show = obj.getInt("type");
					int isProvince = obj.getInt("isProvince");
					Category item = new Category();
					item.setId(id);
					item.setName(tname);
					item.setShow(show);
					// Every category parsed here starts as not fixed and subscribed.
					item.setFixed(false);
					item.setSubscribe(true);
					// Adding the index gives each category a distinct timestamp that rises with
					// its position. If the clock reads T, the three entries get T, T+1 and T+2, so
					// ordering by this value reproduces the server order.
					item.setLastModifyTime(System.currentTimeMillis() + i);
					item.setIsProvince(isProvince);
					list.add(item);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns an empty list for a blank string and null for an empty "content_lists" array. Each
	 * content carries its videos, and each video carries its streams. A content whose
	 * "ProgramVideoList" is empty gets an empty video list, not null.
	 */
	public static List<Content> content_list(String jsonString)
			throws JSONException {
		List<Content> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Content>();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONArray baseList = jsonobject.getJSONArray("content_lists");
			if (!isEmptyJSONArray(baseList)) {
				list = new ArrayList<Content>();
				for (int i = 0; i < baseList.length(); i++) {
					JSONObject obj = baseList.getJSONObject(i);
					int id = obj.getInt("id");
					String tname = obj.getString("title");
					String imgUrl = obj.getString("image_url");
					int type = obj.getInt("type");
					int hits = obj.getInt("hits");
					int isProvince = obj.getInt("isProvince");
					JSONArray videoArray = obj.getJSONArray("ProgramVideoList");
					ArrayList<Video> videoList = new ArrayList<Video>();
					for (int j = 0; j < videoArray.length(); j++) {
						JSONObject videoObj = videoArray.getJSONObject(j);
						JSONArray streamArray = videoObj.getJSONArray("BitStreamList");
						ArrayList<Stream> streams = new ArrayList<Stream>();
						for (int k = 0; k < streamArray.length(); k++) {
							JSONObject streamObj = streamArray.getJSONObject(k);
							Stream stream = new Stream();
							stream.setPlayURL(streamObj.getString("PlayUrl"));
							stream.setStreamName(streamObj
									.getString("DisplayName"));
							streams.add(stream);
						}
						Video video = new Video();
						video.setSort(videoObj.getInt("VideoSort"));
						video.setVideoName(videoObj.getString("videoName"));
						video.setStreamList(streams);
						videoList.add(video);
					}
					Content item = new Content();
					item.setId(id);
					item.setTitle(tname);
					item.setImgUrl(imgUrl);
					item.setType(type);
					item.setHits(hits);
					item.setIsProvince(isProvince);
					item.setVideos(videoList);
					list.add(item);
				}
			}
		}
		return list;
	}
	
	/**
	 * A null array and one of length zero are both treated as empty.
	 */
	private static boolean isEmptyJSONArray(JSONArray jsonArray) {
		return jsonArray == null || jsonArray.length() == 0;
	}

	/**
	 * Expects a bare top-level array rather than an object. Only id and name are filled, with no
	 * subscription flag or timestamp, unlike category_list.
	 */
	public static List<Category> parseLiveChannelCategoryList(String jsonString)
			throws JSONException {
		List<Category> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Category>();
		} else {
			JSONArray baseArr = new JSONArray(jsonString);
			list = new ArrayList<Category>();
			for (int i = 0; i < baseArr.length(); i++) {
				JSONObject obj = baseArr.getJSONObject(i);
				Category item = new Category();
				item.setId(obj.getInt("id"));
				item.setName(obj.getString("name"));
				item.setFixed(false);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * No emptiness check is applied, so an empty "channelList" simply yields an empty list. A
	 * blank string also yields an empty list.
	 */
	public static ArrayList<Channel> parseLiveChannelList(String jsonString)
			throws JSONException {
		ArrayList<Channel> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Channel>();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONArray baseList = jsonobject.getJSONArray("channelList");
			list = new ArrayList<Channel>();
			for (int i = 0; i < baseList.length(); i++) {
				JSONObject obj = baseList.getJSONObject(i);
				Channel c = new Channel();
				c.setChannelId(obj.getInt("id"));
				c.setChannelName(obj.getString("name"));
				c.setDescription(obj.getString("description"));
				c.setImgUrl(obj.getString("imgUrl"));
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Returns null for a blank string. Live streams use the keys "playUrl" and "bitstreamName",
	 * not the "PlayUrl"/"DisplayName" keys of the on-demand video lists. The channel's id, name
	 * and image come from the top level of the same object that holds "bitstreamList".
	 */
	public static Channel parseLiveRecommendedStreamList(String jsonString)
			throws JSONException {
		Channel c = null;
		if ("".equals(jsonString.trim())) {
		} else {
			JSONObject baseData = new JSONObject(jsonString);

			JSONArray baseArr = baseData.getJSONArray("bitstreamList");
			ArrayList<Stream> list = new ArrayList<Stream>();
			for (int i = 0; i < baseArr.length(); i++) {
				JSONObject obj = baseArr.getJSONObject(i);
				Stream s = new Stream();
				s.setPlayURL(obj.getString("playUrl"));
				s.setStreamName(obj.getString("bitstreamName"));
				list.add(s);
			}
			c = new Channel();
			c.setStreams(list);
			c.setChannelId(baseData.getInt("id"));
			c.setChannelName(baseData.getString("name"));
			c.setImgUrl(baseData.getString("imgUrl"));
		}
		return c;
	}

	/**
	 * Reuses the stream-list parser and then parses the same string a second time to read the two
	 * extra fields. A null result from blank input is returned without the second parse.
	 */
	public static Channel parseLiveChannelDetail(String jsonString)
			throws JSONException {
		Channel c = parseLiveRecommendedStreamList(jsonString);
		if (c != null) {
			JSONObject baseData = new JSONObject(jsonString);
			c.setDescription(baseData.getString("description"));
			c.setShareURL(baseData.getString("shareUrl"));
		}
		return c;
	}

	/**
	 * Each notice becomes a Program with its schedule date and start time derived through
	 * TimeHandler. A blank string or an empty "noticeList" gives an empty list.
	 */
	public static ArrayList<Program> parseLivePreviewList(String jsonString)
			throws JSONException {
		ArrayList<Program> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Program>();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONArray baseList = jsonobject.getJSONArray("noticeList");
			list = new ArrayList<Program>();
			for (int i = 0; i < baseList.length(); i++) {
				JSONObject obj = baseList.getJSONObject(i);
				Program p = new Program();
				p.setProgramId(obj.getInt("id"));
				p.setChannelId(obj.getInt("channelId"));
				p.setChannelName(obj.getString("channelName"));
				p.setTitle(obj.getString("title"));
				p.setImageUrl(obj.getString("imgUrl"));
				p.setStartTime(obj.getLong("startTime"));
				// The schedule date is taken from getPlayTime() right after the start time is set.
				// It therefore depends on how Program derives play time from the start time. The
				// start time is then set again in ms since midnight, as the appointments keep it.
				p.setScheduleDate(TimeHandler.getScheduleDateLong(p
						.getPlayTime()));
				p.setStartTime(TimeHandler.getPreviewStartTimeToParse(obj.getLong("startTime")));
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * A blank string returns a default Page. Otherwise only the current page and total are read,
	 * and the page count is derived from them.
	 */
	public static Page parseMmsPage(String jsonString) throws JSONException {
		Page page = null;
		if ("".equals(jsonString.trim())) {
			page = new Page();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);
			JSONObject data = jsonobject.getJSONObject("pageInfo");

			page = new Page();
			page.setCurrentPage(data.getInt("page"));
			page.setTotal(data.getInt("total"));
			// round the page count up for a partly filled last page
			int totalPage = page.getTotal() / page.getPerPage();
			// The per-page size is not set here, so it is whatever Page holds by default and must
			// be nonzero for the division. With total 45 and 20 per page: 45 / 20 = 2, the
			// remainder 5 is above 0, so the page count becomes 3.
			if (page.getTotal() % page.getPerPage() > 0) {
				totalPage += 1;
			}
			page.setTotalPage(totalPage);
		}
		return page;
	}

	/**
	 * Builds the day's programs for one channel. The schedule date and channel name come from the
	 * arguments, not from the JSON, and the channel id comes once from the top level and is shared
	 * by every program.
	 */
	public static ArrayList<Program> parseLiveChannelPlaylist(
			String jsonString, String scheduleDate, String channelName)
			throws JSONException {
		ArrayList<Program> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<Program>();
		} else {
			list = new ArrayList<Program>();

			System.out.println("JsonParser parseLiveChannelPlaylist scheduleDate = "
					+ TimeHandler.getScheduleDateLong(scheduleDate));
			JSONObject baseData = new JSONObject(jsonString);
			JSONArray programs = baseData.getJSONArray("programList");
			for (int i = 0; i < programs.length(); i++) {
				JSONObject pd = programs.getJSONObject(i);
				Program lp = new Program();
				lp.setEndTime(pd.getLong("endTime"));
				lp.setProgramId(pd.getInt("programId"));
				lp.setTitle(pd.getString("programName"));
				// The same scheduleDate string is converted again for each program, so every
				// program in the list gets the same schedule date.
				lp.setScheduleDate(TimeHandler
						.getScheduleDateLong(scheduleDate));

				lp.setStartTime(pd.getLong("startTime"));
				lp.setChannelName(channelName);
				lp.setStatus(pd.getInt("status"));
				lp.setVideoId(pd.getInt("videoId"));
				lp.setChannelId(baseData.getInt("channelId"));
				list.add(lp);
			}
			// The returned list is whatever sortPlaylist gives back, which need not be the list
			// object built above.
			list = TimeHandler.sortPlaylist(list);
		}
		return list;
	}

	/**
	 * Returns null for a blank string. Start time and schedule date are handled as in
	 * parseLivePreviewList: the raw startTime feeds the schedule date, then is replaced by
	 * TimeHandler's converted value.
	 */
	public static Program parseLivePreviewDetail(String jsonString)
			throws JSONException {
		Program p = null;
		if ("".equals(jsonString.trim())) {
		} else {
			JSONObject baseData = new JSONObject(jsonString);

			p = new Program();
			p.setProgramId(baseData.getInt("id"));
			p.setChannelId(baseData.getInt("channelId"));
			p.setChannelName(baseData.getString("channelName"));
			p.setDescription(baseData.getString("description"));
			p.setTitle(baseData.getString("title"));
			p.setImageUrl(baseData.getString("imgUrl"));
			p.setStartTime(baseData.getLong("startTime"));
			p.setScheduleDate(TimeHandler.getScheduleDateLong(p
					.getPlayTime()));
			long initStartTime = TimeHandler.getPreviewStartTimeToParse(baseData
					.getLong("startTime"));
			p.setStartTime(initStartTime);
		}
		return p;
	}

	/**
	 * Expects a bare array of live streams with the lowercase "playUrl"/"bitstreamName" keys.
	 */
	public static ArrayList<Stream> parseLiveReviewStreams(String jsonString)
			throws JSONException {
		ArrayList<Stream> streams = null;
		if ("".equals(jsonString.trim())) {
			streams = new ArrayList<Stream>();
		} else {
			JSONArray arr = new JSONArray(jsonString);
			streams = new ArrayList<Stream>();
			for (int i = 0; i < arr.length(); i++) {
				Stream s = new Stream();
				s.setPlayURL(arr.getJSONObject(i).getString("playUrl"));
				s.setStreamName(arr.getJSONObject(i).getString("bitstreamName"));
				streams.add(s);
			}
		}
		return streams;
	}

	/**
	 * Parses the single object under "content" into a Content with all its videos and streams. It
	 * returns null for a blank string.
	 */
	public static Content parseContentProgram(String jsonString)
			throws JSONException {
		Content cp = null;
		if ("".equals(jsonString.trim())) {
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);
			JSONObject baseData = jsonobject.getJSONObject("content");
			cp = new Content();
			cp.setHits(baseData.getInt("hits"));
			cp.setId(baseData.getInt("id"));
			cp.setImgUrl(baseData.getString("image_url"));
			cp.setTitle(baseData.getString("title"));
			cp.setType(baseData.getInt("type"));
			cp.setSource(baseData.getString("source"));
			cp.setIntroduce(baseData.getString("introduce"));
			cp.setCreated(baseData.getString("created"));
			cp.setShareURL(baseData.getString("ref_url"));
			cp.setPraise(baseData.getInt("praise"));
			cp.setCommentNum(baseData.getInt("comment_num"));
			cp.setIsProvince(baseData.getInt("isProvince"));

			JSONArray videos = baseData.getJSONArray("ProgramVideoList");
			ArrayList<Video> list = new ArrayList<Video>();
			for (int j = 0; j < videos.length(); j++) {
				JSONObject vd = videos.getJSONObject(j);
				Video video = new Video();
				video.setDuration(vd.getString("Duration"));
				video.setSort(vd.getInt("VideoSort"));
				video.setVideoName(vd.getString("videoName"));
				video.setStreamList(new ArrayList<Stream>());
				JSONArray streams = vd.getJSONArray("BitStreamList");
				for (int i = 0; i < streams.length(); i++) {
					JSONObject sd = streams.getJSONObject(i);
					Stream stream = new Stream();
					stream.setPlayURL(sd.getString("PlayUrl"));
					stream.setStreamName(sd.getString("DisplayName"));
					stream.setDownloadURL(sd.getString("DownLoadUrl"));
					// TextUtils.isEmpty is true for null or "", so a stream with no download
					// address falls back to its play address.
					if(TextUtils.isEmpty(stream.getDownloadURL())){
						stream.setDownloadURL(stream.getPlayURL());
					}
					video.getStreamList().add(stream);
					// The content-level download URL is overwritten by the first stream of every
					// video, so with several videos the last video's first stream wins. This uses
					// that stream's "PlayUrl", not its "DownLoadUrl".
					if (i == 0) {
						cp.setDownloadURL(sd.getString("PlayUrl"));
					}
				}
				list.add(video);
			}
			cp.setVideos(list);

		}
		return cp;
	}

	/**
	 * Parses every entry of "content_lists" with its videos and streams. Unlike content_list, an
	 * empty array gives an empty list rather than null.
	 */
	public static ArrayList<Content> parseContentRelativeList(String jsonString)
			throws JSONException {
		ArrayList<Content> programlist = null;
		if ("".equals(jsonString.trim())) {
			programlist = new ArrayList<Content>();
		} else {
			JSONObject rsData = new JSONObject(jsonString);

			JSONArray baseList = rsData.getJSONArray("content_lists");
			programlist = new ArrayList<Content>();
			for (int p = 0; p < baseList.length(); p++) {
				JSONObject baseData = baseList.getJSONObject(p);
				Content cp = new Content();
				cp.setHits(baseData.getInt("hits"));
				cp.setId(baseData.getInt("id"));
				cp.setImgUrl(baseData.getString("image_url"));
				cp.setTitle(baseData.getString("title"));
				cp.setType(baseData.getInt("type"));
				cp.setShareURL(baseData.getString("ref_url"));
				cp.setPraise(baseData.getInt("praise"));
				cp.setCommentNum(baseData.getInt("comment_num"));
				cp.setIsProvince(baseData.getInt("isProvince"));

				JSONArray videos = baseData.getJSONArray("ProgramVideoList");
				ArrayList<Video> list = new ArrayList<Video>();
				for (int i = 0; i < videos.length(); i++) {
					JSONObject vd = videos.getJSONObject(i);
					Video video = new Video();
					video.setDuration(vd.getString("Duration"));
					video.setSort(vd.getInt("VideoSort"));
					video.setVideoName(vd.getString("videoName"));
					video.setStreamList(new ArrayList<Stream>());
					JSONArray streams = vd.getJSONArray("BitStreamList");
					for (int j = 0; j < streams.length(); j++) {
						JSONObject sd = streams.getJSONObject(j);
						Stream stream = new Stream();
						stream.setPlayURL(sd.getString("PlayUrl"));
						stream.setStreamName(sd.getString("DisplayName"));
						video.getStreamList().add(stream);
						if (j == 0) {
							cp.setDownloadURL(stream.getDownloadURL());
						}
					}
					list.add(video);
				}
				cp.setVideos(list);
				programlist.add(cp);
			}
		}
		return programlist;
	}

	/**
	 * Returns null for a blank string. Reads two sibling objects: "section_detail" fills the
	 * section itself, and "content" becomes its latest Content with videos and streams.
	 */
	public static TVProgramCategory parseSectionDetail(String jsonString)
			throws JSONException {
		TVProgramCategory tpc = null;
		if ("".equals(jsonString.trim())) {
		} else {
			JSONObject rsData = new JSONObject(jsonString);

			JSONObject section = rsData.getJSONObject("section_detail");
			tpc = new TVProgramCategory();
			tpc.setChannel(section.getString("channel"));
			tpc.setCompere(section.getString("compere"));
			tpc.setId(section.getInt("id"));
			tpc.setImageUrl(section.getString("image_url"));
			tpc.setIntroduce(section.getString("introduce"));
			tpc.setName(section.getString("title"));
			tpc.setPlayTime(section.getString("play_time"));

			JSONObject content = rsData.getJSONObject("content");
			Content latestContent = new Content();
			latestContent.setId(content.getInt("id"));
			latestContent.setTitle(content.getString("title"));
			latestContent.setImgUrl(content.getString("image_url"));
			latestContent.setShareURL(content.getString("ref_url"));
			latestContent.setPraise(content.getInt("praise"));
			latestContent.setCommentNum(content.getInt("comment_num"));

			JSONArray videoList = content.getJSONArray("ProgramVideoList");
			ArrayList<Video> videos = new ArrayList<Video>();
			for (int i = 0; i < videoList.length(); i++) {
				JSONObject vo = videoList.getJSONObject(i);
				Video video = new Video();
				video.setDuration(vo.getString("Duration"));
				video.setSort(vo.getInt("VideoSort"));
				// This endpoint's video name key is "VideoName" with a capital V, unlike the
				// "videoName" read by the other video parsers.
				video.setVideoName(vo.getString("VideoName"));

				JSONArray streamList = vo.getJSONArray("BitStreamList");
				ArrayList<Stream> streams = new ArrayList<Stream>();
				for (int j = 0; j < streamList.length(); j++) {
					JSONObject so = streamList.getJSONObject(j);
					Stream stream = new Stream();
					stream.setPlayURL(so.getString("PlayUrl"));
					stream.setStreamName(so.getString("DisplayName"));
					streams.add(stream);
				}
				video.setStreamList(streams);
				videos.add(video);
			}
			latestContent.setVideos(videos);
			tpc.setLatestContent(latestContent);
		}
		return tpc;
	}

	/**
	 * Section list entries use the key "image" for the picture, not "image_url" as in section
	 * detail.
	 */
	public static ArrayList<TVProgramCategory> parseSectionList(
			String jsonString) throws JSONException {
		ArrayList<TVProgramCategory> list = null;
		if ("".equals(jsonString.trim())) {
			list = new ArrayList<TVProgramCategory>();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);

			JSONArray baseList = jsonobject.getJSONArray("section_list");
			list = new ArrayList<TVProgramCategory>();
			for (int i = 0; i < baseList.length(); i++) {
				JSONObject obj = baseList.getJSONObject(i);
				TVProgramCategory c = new TVProgramCategory();
				c.setId(obj.getInt("id"));
				c.setImageUrl(obj.getString("image"));
				c.setName(obj.getString("title"));
				c.setChannel(obj.getString("channel"));
				c.setPlayTime(obj.getString("play_time"));
				c.toString();
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Like parseContentRelativeList, but it sets no type, isProvince or download URL on the
	 * contents.
	 */
	public static ArrayList<Content> parseSectionProgramList(String jsonString)
			throws JSONException {
		ArrayList<Content> programlist = null;
		if ("".equals(jsonString.trim())) {
			programlist = new ArrayList<Content>();
		} else {
			JSONObject rsData = new JSONObject(jsonString);

			JSONArray baseList = rsData.getJSONArray("content_lists");
			programlist = new ArrayList<Content>();
			for (int p = 0; p < baseList.length(); p++) {
				JSONObject baseData = baseList.getJSONObject(p);
				Content cp = new Content();
				cp.setId(baseData.getInt("id"));
				cp.setImgUrl(baseData.getString("image_url"));
				cp.setTitle(baseData.getString("title"));
				cp.setShareURL(baseData.getString("ref_url"));
				cp.setPraise(baseData.getInt("praise"));
				cp.setHits(baseData.getInt("hits"));
				cp.setCommentNum(baseData.getInt("comment_num"));

				JSONArray videos = baseData.getJSONArray("ProgramVideoList");
				ArrayList<Video> list = new ArrayList<Video>();
				for (int i = 0; i < videos.length(); i++) {
					JSONObject vd = videos.getJSONObject(i);
					Video video = new Video();
					video.setDuration(vd.getString("Duration"));
					video.setSort(vd.getInt("VideoSort"));
					video.setVideoName(vd.getString("videoName"));
					video.setStreamList(new ArrayList<Stream>());
					JSONArray streams = vd.getJSONArray("BitStreamList");
					for (int j = 0; j < streams.length(); j++) {
						JSONObject sd = streams.getJSONObject(j);
						Stream stream = new Stream();
						stream.setPlayURL(sd.getString("PlayUrl"));
						stream.setStreamName(sd.getString("DisplayName"));
						video.getStreamList().add(stream);
					}
					list.add(video);
				}
				cp.setVideos(list);
				programlist.add(cp);
			}
		}
		return programlist;
	}

	/**
	 * Takes the page count straight from "total_page", unlike parseMmsPage, which computes it from
	 * the total.
	 */
	public static Page parsePage(String jsonString) throws JSONException {
		JSONObject data = null;
		Page page = null;
		if ("".equals(jsonString.trim())) {
			page = new Page();
		} else {
			JSONObject jsonobject = new JSONObject(jsonString);
			data = jsonobject.getJSONObject("page");
			page = new Page();
			page.setCurrentPage(data.getInt("cur_page"));
			page.setTotalPage(data.getInt("total_page"));
			page.setTotal(data.getInt("total_contents"));
		}
		return page;
	}

	/**
	 * Never returns null. On a JSONException the entries parsed before the failure are returned,
	 * and if the outer object or array is bad the list stays empty.
	 */
	public static List<Content> getJsonRecommend(String json) {
		List<Content> recommendList = new ArrayList<Content>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("recommend_lists");
			for (int i = 0; i < jsonArray.length(); i++) {
				Content recommend = getJsonReNew(jsonArray, i);
				recommendList.add(recommend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendList;
	}

	public static List<Content> getJsonNewsContent(String json) {
		List<Content> newsContentList = new ArrayList<Content>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("new_contents_lists");
			for (int i = 0; i < jsonArray.length(); i++) {
				Content news = getJsonReNew(jsonArray, i);
				news.setHits(jsonArray.getJSONObject(i).getInt("hits"));
				newsContentList.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsContentList;
	}

	/**
	 * Reads "item_id" as an int here, whereas home_page_contents reads it as a string and converts
	 * it with parseInt. Requires "hits" as well as the basic fields.
	 */
	private static Content getJsonReNew(JSONArray jsonArray, int i)
			throws JSONException {
		JSONObject jsonRecommed = jsonArray.getJSONObject(i);
		Content recommend = new Content();
		recommend.setId(jsonRecommed.getInt("id"));
		recommend.setCategoryId(jsonRecommed.getInt("item_id"));
		recommend.setTitle(jsonRecommed.getString("title"));
		recommend.setImgUrl(jsonRecommed.getString("image_url"));
		recommend.setHits(jsonRecommed.getInt("hits"));
		recommend.setType(jsonRecommed.getInt("type"));
		return recommend;
	}

	/**
	 * Reads only id, title, image_url and type, without hits, category or creation time.
	 */
	private static Content getJsonCon(JSONArray jsonArray, int i)
			throws JSONException {
		JSONObject jsonRecommed = jsonArray.getJSONObject(i);
		Content recommend = new Content();
		recommend.setId(jsonRecommed.getInt("id"));
		recommend.setTitle(jsonRecommed.getString("title"));
		recommend.setImgUrl(jsonRecommed.getString("image_url"));
		recommend.setType(jsonRecommed.getInt("type"));
		return recommend;
	}

	/**
	 * Adds hits, creation time and isProvince to the basic fields.
	 */
	private static Content getJsonFristCon(JSONArray jsonArray, int i)
			throws JSONException {
		JSONObject jsonRecommed = jsonArray.getJSONObject(i);
		Content recommend = new Content();
		recommend.setId(jsonRecommed.getInt("id"));
		recommend.setTitle(jsonRecommed.getString("title"));
		recommend.setType(jsonRecommed.getInt("type"));
		recommend.setImgUrl(jsonRecommed.getString("image_url"));
		recommend.setHits(jsonRecommed.getInt("hits"));
		recommend.setCreated(jsonRecommed.getString("created"));
		recommend.setIsProvince(jsonRecommed.getInt("isProvince"));
		return recommend;
	}

	/**
	 * Each "content_lists" entry is turned into a Content by getJsonFristCon. A JSONException
	 * stops the loop and returns the entries built before it.
	 */
	public static List<Content> getJsonHotContent(String json) {
		JSONArray jsonArray = null;
		List<Content> hotContentList = new ArrayList<Content>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("content_lists");
			for (int i = 0; i < jsonArray.length(); i++) {
				Content recommend = getJsonFristCon(jsonArray, i);
				JSONArray jsonArrayPVL = jsonArray.getJSONObject(i)
						.getJSONArray("ProgramVideoList");
				List<Video> mListVideos = new ArrayList<Video>();
				Video video = null;
				for (int j = 0; j < jsonArrayPVL.length(); j++) {
					video = new Video();
					JSONObject jsonObjectVideo = jsonArrayPVL.getJSONObject(j);
				}
				hotContentList.add(recommend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotContentList;
	}

	/**
	 * Hot-word ids are read as strings, not ints.
	 */
	public static List<HotWord> getJsonHotWord(String json) {
		JSONArray jsonArray = null;
		List<HotWord> hotWordList = new ArrayList<HotWord>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("content_lists");
			for (int i = 0; i < jsonArray.length(); i++) {
				HotWord hotWord = new HotWord();
				JSONObject jsonHotWord = jsonArray.getJSONObject(i);
				hotWord.setId(jsonHotWord.getString("id"));
				hotWord.setWord(jsonHotWord.getString("word"));
				hotWordList.add(hotWord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotWordList;
	}

	/**
	 * Returns null for null or empty input, and also when parsing fails, because result is created
	 * only after both code and message have been read.
	 */
	public static Result getJSONMessage(String json) {
		Result result = null;
		if (TextUtils.isEmpty(json)) {
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				String message = jsonObject.getString("message");
				result = new Result();
				result.setCode(code);
				result.setMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Writes into the shared User instance. All three values are read before any setter runs, so a
	 * parse failure returns null without changing the instance.
	 */
	public static User getJSONMessageImager(String json) {
		User user = null;
		if (TextUtils.isEmpty(json)) {
		} else {
			user = User.getInstance();
			Result result = new Result();
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				String message = jsonObject.getString("message");
				String userPhoto = jsonObject.getString("user_photo");
				result.setCode(code);
				result.setMessage(message);
				user.setResult(result);
				user.setPhotoUrl(userPhoto);
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}

	/**
	 * Always returns the shared User instance, even on failure. Fields are set one at a time, so a
	 * failure at "user_photo" leaves the new id and name in place while the Result stays
	 * unchanged.
	 */
	public static User login(String json) {
		User user = User.getInstance();
		Result result = new Result();
		String code = null;
		String message = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			code = jsonObject.getString("code");
			message = jsonObject.getString("message");
			JSONObject jsonObjectUser = jsonObject.getJSONObject("user");
			user.setUserId(jsonObjectUser.getInt("user_id"));
			user.setUsername(jsonObjectUser.getString("user_name"));
			user.setPhotoUrl(jsonObjectUser.getString("user_photo"));
			result.setCode(code);
			result.setMessage(message);
			user.setResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;

	}

	/**
	 * Messages are reduced to id, title and creation time. A failure returns the messages parsed
	 * before it.
	 */
	public static List<Content> getJsonMessageList(String json) {
		JSONArray jsonArray = null;
		List<Content> listMessage = new ArrayList<Content>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("message_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				Content contentMessage = new Content();
				JSONObject jsonObjectMessage = jsonArray.getJSONObject(i);
				contentMessage.setId(jsonObjectMessage.getInt("id"));
				contentMessage.setTitle(jsonObjectMessage.getString("title"));
				contentMessage
						.setCreated(jsonObjectMessage.getString("created"));
				listMessage.add(contentMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMessage;
	}

	/**
	 * Always returns a Content, never null. On a failure its fields are filled only up to the key
	 * that failed.
	 */
	public static Content getJsonDetailMessage(String json) {
		JSONObject jsonObject = null;
		Content detailMessage = new Content();
		try {
			jsonObject = new JSONObject(json);
			jsonObject = jsonObject.getJSONObject("message_detail");
			detailMessage.setId(jsonObject.getInt("id"));
			detailMessage.setTitle(jsonObject.getString("title"));
			detailMessage.setContent(jsonObject.getString("content"));
			detailMessage.setCreated(jsonObject.getString("created"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailMessage;
	}

	/**
	 * Here any code of 0 or below counts as success. A positive code returns an empty list, which
	 * looks the same as a response with no comments.
	 */
	public static ArrayList<CommentContent> parseCommentList(String jsonString) {
		ArrayList<CommentContent> list = new ArrayList<CommentContent>();
		try {
			JSONObject baseObj = new JSONObject(jsonString);
			int code = baseObj.getInt("code");
			if (code <= 0) {
				JSONArray arr = baseObj.getJSONArray("comment_lists");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					CommentContent c = new CommentContent();
					c.setComment(obj.getString("comment"));
					c.setCreated(obj.getString("created"));
					c.setHead(obj.getString("head"));
					c.setId(obj.getInt("id"));
					c.setNick(obj.getString("nick"));
					list.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Only a code of exactly 0 counts as success. A code of -1 is rejected here, although
	 * parseCommentList and parseActivitier accept it.
	 */
	public static boolean getSuccess(String jsonString) {
		boolean success = false;
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject obj = new JSONObject(jsonString);
				int code = obj.getInt("code");
				if (code == 0)
					success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Uses the same code rule as parseCommentList. Start and end times are kept as the strings the
	 * server sends.
	 */
	public static ArrayList<ActivityContent> parseActivitier(String jsonString) {
		ArrayList<ActivityContent> list = new ArrayList<ActivityContent>();
		try {
			JSONObject baseObj = new JSONObject(jsonString);
			int code = baseObj.getInt("code");
			if (code <= 0) {
				JSONArray arr = baseObj.getJSONArray("content_lists");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ActivityContent c = new ActivityContent();
					c.setEndTime(obj.getString("end_time"));
					c.setId(obj.getInt("id"));
					c.setImgURL(obj.getString("image_url"));
					c.setStartTime(obj.getString("start_time"));
					c.setTitle(obj.getString("title"));
					c.setUrl(obj.getString("url"));
					list.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns 0 on any failure, which callers cannot tell apart from a real count of zero.
	 */
	public static int parsePraise(String jsonString) {
		int praise = 0;
		try {
			JSONObject jsObj = new JSONObject(jsonString);
			JSONObject number = jsObj.getJSONObject("number");
			praise = number.getInt("count_num");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return praise;
	}
	
	/**
	 * Every field is optional; a missing id or type is read as 0.
	 */
	public static ArrayList<Content> parseNoticeList(String jsonString) {
		ArrayList<Content> list = new ArrayList<Content>();
		try {
			JSONObject baseObj = new JSONObject(jsonString);
			// Even though each message's fields are optional, "code" and "message_list" are still
			// required. A missing code ends parsing with an empty list.
			int code = baseObj.getInt("code");
			if (code <= 0) {
				JSONArray arr = baseObj.getJSONArray("message_list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Content c = new Content();
					c.setId(obj.has("id")?obj.getInt("id"):0);
					c.setTitle(obj.has("title")?obj.getString("title"):null);
					// The creation time is converted for display by Utils.getHumanizationTime,
					// while parseNoticeDetail keeps the raw "created" string.
					c.setCreated(obj.has("created")?Utils.getHumanizationTime(obj.getString("created")):null);
					c.setIntroduce(obj.has("intro")?obj.getString("intro"):null);
					c.setType(obj.has("type")?obj.getInt("type"):0);
					c.setLinkURL(obj.has("url")?obj.getString("url"):null);
					list.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Always returns a Content. Absent keys leave null strings and 0 for the id and type, and the
	 * "playurl" value is stored as the path.
	 */
	public static Content parseNoticeDetail(String jsonString) {
		Content c = new Content();
		try {
			JSONObject baseObj = new JSONObject(jsonString);
			JSONObject jsonObject = baseObj.getJSONObject("message_detail");
			c.setTitle(jsonObject.has("title")?jsonObject.getString("title"):null);
			c.setIntroduce(jsonObject.has("intro")?jsonObject.getString("intro"):null);
			c.setContent(jsonObject.has("content")?jsonObject.getString("content"):null);
			c.setCreated(jsonObject.has("created")?jsonObject.getString("created"):null);
			c.setId(jsonObject.has("id")?jsonObject.getInt("id"):0);
			c.setType(jsonObject.has("type")?jsonObject.getInt("type"):0);
			c.setPath(jsonObject.has("playurl")?jsonObject.getString("playurl"):null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * The hit count is read from the key "his", and 0 is returned if it is missing or parsing
	 * fails.
	 */
	public static int parseHits(String jsonString) {
		int hits = 0;
		try {
			JSONObject jsObj = new JSONObject(jsonString);
			hits = jsObj.getInt("his");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hits;
	}
	
	/**
	 * Returns null for null or empty input or an empty "image" array. Each image becomes a Content
	 * holding only an image URL and a link URL. On an exception the images parsed so far are
	 * returned, or null if the list was never created.
	 */
	public static List<Content> get_MobileHomePage(String jsonString) {
		List<Content> imgList = null;
		if (TextUtils.isEmpty(jsonString)) {
			return imgList;
		}

		try {
			JSONObject baseObj = new JSONObject(jsonString);
			JSONObject jsHomePage = baseObj.getJSONObject("home_page");
			if(jsHomePage==null){
				return imgList;
			}
			JSONArray jaImgs = jsHomePage.getJSONArray("image");
			if (isEmptyJSONArray(jaImgs)) {
				return imgList;
			}
			imgList = new ArrayList<Content>();
			for (int i = 0; i < jaImgs.length(); i++) {
				JSONObject obj = jaImgs.getJSONObject(i);
				Content temp = new Content();
				temp.setImgUrl(obj.getString("img_url"));
				temp.setLinkURL(obj.getString("url"));
				imgList.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgList;
	}

}
