// Stand-in for the content, media and subscription servers (part of the replacement server):
// the data they serve, loaded from seed.txt beside this class, plus what requests add or change
// (users, comments, counters, uploads). Callers hold the Store's lock while using it.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

	/** Table name to rows; a row maps column name to its text. */
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<String> subscriptions = new ArrayList<String>();
	final Map<Integer, Integer> liveViews = new HashMap<Integer, Integer>();

	Store(InputStream seed) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(seed, "UTF-8"));
		List<Map<String, String>> rows = null;
		String[] columns = null;
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				rows = new ArrayList<Map<String, String>>();
				tables.put(line.substring(1, line.indexOf(']')), rows);
				columns = null;
			} else if (columns == null) {
				columns = line.split("\\|", -1);
			} else {
				String[] cells = line.split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i].trim(), i < cells.length ? cells[i].trim() : "");
				}
				rows.add(row);
			}
		}
		in.close();
	}

	List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The first row of the table whose column holds the value, or null. */
	Map<String, String> find(String table, String column, Object value) {
		for (Map<String, String> row : rows(table)) {
			if (row.get(column).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	List<Map<String, String>> where(String table, String column, Object value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (row.get(column).equals(String.valueOf(value))) {
				list.add(row);
			}
		}
		return list;
	}

	int nextId(String table, String column) {
		int max = 0;
		for (Map<String, String> row : rows(table)) {
			max = Math.max(max, num(row, column));
		}
		return max + 1;
	}

	static int num(Map<String, String> row, String column) {
		String v = row.get(column);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	static void sortBy(List<Map<String, String>> rows, final String column, final boolean numeric,
			final boolean descending) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = numeric ? Integer.compare(num(a, column), num(b, column)) : a.get(column).compareTo(b.get(column));
				return descending ? -c : c;
			}
		});
	}

	// ---- contents

	/** The category and, for a top-level category, its children. */
	List<Map<String, String>> contentsOfCategory(int categoryId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : rows("content")) {
			Map<String, String> cat = find("category", "id", c.get("category_id"));
			if (num(c, "category_id") == categoryId || (cat != null && num(cat, "parent_id") == categoryId)) {
				list.add(c);
			}
		}
		newestFirst(list);
		return list;
	}

	/** Newest first by created, then by id. */
	static void newestFirst(List<Map<String, String>> rows) {
		sortBy(rows, "id", true, true);
		sortBy(rows, "created", false, true);
	}

	List<Map<String, String>> videosOf(int contentId) {
		List<Map<String, String>> videos = where("video", "content_id", contentId);
		sortBy(videos, "sort", true, false);
		return videos;
	}

	/** Video ids are derived from content id and episode number. */
	static int videoId(Map<String, String> video) {
		return num(video, "content_id") * 100 + num(video, "sort");
	}

	Map<String, String> videoById(int videoId) {
		for (Map<String, String> v : rows("video")) {
			if (videoId(v) == videoId) {
				return v;
			}
		}
		return null;
	}

	int commentCount(int contentId) {
		return where("comment", "content_id", contentId).size();
	}

	/** 1 (series) when the content has more than one video, else 0 (single). */
	int contentType(int contentId) {
		return videosOf(contentId).size() > 1 ? 1 : 0;
	}

	Map<String, String> userByName(String name) {
		return find("user", "user_name", name);
	}

	// ---- live schedule: each channel's [program] rows repeat daily; a programme id encodes
	// (day, channel, slot) so every date has its own programmes.

	static final class Programme {
		int id;
		LocalDate date;
		Map<String, String> channel;
		Map<String, String> slot;

		long startOfDay() {
			return clock(slot.get("start"));
		}

		long endOfDay() {
			return clock(slot.get("end"));
		}

		long startEpoch() {
			return epoch(date) + startOfDay();
		}

		boolean ended() {
			return epoch(date) + endOfDay() <= System.currentTimeMillis();
		}
	}

	static long clock(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 3600000L + Integer.parseInt(p[1]) * 60000L;
	}

	static long epoch(LocalDate date) {
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	List<Programme> schedule(Map<String, String> channel, LocalDate date) {
		List<Programme> list = new ArrayList<Programme>();
		List<Map<String, String>> slots = where("program", "channel_id", channel.get("id"));
		for (int i = 0; i < slots.size(); i++) {
			Programme p = new Programme();
			p.id = (int) ((date.toEpochDay() * 100 + num(channel, "id")) * 100 + i);
			p.date = date;
			p.channel = channel;
			p.slot = slots.get(i);
			list.add(p);
		}
		return list;
	}

	Programme programme(int id) {
		Map<String, String> channel = find("channel", "id", (id / 100) % 100);
		if (channel == null) {
			return null;
		}
		List<Programme> day = schedule(channel, LocalDate.ofEpochDay(id / 10000));
		int slot = id % 100;
		return slot < day.size() ? day.get(slot) : null;
	}

	static String now() {
		return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
	}
}
