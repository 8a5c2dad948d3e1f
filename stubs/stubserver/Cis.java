// Stand-in for the content server (CisApi: /api/mobileservices.php?action=...), part of the
// replacement server: answers the 25 actions from the Store. "000" (a string) means success.
package stubserver;

import static stubserver.Json.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Cis {

	private final Store s;
	private String base;

	Cis(Store store) {
		s = store;
	}

	/** The JSON reply to one action; base is "http://host:port" as the client reached us. */
	String handle(String action, Map<String, String> p, Map<String, byte[]> files, String base) {
		this.base = base;
		Object reply;
		if ("category_list".equals(action)) {
			reply = categoryList(num(p, "type"), num(p, "id"));
		} else if ("home_page_contents".equals(action)) {
			reply = homePage(num(p, "recommend_num"), num(p, "new_content_num"), str(p, "id"));
		} else if ("hot_content_list".equals(action)) {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(s.rows("content"));
			Store.sortBy(all, "id", true, false);
			Store.sortBy(all, "hits", true, true);
			reply = contentPage(all, p);
		} else if ("contents_list".equals(action)) {
			int id = num(p, "id");
			List<Map<String, String>> list;
			if (s.find("section", "id", id) != null) {
				list = s.where("content", "section_id", id);
				Store.newestFirst(list);
			} else {
				list = s.contentsOfCategory(id);
			}
			reply = contentPage(list, p);
		} else if ("content_detail".equals(action)) {
			Map<String, String> c = s.find("content", "id", num(p, "id"));
			reply = c == null ? fail("001", "节目不存在") : obj("code", "000", "content", content(c));
		} else if ("related_content_list".equals(action)) {
			reply = related(num(p, "id"), p);
		} else if ("section_list".equals(action)) {
			reply = sectionList(num(p, "id"), p);
		} else if ("section_detail".equals(action)) {
			reply = sectionDetail(num(p, "id"));
		} else if ("search_list".equals(action)) {
			reply = search(str(p, "key_word"), p);
		} else if ("search_word_list".equals(action)) {
			reply = hotWords(num(p, "word_num"));
		} else if ("register".equals(action)) {
			reply = register(fromBase64(str(p, "user_name")), str(p, "password"), str(p, "phone_num"));
		} else if ("login".equals(action)) {
			reply = login(str(p, "user_name"), str(p, "password"));
		} else if ("change_password".equals(action)) {
			reply = changePassword(num(p, "user_id"), str(p, "old_password"), str(p, "new_password"));
		} else if ("upload_photo".equals(action)) {
			reply = uploadPhoto(num(p, "user_id"), str(p, "user_photo"), files.get("user_photo"));
		} else if ("message_list".equals(action)) {
			reply = messageList(p);
		} else if ("message_detail".equals(action)) {
			reply = messageDetail(num(p, "id"));
		} else if ("getVerifyset".equals(action)) {
			reply = obj("code", "000", "verifyset", obj("setvalue", num(s.rows("verify").get(0), "setvalue")));
		} else if ("validationVerify".equals(action)) {
			List<String> codes = Arrays.asList(s.rows("verify").get(0).get("codes").split(","));
			reply = codes.contains(str(p, "code").trim()) ? fail("000", "验证成功") : fail("001", "验证码错误");
		} else if ("get_MobileHomePage".equals(action)) {
			reply = splash();
		} else if ("statistics_hit".equals(action)) {
			Map<String, String> c = s.find("content", "id", num(p, "id"));
			reply = c == null ? fail("001", "节目不存在") : obj("code", "000", "his", add(c, "hits", 1));
		} else if ("get_commentlist".equals(action)) {
			reply = comments(num(p, "cid"), p);
		} else if ("add_comment".equals(action)) {
			reply = addComment(num(p, "cid"), num(p, "uid"), str(p, "comment"));
		} else if ("games_list".equals(action)) {
			reply = games(p);
		} else if ("statistics_praise".equals(action) || "un_praise".equals(action)) {
			Map<String, String> c = s.find("content", "id", num(p, "id"));
			reply = c == null ? fail("001", "节目不存在")
					: obj("code", "000", "number", obj("count_num", add(c, "praise", "un_praise".equals(action) ? -1 : 1)));
		} else {
			reply = fail("001", "unknown action: " + action);
		}
		return Json.write(reply);
	}

	// ---- request values

	static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	/** A number parameter; missing or not a number gives 0. */
	static int num(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(str(p, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** page and per_page (CIS) or perPage (MMS); missing or 0 gives 1 and 10. */
	static int[] paging(Map<String, String> p, String perPageName) {
		int page = num(p, "page");
		int per = num(p, perPageName);
		return new int[] { page < 1 ? 1 : page, per < 1 ? 10 : per };
	}

	static <T> List<T> slice(List<T> all, int[] paging) {
		int from = (paging[0] - 1) * paging[1];
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + paging[1])));
	}

	private static Map<String, Object> page(int total, int[] paging) {
		return obj("cur_page", paging[0], "total_page", (total + paging[1] - 1) / paging[1], "total_contents", total);
	}

	private static Map<String, Object> fail(String code, String message) {
		return obj("code", code, "message", message);
	}

	private String url(String v) {
		return v.startsWith("/") ? base + v : v;
	}

	private static int add(Map<String, String> row, String column, int delta) {
		int v = Math.max(0, num(row, column) + delta);
		row.put(column, String.valueOf(v));
		return v;
	}

	/** user_name is sent as Base64 of the UTF-8 name; a space stands for an unencoded "+". */
	private static String fromBase64(String v) {
		try {
			return new String(Base64.getDecoder().decode(v.replace(' ', '+')), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	// ---- shapes

	private Map<String, Object> content(Map<String, String> c) {
		int id = num(c, "id");
		List<Object> videos = new ArrayList<Object>();
		for (Map<String, String> v : s.videosOf(id)) {
			List<Object> streams = new ArrayList<Object>();
			for (Map<String, String> profile : s.rows("vod_profile")) {
				String u = base + "/media/vod/" + Store.videoId(v) + "/" + profile.get("file");
				streams.add(obj("PlayUrl", u, "DisplayName", profile.get("name"), "DownLoadUrl", u));
			}
			videos.add(obj("Duration", v.get("duration"), "VideoSort", num(v, "sort"), "videoName", v.get("name"),
					"VideoName", v.get("name"), "BitStreamList", streams));
		}
		return obj("id", id, "title", c.get("title"), "image_url", url(c.get("image")), "type", s.contentType(id),
				"hits", num(c, "hits"), "created", c.get("created"), "isProvince", 0,
				"ref_url", base + "/page/content?id=" + id, "praise", num(c, "praise"),
				"comment_num", s.commentCount(id), "source", c.get("source"), "introduce", c.get("introduce"),
				"ProgramVideoList", videos);
	}

	private Map<String, Object> contentPage(List<Map<String, String>> all, Map<String, String> p) {
		int[] paging = paging(p, "per_page");
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> c : slice(all, paging)) {
			items.add(content(c));
		}
		return obj("code", "000", "content_lists", items, "page", page(all.size(), paging));
	}

	// ---- actions

	private Map<String, Object> categoryList(int type, int id) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.rows("category")) {
			boolean top = num(c, "parent_id") == 0;
			if ((type == 0 && top && "content".equals(c.get("kind")))
					|| (type == 1 && top && "section".equals(c.get("kind")))
					|| (type == 2 && num(c, "parent_id") == id)) {
				rows.add(c);
			}
		}
		Store.sortBy(rows, "sort", true, false);
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> c : rows) {
			items.add(obj("id", num(c, "id"), "title", c.get("title"), "type", num(c, "show"), "isProvince", 0));
		}
		return obj("code", "000", "category_list", items);
	}

	private Map<String, Object> homePage(int recommendNum, int newNum, String ids) {
		List<Integer> categories = new ArrayList<Integer>();
		for (String id : ids.split(",")) {
			if (id.trim().matches("\\d+")) {
				categories.add(Integer.valueOf(id.trim()));
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(s.rows("recommend"));
		Store.sortBy(rows, "sort", true, false);
		List<Object> recommends = new ArrayList<Object>();
		for (Map<String, String> r : rows) {
			if (recommends.size() < recommendNum
					&& (categories.isEmpty() || categories.contains(num(r, "category_id")))) {
				int contentId = num(r, "content_id");
				recommends.add(obj("id", contentId > 0 ? contentId : num(r, "id"), "title", r.get("title"),
						"image_url", url(r.get("image")), "type", contentId > 0 ? s.contentType(contentId) : 0,
						"url", url(r.get("url")), "commendtitle", r.get("commendtitle"), "isProvince", 0));
			}
		}
		List<Object> groups = new ArrayList<Object>();
		for (Integer category : categories) {
			List<Object> group = new ArrayList<Object>();
			for (Map<String, String> c : s.contentsOfCategory(category)) {
				if (group.size() < newNum) {
					Map<String, Object> item = content(c);
					item.put("item_id", category);
					group.add(item);
				}
			}
			if (!group.isEmpty()) {
				groups.add(group);
			}
		}
		return obj("code", "000", "recommend_lists", recommends, "new_contents_lists", groups);
	}

	private Map<String, Object> related(int id, Map<String, String> p) {
		Map<String, String> c = s.find("content", "id", id);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (c != null) {
			Map<String, String> cat = s.find("category", "id", c.get("category_id"));
			int top = cat != null && num(cat, "parent_id") != 0 ? num(cat, "parent_id") : num(c, "category_id");
			for (Map<String, String> other : s.contentsOfCategory(top)) {
				if (num(other, "id") != id) {
					list.add(other);
				}
			}
		}
		return contentPage(list, p);
	}

	private Map<String, Object> sectionList(int id, Map<String, String> p) {
		List<Map<String, String>> all = id == 0 ? new ArrayList<Map<String, String>>(s.rows("section"))
				: s.where("section", "category_id", id);
		Store.sortBy(all, "id", true, false);
		int[] paging = paging(p, "per_page");
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> sec : slice(all, paging)) {
			items.add(obj("id", num(sec, "id"), "image", url(sec.get("image")), "image_url", url(sec.get("image")),
					"title", sec.get("title"), "channel", sec.get("channel"), "play_time", sec.get("play_time")));
		}
		return obj("code", "000", "section_list", items, "page", page(all.size(), paging));
	}

	private Map<String, Object> sectionDetail(int id) {
		Map<String, String> sec = s.find("section", "id", id);
		if (sec == null) {
			return fail("001", "专题不存在");
		}
		List<Map<String, String>> contents = s.where("content", "section_id", id);
		Store.newestFirst(contents);
		return obj("code", "000",
				"section_detail", obj("id", id, "title", sec.get("title"), "image_url", url(sec.get("image")),
						"introduce", sec.get("introduce"), "channel", sec.get("channel"), "compere",
						sec.get("compere"), "play_time", sec.get("play_time")),
				"content", contents.isEmpty() ? obj() : content(contents.get(0)));
	}

	private Map<String, Object> search(String keyWord, Map<String, String> p) {
		String word = keyWord;
		while (word.matches(".*%[0-9A-Fa-f]{2}.*")) {
			try {
				word = java.net.URLDecoder.decode(word, "UTF-8");
			} catch (Exception e) {
				break;
			}
		}
		word = word.trim().toLowerCase();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (!word.isEmpty()) {
			for (Map<String, String> c : s.rows("content")) {
				if (c.get("title").toLowerCase().contains(word) || c.get("introduce").toLowerCase().contains(word)) {
					found.add(c);
				}
			}
		}
		Store.newestFirst(found);
		return contentPage(found, p);
	}

	private Map<String, Object> hotWords(int wordNum) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(s.rows("hot_word"));
		Store.sortBy(rows, "sort", true, false);
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> w : rows) {
			if (wordNum <= 0 || items.size() < wordNum) {
				items.add(obj("id", num(w, "id"), "word", w.get("word")));
			}
		}
		return obj("code", "000", "content_lists", items);
	}

	private Map<String, Object> register(String name, String password, String phone) {
		if (name.trim().isEmpty() || password.isEmpty()) {
			return fail("001", "注册失败");
		}
		if (s.userByName(name) != null) {
			return fail("002", "用户名已存在");
		}
		Map<String, String> u = new java.util.LinkedHashMap<String, String>();
		u.put("user_id", String.valueOf(s.nextId("user", "user_id")));
		u.put("user_name", name);
		u.put("password", password);
		u.put("phone_num", phone);
		u.put("user_photo", "");
		s.rows("user").add(u);
		return fail("000", "注册成功");
	}

	/** The name comes Base64-encoded from the login screen, or plain from auto-login. */
	private Map<String, Object> login(String name, String password) {
		Map<String, String> u = s.userByName(fromBase64(name));
		if (u == null) {
			u = s.userByName(name);
		}
		if (u == null || !u.get("password").equals(password)) {
			return fail("001", "用户名或密码错误");
		}
		return obj("code", "000", "message", "登录成功", "user", obj("user_id", num(u, "user_id"), "user_name",
				u.get("user_name"), "user_photo", url(u.get("user_photo"))));
	}

	private Map<String, Object> changePassword(int userId, String oldPassword, String newPassword) {
		Map<String, String> u = s.find("user", "user_id", userId);
		if (u == null || !u.get("password").equals(oldPassword)) {
			return fail("001", "原密码错误");
		}
		u.put("password", newPassword);
		return fail("000", "密码修改成功");
	}

	private Map<String, Object> uploadPhoto(int userId, String fileName, byte[] data) {
		Map<String, String> u = s.find("user", "user_id", userId);
		if (u == null || data == null || data.length == 0) {
			return fail("001", "上传失败");
		}
		int dot = fileName.lastIndexOf('.');
		String ext = dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? fileName.substring(dot) : ".jpg";
		String name = "u" + userId + "_" + (s.uploads.size() + 1) + ext;
		s.uploads.put(name, data);
		u.put("user_photo", "/media/upload/" + name);
		return obj("code", "000", "message", "上传成功", "user_photo", url(u.get("user_photo")));
	}

	/** With user_id: that user's messages up to "created"; without: public notices, paged. */
	private Map<String, Object> messageList(Map<String, String> p) {
		boolean forUser = p.containsKey("user_id");
		String until = str(p, "created").trim();
		if (until.matches("\\d{4}-\\d{2}-\\d{2}")) {
			until += " 23:59:59";
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : s.rows("message")) {
			if (forUser ? m.get("user_id").equals(str(p, "user_id").trim())
					&& (!until.matches("\\d{4}-\\d{2}-\\d{2} .*") || m.get("created").compareTo(until) <= 0)
					: m.get("user_id").isEmpty()) {
				rows.add(m);
			}
		}
		Store.newestFirst(rows);
		List<Map<String, String>> shown = forUser ? rows : slice(rows, paging(p, "per_page"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> m : shown) {
			items.add(obj("id", num(m, "id"), "type", num(m, "type"), "title", m.get("title"), "created",
					m.get("created"), "intro", m.get("intro"), "url", url(m.get("url"))));
		}
		return obj("code", "000", "message_list", items);
	}

	private Map<String, Object> messageDetail(int id) {
		Map<String, String> m = s.find("message", "id", id);
		if (m == null) {
			return fail("001", "公告不存在");
		}
		return obj("code", "000", "message_detail", obj("id", id, "type", num(m, "type"), "title", m.get("title"),
				"intro", m.get("intro"), "content", m.get("content"), "created", m.get("created"), "url",
				url(m.get("url")), "playurl", url(m.get("playurl"))));
	}

	private Map<String, Object> splash() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(s.rows("splash"));
		Store.sortBy(rows, "sort", true, false);
		List<Object> images = new ArrayList<Object>();
		for (Map<String, String> r : rows) {
			images.add(obj("img_url", url(r.get("image")), "url", url(r.get("url"))));
		}
		return obj("code", "000", "home_page", obj("image", images));
	}

	private Map<String, Object> comments(int contentId, Map<String, String> p) {
		List<Map<String, String>> all = s.where("comment", "content_id", contentId);
		Store.newestFirst(all);
		int[] paging = paging(p, "per_page");
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> c : slice(all, paging)) {
			Map<String, String> u = s.find("user", "user_id", c.get("user_id"));
			items.add(obj("id", num(c, "id"), "comment", c.get("comment"), "created", c.get("created"),
					"head", u == null ? "" : url(u.get("user_photo")), "nick", u == null ? "" : u.get("user_name")));
		}
		return obj("code", "000", "comment_lists", items, "page", page(all.size(), paging));
	}

	private Map<String, Object> addComment(int contentId, int userId, String comment) {
		if (s.find("content", "id", contentId) == null || s.find("user", "user_id", userId) == null
				|| comment.trim().isEmpty()) {
			return fail("001", "添加评论失败");
		}
		Map<String, String> c = new java.util.LinkedHashMap<String, String>();
		c.put("id", String.valueOf(s.nextId("comment", "id")));
		c.put("content_id", String.valueOf(contentId));
		c.put("user_id", String.valueOf(userId));
		c.put("comment", comment);
		c.put("created", Store.now());
		s.rows("comment").add(c);
		return fail("000", "评论成功");
	}

	private Map<String, Object> games(Map<String, String> p) {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>(s.rows("game"));
		Store.sortBy(all, "id", true, false);
		int[] paging = paging(p, "per_page");
		List<Object> items = new ArrayList<Object>();
		for (Map<String, String> g : slice(all, paging)) {
			items.add(obj("id", num(g, "id"), "title", g.get("title"), "image_url", url(g.get("image")), "url",
					base + "/page/game?id=" + g.get("id"), "start_time", g.get("start_time"), "end_time",
					g.get("end_time")));
		}
		return obj("code", "000", "content_lists", items, "page", page(all.size(), paging));
	}
}
