/*
 * Works on the local tables through the application's shared helper, using the DAOs directly and
 * the static handlers for favourites, history, appointments and praise. Each test writes rows,
 * reads them back through the same classes, then removes them. The first test also checks that the
 * handlers keep working after the download DAO closes the shared helper.
 */
package com.torvevo.pandapartner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.format.DateFormat;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.bean.Video;
import com.torvevo.pandapartner.download.DownloadDao;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;
import com.torvevo.pandapartner.views.handlers.PraiseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's local tables, reached through the application's SQLiteOpenHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * Every test goes through the helper held by the application, the same one the handlers use.
	 */
	private static SQLiteOpenHelper helper() {
		return PandaPartnerApplication.getDatabaseHelper();
	}

	@Test
	public void helperCreatesAllTablesAndReopensAfterClose() {
		// Counts which of the ten named tables appear in sqlite_master, so a result of 10 means
		// each of them was created.
		Cursor c = helper().getDatabase().rawQuery(
				"select count(*) from sqlite_master where type='table' and name in (?,?,?,?,?,?,?,?,?,?)",
				new String[] { "download", "favoriteCategory", "favoriteProgram", "liveAppointment", "liveChannel",
						"mail", "playHistory", "subscription", "downloadinfo", "praise" });
		c.moveToNext();
		assertEquals(10, c.getInt(0));
		c.close();

		// the download service closes the shared helper; the handlers keep working afterwards
		new DownloadDao(RuntimeEnvironment.getApplication()).closeDB();
		// Writing and reading a praise after closeDB shows the helper reopens on demand.
		PraiseHandler.addPraise(7);
		assertTrue(PraiseHandler.isPraised(7));
	}

	@Test
	public void subscriptionsAreStoredUpdatedAndDeleted() {
		SubscriptionDao dao = new SubscriptionDao(helper());
		// The categories are inserted with times 300, 100 and 200, and queryAll returns them by
		// last-modify time as ids 2, 3, 1.
		dao.insertList(Arrays.asList(category(1, "新闻", 300), category(2, "电影", 100), category(3, "体育", 200)));

		List<Category> all = dao.queryAll();
		assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(all.get(0).getId(), all.get(1).getId(), all.get(2).getId()));
		assertTrue(all.get(0).isShow());

		Category renamed = category(3, "综艺", 0);
		// modify and deleteById each return the number of rows changed, here 1.
		assertEquals(1, dao.modify(renamed));
		assertEquals(1, dao.deleteById(2));
		all = dao.queryAll();
		assertEquals(2, all.size());
		assertEquals("综艺", all.get(0).getName());
		// deleteAll returns the two rows that were left.
		assertEquals(2, dao.deleteAll());
	}

	private static Category category(int id, String name, long time) {
		Category c = new Category();
		c.setId(id);
		c.setName(name);
		c.setShow(true);
		c.setSubscribe(true);
		c.setLastModifyTime(time);
		return c;
	}

	@Test
	public void downloadRecordsFollowTheTask() {
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
		String url = "http://files.example/a.mp4";
		// isHasInfors returns true while no row holds the url, and false once one is saved.
		assertTrue(dao.isHasInfors(url));

		DownloadInfo info = new DownloadInfo();
		info.setName("第1集");
		info.setDownUrl(url);
		info.setFileUrl("/sdcard/a.mp4");
		info.setType(DownloadInfo.TAG_DOWNLOADING);
		info.setState(DownloadInfo.STATE_WAITING);
		info.setPid(42);
		// saveInfos returns the new row id as a long, and the later updates key on that id.
		int id = (int) dao.saveInfos(info);
		assertFalse(dao.isHasInfors(url));

		// The total size is read back as the end position (2048), and the progress as the start
		// position (512).
		dao.saveTotalSzie(id, 2048);
		dao.updataInfos(id, 512, url);
		dao.updataState(id, DownloadInfo.STATE_PAUSE);
		List<DownloadInfo> loading = dao.getInfos(DownloadInfo.TAG_DOWNLOADING);
		assertEquals(1, loading.size());
		DownloadInfo read = loading.get(0);
		assertEquals("第1集", read.getName());
		assertEquals(512, read.getStartPos());
		assertEquals(2048, read.getEndPos());
		assertEquals(DownloadInfo.STATE_PAUSE, read.getState());
		assertEquals(42, read.getPid());

		// Changing the type moves the row from the downloading list to the downloaded list.
		dao.updataType(id, DownloadInfo.TAG_DOWNLOADED);
		assertTrue(dao.getInfos(DownloadInfo.TAG_DOWNLOADING).isEmpty());
		assertEquals(1, dao.getInfos(DownloadInfo.TAG_DOWNLOADED).size());
		// delete removes the row by url, after which isHasInfors is true again.
		dao.delete(url);
		assertTrue(dao.isHasInfors(url));
	}

	@Test
	public void favouritesOfChannelsContentsAndSections() {
		Channel channel = new Channel();
		channel.setChannelId(5);
		// The apostrophe checks that quoted text is stored and read back unchanged.
		channel.setChannelName("熊猫's 频道");
		channel.setImgUrl("http://i/5.jpg");
		FavoriteHandler.addLiveFavorite(channel);
		assertTrue(FavoriteHandler.isLiveFavorite(channel));
		assertEquals("熊猫's 频道", FavoriteHandler.getMyLiveChannel().get(0).getChannelName());
		FavoriteHandler.removeLiveFavorite(channel);
		assertFalse(FavoriteHandler.isLiveFavorite(channel));

		Content content = content(9, "片");
		content.setVideos(new ArrayList<Video>(Arrays.asList(new Video(), new Video())));
		FavoriteHandler.addVodFavorite(content);
		assertTrue(FavoriteHandler.isVodFavorite(content));
		// Two attached videos are read back as a video length of 2.
		assertEquals(2, FavoriteHandler.getMyVodFavorite().get(0).getVideoLength());
		FavoriteHandler.removeVodFavorite(content);
		assertFalse(FavoriteHandler.isVodFavorite(content));

		TVProgramCategory section = new TVProgramCategory();
		section.setId(3);
		section.setName("专题");
		section.setPlayTime("每周一 20:00");
		FavoriteHandler.addTVProgramFavorite(section);
		assertTrue(FavoriteHandler.isTVFavorite(section));
		assertEquals("每周一 20:00", FavoriteHandler.getMyTVProgramCategory().get(0).getPlayTime());
		FavoriteHandler.removeTVProgramFavorite(section);
		assertFalse(FavoriteHandler.isTVFavorite(section));
	}

	@Test
	public void historyKeepsOneRowPerContentNewestFirst() {
		Content a = content(1, "A");
		a.setCurrentTime(30);
		// Content 1 is added, then B, then content 1 again with a later time and episode, which
		// leaves one row for 1, placed first.
		HistoryHandler.addHistory(a);
		HistoryHandler.addHistory(content(2, "B"));
		a.setCurrentTime(90);
		a.setVideoIndex(2);
		HistoryHandler.addHistory(a);

		ArrayList<Content> history = HistoryHandler.getHistory();
		assertEquals(2, history.size());
		assertEquals(1, history.get(0).getId());
		assertEquals(1, HistoryHandler.getLatestHistory().getId());
		// The second write replaces the saved position: 90, not 30.
		assertEquals(90, HistoryHandler.getStartTime(1));
		// The start time looked up for episode index 2 is the 90 saved with it.
		assertEquals(90, HistoryHandler.getDramaStartTime(1, 2));
		assertEquals(2, HistoryHandler.getVideoIndex(1));

		// removeHistory takes the whole list read above, emptying the table.
		HistoryHandler.removeHistory(history);
		assertTrue(HistoryHandler.getHistory().isEmpty());
	}

	private static Content content(int id, String title) {
		Content c = new Content();
		c.setId(id);
		c.setTitle(title);
		c.setCreated("2024-01-01 10:00:00");
		return c;
	}

	@Test
	public void appointmentsListOnlyComingPrograms() {
		long day = 24L * 3600 * 1000;
		// The programme is dated tomorrow, in the yyyyMMdd number form the handler compares with
		// today.
		Program coming = program(long8(System.currentTimeMillis() + day));
		// addAppointment returns true when the row is written.
		assertTrue(AppointHandler.addAppointment(coming));
		assertTrue(AppointHandler.isAppointed(coming));
		// a program from yesterday never shows in the list
		AppointHandler.addAppointment(program(long8(System.currentTimeMillis() - day)));
		// Only tomorrow's programme is listed, even though two were added.
		List<Program> mine = AppointHandler.getMyAppointment();
		assertEquals(1, mine.size());
		assertEquals("晚间新闻", mine.get(0).getTitle());

		AppointHandler.removeAppointment(coming);
		assertFalse(AppointHandler.isAppointed(coming));
	}

	/** yyyyMMdd as a number, the form the schedule dates take */
	private static long long8(long millis) {
		// The eight-digit string from DateFormat is parsed as a long, so it compares with a stored
		// schedule date as a number.
		return Long.parseLong(DateFormat.format("yyyyMMdd", millis).toString());
	}

	private static Program program(long scheduleDate) {
		Program p = new Program();
		p.setChannelId(8);
		p.setChannelName("CH8");
		p.setTitle("晚间新闻");
		p.setScheduleDate(scheduleDate);
		// Start and end are milliseconds from midnight: 72000000 for 20:00 and 75600000 for 21:00.
		p.setStartTime(20 * 3600 * 1000L);
		p.setEndTime(21 * 3600 * 1000L);
		return p;
	}

	@Test
	public void praiseIsRecordedAndRemoved() {
		// Praise is kept per content id, so praising 12 leaves 13 unpraised.
		PraiseHandler.addPraise(12);
		assertTrue(PraiseHandler.isPraised(12));
		assertFalse(PraiseHandler.isPraised(13));
		PraiseHandler.removePraise(12);
		assertFalse(PraiseHandler.isPraised(12));
	}
}
