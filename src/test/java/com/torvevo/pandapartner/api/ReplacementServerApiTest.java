/*
 * Sends real HTTP calls through CisApi, MmsApi, MobileNetApi and HttpUtils to the in-process
 * replacement server, then reads the replies with JsonParser. Every test shares one server and its
 * data. Tests that change that data, such as registering users, adding comments or praising,
 * either use a name made unique with nanoTime or compare against a value read first, so they still
 * pass when run again. The last test points a call at a closed port to check how failures reach
 * the parsers.
 */
package com.torvevo.pandapartner.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.CommentContent;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.util.HttpUtils;

import org.junit.BeforeClass;
import com.torvevo.pandapartner.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.ReplacementServer;

/**
 * The app's API classes and parsers against the replacement server. The server is started before
 * CisApi and MmsApi are first touched, because they read their addresses when initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerApiTest {

	/**
	 * Runs once before any test in the class, so every call below finds the server already
	 * listening.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.server();
	}

	/**
	 * Builds a request Page holding only the page number and page size, which is all the paging
	 * calls take from it.
	 */
	private static Page page(int number, int perPage) {
		Page page = new Page();
		page.setCurrentPage(number);
		page.setPerPage(perPage);
		return page;
	}

	/**
	 * With 14 contents and 10 per page, page 2 holds 4 and the total is 2 pages. Page 3 is past
	 * the end and gives a null list, yet the reply still carries the page number that was asked
	 * for.
	 */
	@Test
	public void pagingEchoesThePageAndGivesAnEmptyListPastTheEnd() throws Exception {
		// category 101 and its sub-categories hold 14 contents
		String second = CisApi.contents_list(101, page(2, 10), null);
		assertEquals(4, JsonParser.content_list(second).size());
		assertEquals(2, JsonParser.parsePage(second).getCurrentPage());
		assertEquals(2, JsonParser.parsePage(second).getTotalPage());

		String third = CisApi.contents_list(101, page(3, 10), null);
		assertNull(JsonParser.content_list(third));
		assertEquals(3, JsonParser.parsePage(third).getCurrentPage());

		// live channel category 2 holds 3 channels
		String mmsSecond = MmsApi.getLiveChannelListByCategoryId(2, 2, 2, null);
		assertEquals(1, JsonParser.parseLiveChannelList(mmsSecond).size());
		assertEquals(2, JsonParser.parseMmsPage(mmsSecond).getCurrentPage());
		assertTrue(JsonParser.parseLiveChannelList(MmsApi.getLiveChannelListByCategoryId(2, 3, 2, null)).isEmpty());
	}

	@Test
	public void searchMatchesTheEncodedKeyWord() throws Exception {
		// SelectHotActivity encodes the word itself before CisApi encodes the parameter again
		List<Content> found = JsonParser.getJsonHotContent(
				CisApi.search_list(URLEncoder.encode("山河", "UTF-8"), page(1, 10), null));
		// Only one stored title contains the word, so exactly one match comes back.
		assertEquals(1, found.size());
		assertEquals("山河故道", found.get(0).getTitle());

		// A word with no match gives an empty list, not null.
		assertTrue(JsonParser.getJsonHotContent(
				CisApi.search_list(URLEncoder.encode("没有这个词", "UTF-8"), page(1, 10), null)).isEmpty());
	}

	@Test
	public void registerThenLoginThenChangePassword() throws Exception {
		// The nanoTime suffix makes the name new on every run, so the first register succeeds even
		// when the server already holds users from earlier runs.
		String name = "测试用户" + System.nanoTime();
		// Register and login both take the same value produced by baseChange, while the login
		// reply gives back the plain name.
		String encoded = CisApi.baseChange(name);
		assertEquals("000", JsonParser.getJSONMessage(CisApi.register(encoded, "pw1", "13800001111", null)).getCode());
		// Registering the same name a second time is refused with code "002".
		assertEquals("002", JsonParser.getJSONMessage(CisApi.register(encoded, "pw1", "13800001111", null)).getCode());

		// A wrong password gives code "001" inside the user's result object.
		assertEquals("001", JsonParser.login(CisApi.login(encoded, "wrong", null)).getResult().getCode());
		User user = JsonParser.login(CisApi.login(encoded, "pw1", null));
		assertEquals("000", user.getResult().getCode());
		assertEquals(name, user.getUsername());
		// The user id from login is the key for the password change that follows.
		int userId = user.getUserId();

		// The change is checked against the old password: a wrong one gives "001", and after a
		// successful change only the new password logs in.
		assertEquals("001", JsonParser.getJSONMessage(CisApi.change_password(userId, "wrong", "pw2", null)).getCode());
		assertEquals("000", JsonParser.getJSONMessage(CisApi.change_password(userId, "pw1", "pw2", null)).getCode());
		assertEquals("001", JsonParser.login(CisApi.login(encoded, "pw1", null)).getResult().getCode());
		assertEquals("000", JsonParser.login(CisApi.login(encoded, "pw2", null)).getResult().getCode());
	}

	@Test
	public void addedCommentIsListedFirst() throws Exception {
		// Logs in as the demo user the server already holds, to get a real user id for commenting.
		int uid = JsonParser.login(CisApi.login(CisApi.baseChange("demo"), "123456", null)).getUserId();
		String text = "评论" + System.nanoTime();
		// The total is read first, so the check for one more comment holds however many comments
		// earlier runs left.
		int before = JsonParser.parsePage(CisApi.getCommentList(1002, page(1, 10), null)).getTotal();

		assertTrue(JsonParser.getSuccess(CisApi.addComment(1002, uid, text, null)));
		String list = CisApi.getCommentList(1002, page(1, 10), null);
		ArrayList<CommentContent> comments = JsonParser.parseCommentList(list);
		// The new comment heads the first page, labelled with the commenting user's name.
		assertEquals(text, comments.get(0).getComment());
		assertEquals("demo", comments.get(0).getNick());
		assertEquals(before + 1, JsonParser.parsePage(list).getTotal());

		// An unknown user id such as 999999 is refused.
		assertFalse(JsonParser.getSuccess(CisApi.addComment(1002, 999999, text, null)));
	}

	@Test
	public void praiseAndUnPraiseChangeTheCount() throws Exception {
		// The current count is read first because earlier runs may have changed it.
		int praise = JsonParser.parseContentProgram(CisApi.getContentDetail(1003, null)).getPraise();

		String up = CisApi.Praise(1003, null);
		assertTrue(JsonParser.getSuccess(up));
		// parsePraise reads the new count from the praise reply itself, and the detail call then
		// shows the same number.
		assertEquals(praise + 1, JsonParser.parsePraise(up));
		assertEquals(praise + 1, JsonParser.parseContentProgram(CisApi.getContentDetail(1003, null)).getPraise());

		String down = CisApi.removePraise(1003, null);
		assertTrue(JsonParser.getSuccess(down));
		assertEquals(praise, JsonParser.parsePraise(down));
	}

	@Test
	public void channelScheduleForADateWithReplayOfEndedProgrammes() throws Exception {
		long day = 24L * 3600 * 1000;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Dates are worked out from the current time, since whether a programme has ended depends
		// on today.
		String yesterday = format.format(new Date(System.currentTimeMillis() - day));
		String tomorrow = format.format(new Date(System.currentTimeMillis() + day));

		ArrayList<Program> past = JsonParser.parseLiveChannelPlaylist(
				MmsApi.getLivePlaylistByDate(1, yesterday, null), yesterday, "综合频道");
		// Yesterday's schedule fills the whole day: 8 programmes, from 0 ms to 86400000 ms.
		assertEquals(8, past.size());
		assertEquals(0, past.get(0).getStartTime());
		assertEquals(24L * 3600 * 1000, past.get(7).getEndTime());
		Program ended = past.get(2);
		// Status 1 marks an ended programme, and its replay offers 2 streams.
		assertEquals(1, ended.getStatus());
		assertEquals(2, JsonParser.parseLiveReviewStreams(
				MmsApi.getLiveReviewPlayURL(ended.getProgramId(), ended.getVideoId(), null)).size());

		// Tomorrow's third slot has status 0 and a different programme id, and it has no replay
		// streams.
		Program coming = JsonParser.parseLiveChannelPlaylist(
				MmsApi.getLivePlaylistByDate(1, tomorrow, null), tomorrow, "综合频道").get(2);
		assertEquals(0, coming.getStatus());
		assertTrue(coming.getProgramId() != ended.getProgramId());
		assertTrue(JsonParser.parseLiveReviewStreams(
				MmsApi.getLiveReviewPlayURL(coming.getProgramId(), coming.getVideoId(), null)).isEmpty());
	}

	@Test
	public void serverDownGivesTheCallersEmptyResult() throws Exception {
		// The live address is saved so it can be put back for the tests that follow.
		String live = System.getProperty("pandapartner.subscription.url");
		assertEquals("OK", MobileNetApi.sendMobileNumber("13012345678", null));

		// Binding port 0 and closing the socket leaves a local port with no listener, so requests
		// to it fail to connect.
		ServerSocket socket = new ServerSocket(0);
		String down = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		// The property is read when the call is made, so setting it here redirects only the next
		// sendMobileNumber.
		System.setProperty("pandapartner.subscription.url", down + "/service/subscription");
		try {
			assertEquals("", MobileNetApi.sendMobileNumber("13012345678", null));
		} finally {
			System.setProperty("pandapartner.subscription.url", live);
		}

		// A failed request returns "" instead of throwing, and the parsers turn "" into an empty
		// channel list and page 1.
		String reply = HttpUtils.requestGet(down + "/mms4/portal/listChannelByCategoryId.jspa?categoryid=1", null);
		assertEquals("", reply);
		ArrayList<Channel> channels = JsonParser.parseLiveChannelList(reply);
		assertTrue(channels.isEmpty());
		assertEquals(1, JsonParser.parseMmsPage(reply).getCurrentPage());
	}
}
