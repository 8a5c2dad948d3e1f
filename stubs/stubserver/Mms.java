// Stand-in for the media server (MmsApi: /mms4/portal/*.jspa and
// /mms4/reportDataCollectMgr/sendLiveProgramData.jspa), part of the replacement server: live
// channel categories, channels, daily schedules, upcoming-programme notices and replay URLs.
package stubserver;

import static stubserver.Cis.num;
import static stubserver.Json.obj;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Mms {

	private final Store s;
	private String base;

	Mms(Store store) {
		s = store;
	}

	/** The reply body for /mms4/&lt;dir&gt;/&lt;name&gt;.jspa, or null for an unknown name. */
	String handle(String name, Map<String, String> p, String base) {
		this.base = base;
		if ("listChannelCategory".equals(name)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(s.rows("channel_category"));
			Store.sortBy(rows, "sort", true, false);
			List<Object> items = new ArrayList<Object>();
			for (Map<String, String> c : rows) {
				items.add(obj("id", num(c, "id"), "name", c.get("name")));
			}
			return Json.write(items);
		} else if ("listChannelByCategoryId".equals(name)) {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.rows("channel")) {
				if (("," + c.get("categories") + ",").contains("," + num(p, "categoryid") + ",")) {
					all.add(c);
				}
			}
			int[] paging = Cis.paging(p, "perPage");
			List<Object> items = new ArrayList<Object>();
			for (Map<String, String> c : Cis.slice(all, paging)) {
				items.add(obj("id", num(c, "id"), "name", c.get("name"), "description", c.get("description"),
						"imgUrl", url(c.get("image"))));
			}
			return Json.write(obj("channelList", items, "pageInfo", obj("page", paging[0], "total", all.size())));
		} else if ("getChannelInfo".equals(name)) {
			Map<String, String> c = s.find("channel", "id", num(p, "channelId"));
			if (c == null) {
				return "";
			}
			return Json.write(obj("id", num(c, "id"), "name", c.get("name"), "description", c.get("description"),
					"imgUrl", url(c.get("image")), "shareUrl", base + "/page/channel?id=" + c.get("id"),
					"bitstreamList", streams("/media/live/" + c.get("id") + "/")));
		} else if ("getOnedaySchedule".equals(name)) {
			return schedule(num(p, "channelId"), Cis.str(p, "scheduleDate"));
		} else if ("getProgramVideoPlayUrl".equals(name)) {
			Store.Programme pr = s.programme(num(p, "programId"));
			boolean recorded = pr != null && pr.ended() && num(p, "videoId") == pr.id;
			return Json.write(recorded ? streams("/media/replay/" + pr.id + "/") : new ArrayList<Object>());
		} else if ("getNoticeInfo".equals(name)) {
			Store.Programme pr = s.programme(num(p, "id"));
			if (pr == null) {
				return "";
			}
			return Json.write(obj("id", pr.id, "channelId", num(pr.channel, "id"), "channelName", pr.channel.get("name"),
					"description", pr.slot.get("description"), "title", pr.slot.get("name"), "imgUrl",
					url(pr.slot.get("image")), "startTime", pr.startEpoch()));
		} else if ("listNotice".equals(name)) {
			return notices(Cis.paging(p, "perPage"));
		} else if ("getRecommendChannelPlayUrl".equals(name)) {
			Map<String, String> c = s.find("channel", "default_live", "1");
			if (c == null) {
				return Json.write(obj("id", 0, "name", "", "imgUrl", "", "bitstreamList", new ArrayList<Object>()));
			}
			return Json.write(obj("id", num(c, "id"), "name", c.get("name"), "imgUrl", url(c.get("image")),
					"bitstreamList", streams("/media/live/" + c.get("id") + "/")));
		} else if ("sendLiveProgramData".equals(name)) {
			int id = num(p, "channelId");
			Integer views = s.liveViews.get(id);
			s.liveViews.put(id, views == null ? 1 : views + 1);
			return "{}";
		} else if ("listRecommend".equals(name)) {
			int perPage = num(p, "perPage");
			List<Object> items = new ArrayList<Object>();
			for (Map<String, String> c : s.where("channel", "recommended", "1")) {
				if (perPage <= 0 || items.size() < perPage) {
					items.add(obj("channelId", num(c, "id"), "title", c.get("name"), "imgUrl", url(c.get("image"))));
				}
			}
			return Json.write(items);
		}
		return null;
	}

	private String url(String v) {
		return v.startsWith("/") ? base + v : v;
	}

	private List<Object> streams(String path) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> profile : s.rows("live_profile")) {
			list.add(obj("playUrl", base + path + profile.get("file"), "bitstreamName", profile.get("name")));
		}
		return list;
	}

	/** Times are milliseconds since that day's midnight; status 1 = ended, with a recording. */
	private String schedule(int channelId, String date) {
		List<Object> items = new ArrayList<Object>();
		Map<String, String> c = s.find("channel", "id", channelId);
		LocalDate day = null;
		try {
			day = LocalDate.parse(date.trim());
		} catch (DateTimeParseException e) {
			// no programmes for an unreadable date
		}
		if (c != null && day != null) {
			for (Store.Programme pr : s.schedule(c, day)) {
				boolean ended = pr.ended();
				items.add(obj("programId", pr.id, "programName", pr.slot.get("name"), "startTime", pr.startOfDay(),
						"endTime", pr.endOfDay(), "status", ended ? 1 : 0, "videoId", ended ? pr.id : 0));
			}
		}
		return Json.write(obj("channelId", channelId, "programList", items));
	}

	/** Programmes marked as notices that start after now, within the coming week, soonest first. */
	private String notices(int[] paging) {
		List<Store.Programme> upcoming = new ArrayList<Store.Programme>();
		long now = System.currentTimeMillis();
		for (int d = 0; d < 7; d++) {
			for (Map<String, String> c : s.rows("channel")) {
				for (Store.Programme pr : s.schedule(c, LocalDate.now().plusDays(d))) {
					if ("1".equals(pr.slot.get("notice")) && pr.startEpoch() > now) {
						upcoming.add(pr);
					}
				}
			}
		}
		Collections.sort(upcoming, new Comparator<Store.Programme>() {
			public int compare(Store.Programme a, Store.Programme b) {
				return a.startEpoch() != b.startEpoch() ? Long.compare(a.startEpoch(), b.startEpoch())
						: Integer.compare(a.id, b.id);
			}
		});
		List<Object> items = new ArrayList<Object>();
		for (Store.Programme pr : Cis.slice(upcoming, paging)) {
			items.add(obj("id", pr.id, "channelId", num(pr.channel, "id"), "channelName", pr.channel.get("name"),
					"title", pr.slot.get("name"), "imgUrl", url(pr.slot.get("image")), "startTime", pr.startEpoch()));
		}
		return Json.write(obj("noticeList", items, "pageInfo", obj("page", paging[0], "total", upcoming.size())));
	}
}
