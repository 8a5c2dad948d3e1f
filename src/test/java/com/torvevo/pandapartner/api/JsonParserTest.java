/*
 * Feeds hand-built reply strings to JsonParser's static methods and checks the beans or
 * collections they return. Each test builds its JSON inline, with the item and program helpers
 * supplying repeated entries, then asserts on field values, ordering and the value returned for
 * empty or failed replies. The tests share no state, so they can run in any order.
 */
package com.torvevo.pandapartner.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Server replies, shaped as the CIS and MMS APIs send them, turned into the screens' beans. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	/**
	 * Two page sources are checked: a CIS reply carries its page counts ready-made, while an MMS
	 * reply has only a total from which the page count is derived.
	 */
	@Test
	public void cisPageIsTakenAsSentAndMmsPageCountIsRoundedUp() throws Exception {
		// Each of cur_page, total_page and total_contents is copied straight into the Page with no
		// arithmetic.
		Page cis = JsonParser.parsePage(
				"{\"code\":\"000\",\"page\":{\"cur_page\":2,\"total_page\":5,\"total_contents\":48}}");
		assertEquals(2, cis.getCurrentPage());
		assertEquals(5, cis.getTotalPage());
		assertEquals(48, cis.getTotal());

		// A total of 25 comes back as 3 pages, so a partly filled last page still counts as a
		// page.
		Page mms = JsonParser.parseMmsPage("{\"channelList\":[],\"pageInfo\":{\"page\":2,\"total\":25}}");
		assertEquals(2, mms.getCurrentPage());
		assertEquals(3, mms.getTotalPage());
		// A total of 20 gives exactly 2 pages, so an exact fit adds no empty extra page.
		assertEquals(2, JsonParser.parseMmsPage("{\"pageInfo\":{\"page\":1,\"total\":20}}").getTotalPage());
	}

	@Test
	public void homePageFillsBannerAndGroupsNewContentsByCategory() throws Exception {
		// One banner entry, then new_contents_lists as an array of arrays: items 11 and 12 carry
		// item_id 5, and item 21 carries item_id 7.
		String json = "{\"code\":\"000\",\"recommend_lists\":[{\"id\":1,\"title\":\"R\",\"image_url\":\"http://i/r.jpg\","
				+ "\"type\":0,\"url\":\"http://w/\",\"commendtitle\":\"推荐\"}],"
				+ "\"new_contents_lists\":[[" + item(11, 5) + "," + item(12, 5) + "],[" + item(21, 7) + "]]}";
		List<Content> banner = new ArrayList<Content>();
		// The banner list is filled through the argument, while the returned SparseArray groups
		// contents by the number in each entry's item_id.
		SparseArray<List<Content>> groups = JsonParser.home_page_contents(json, banner);

		assertEquals(1, banner.size());
		assertEquals("推荐", banner.get(0).getCommendtitle());
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(5).size());
		// Item 12 sits second under key 5, so order inside a group follows the reply.
		assertEquals(12, groups.get(5).get(1).getId());
		// The category id is taken from the quoted item_id string, so "5" becomes the int 5.
		assertEquals(5, groups.get(5).get(1).getCategoryId());
		assertEquals(21, groups.get(7).get(0).getId());

		// When both lists are empty the result is null rather than an empty SparseArray, and
		// callers must check for that.
		assertNull(JsonParser.home_page_contents("{\"recommend_lists\":[],\"new_contents_lists\":[]}",
				new ArrayList<Content>()));
	}

	/**
	 * item_id is written as a quoted string, as the tests expect the parser to turn text into the
	 * int used for grouping.
	 */
	private static String item(int id, int itemId) {
		return "{\"id\":" + id + ",\"item_id\":\"" + itemId + "\",\"title\":\"t" + id
				+ "\",\"image_url\":\"http://i/" + id + ".jpg\",\"type\":0,\"hits\":3}";
	}

	@Test
	public void categoryListKeepsServerOrderInTimestamps() throws Exception {
		// The first entry has type 1 and the second type 0, which is what separates shown from
		// hidden categories.
		List<Category> list = JsonParser.category_list("{\"code\":\"000\",\"category_list\":["
				+ "{\"id\":3,\"title\":\"电影\",\"type\":1,\"isProvince\":0},"
				+ "{\"id\":4,\"title\":\"体育\",\"type\":0,\"isProvince\":1}]}");

		assertEquals(2, list.size());
		assertEquals("电影", list.get(0).getName());
		// Type 1 becomes shown and type 0 becomes hidden.
		assertTrue(list.get(0).isShow());
		assertFalse(list.get(1).isShow());
		assertEquals(1, list.get(1).getIsProvince());
		assertTrue(list.get(0).isSubscribe());
		// Timestamps rise with list position, so sorting by last-modify time keeps the server's
		// order.
		assertTrue(list.get(0).getLastModifyTime() < list.get(1).getLastModifyTime());

		// An empty category_list gives null, but an empty reply gives an empty list, so callers
		// meet both cases.
		assertNull(JsonParser.category_list("{\"category_list\":[]}"));
		assertTrue(JsonParser.category_list("").isEmpty());
	}

	@Test
	public void livePlaylistIsSortedByStartTime() throws Exception {
		// The programmes arrive out of order, with start times of 2h, 0 and 1h after midnight.
		String json = "{\"channelId\":8,\"programList\":[" + program(2, 7200000) + "," + program(3, 0) + ","
				+ program(1, 3600000) + "]}";
		// The date string and channel name passed in are stamped on every Program, and the
		// channelId is taken from the top level of the reply.
		ArrayList<Program> list = JsonParser.parseLiveChannelPlaylist(json, "2024-03-05", "CH8");

		assertEquals(3, list.size());
		// After sorting by start time the order becomes 3 (0 ms), 1 (3600000 ms), 2 (7200000 ms).
		assertEquals(3, list.get(0).getProgramId());
		assertEquals(1, list.get(1).getProgramId());
		assertEquals(2, list.get(2).getProgramId());
		assertEquals(8, list.get(0).getChannelId());
		assertEquals("CH8", list.get(0).getChannelName());
		// The dashed date "2024-03-05" is stored as the number 20240305.
		assertEquals(20240305L, list.get(0).getScheduleDate());
	}

	/**
	 * Each programme lasts one hour, and its videoId is its id plus 20.
	 */
	private static String program(int id, long start) {
		return "{\"programId\":" + id + ",\"programName\":\"P" + id + "\",\"startTime\":" + start
				+ ",\"endTime\":" + (start + 3600000) + ",\"status\":0,\"videoId\":" + (id + 20) + "}";
	}

	@Test
	public void noticeListReadsItemsOnlyOnSuccessCode() {
		// The first notice has a created time and an empty url, while the second has neither
		// created nor intro.
		String items = "\"message_list\":[{\"id\":1,\"type\":0,\"title\":\"A\",\"created\":\"2020-01-02 03:04:05\","
				+ "\"intro\":\"i\",\"url\":\"\"},{\"id\":2,\"type\":2,\"title\":\"B\",\"url\":\"http://n/2\"}]}";
		ArrayList<Content> list = JsonParser.parseNoticeList("{\"code\":\"000\"," + items);

		assertEquals(2, list.size());
		assertEquals("A", list.get(0).getTitle());
		// an old date is shown as the day only
		assertEquals("2020-01-02", list.get(0).getCreated());
		assertEquals(2, list.get(1).getType());
		// The notice's url is read into the link URL.
		assertEquals("http://n/2", list.get(1).getLinkURL());

		// A reply whose code is not "000", and an empty reply, both give an empty list rather than
		// null.
		assertTrue(JsonParser.parseNoticeList("{\"code\":\"001\"," + items).isEmpty());
		assertTrue(JsonParser.parseNoticeList("").isEmpty());
		// a notice without id or type is kept, and so are those after it
		assertEquals(2, JsonParser.parseNoticeList("{\"code\":\"000\",\"message_list\":[{\"title\":\"A\"},{\"id\":2,\"title\":\"B\"}]}").size());
		// In a detail reply, playurl is read into the path.
		Content detail = JsonParser.parseNoticeDetail("{\"message_detail\":{\"title\":\"T\",\"playurl\":\"http://n/p\"}}");
		assertEquals("http://n/p", detail.getPath());
	}

	@Test
	public void successNeedsCodeZero() {
		// Only the code "000" counts as success, and a reply that is empty or not JSON gives false
		// without throwing.
		assertTrue(JsonParser.getSuccess("{\"code\":\"000\"}"));
		assertFalse(JsonParser.getSuccess("{\"code\":\"001\"}"));
		assertFalse(JsonParser.getSuccess(""));
		assertFalse(JsonParser.getSuccess("<html>error</html>"));
	}
}
