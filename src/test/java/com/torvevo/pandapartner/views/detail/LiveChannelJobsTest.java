/*
 * Robolectric tests for a live channel's detail page: playing it live, its seven date tabs and
 * their schedules, replaying a past programme, and making, listing, deleting and raising
 * appointments. openChannel builds the page and hands its player a surface. schedule then picks a
 * date tab and waits for that day's list to load. rows and row read that list, and awaitPlaying
 * waits for the player to reach a given URL. Every test runs with the time set to 10:30 in setUp,
 * and tearDown restores the default time zone held since the instance was built.
 */
package com.torvevo.pandapartner.views.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.LiveChannelPlaylistAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.service.AppointService;
import com.torvevo.pandapartner.views.appoint.AppointPopActivity;
import com.torvevo.pandapartner.views.detail.fragments.LiveChannelPlaylistFragment;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 13, 14, 16 and 17: a live channel's page, its schedule, replays and appointments. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelJobsTest {

	/**
	 * Captured when the test instance is built, before setUp runs, so tearDown can undo any change
	 * a test makes to the default zone and stop it carrying into the next test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The schedule assertions below depend on this time: at 10:30 today, 长街 (09:00-12:00) is
		// on air and 午间新闻 at 12:00 is still ahead.
		AppHost.liveAt(10, 30);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** A channel's page with its player's surface in place. */
	private static DetailPopActivity openChannel(int channelId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class);
		intent.putExtra("detailType", 1);
		intent.putExtra("detailId", channelId);
		// setup() takes the activity through create, start and resume, so the page has begun
		// loading the channel when this returns.
		DetailPopActivity pop = Robolectric.buildActivity(DetailPopActivity.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) pop.getPlayer().findViewById(R.id.page_player_surfaceview);
		// The surface is raised through AppHost because the window here does not create it; the
		// player needs it before play is pressed.
		AppHost.surfaceCreated(surface);
		return pop;
	}

	/** The loaded schedule list of the date tab daysAgo days back, after choosing that tab. */
	private static PullToRefreshListView schedule(final DetailPopActivity pop, int daysAgo) throws Exception {
		// The date pager gets its adapter only after the page has loaded, so selecting a tab any
		// earlier would have no effect.
		AppHost.waitFor(() -> pop.getViewPager().getAdapter() != null);
		// Tabs run oldest to newest over seven days, so daysAgo 0 selects item 6 (today) and
		// daysAgo 6 selects item 0.
		pop.getViewPager().setCurrentItem(6 - daysAgo);
		// LocalDate.toString gives the ISO form yyyy-MM-dd, which must equal the fragment's
		// "scheduleDate" argument for the match below to succeed.
		final String date = LocalDate.now().minusDays(daysAgo).toString();
		// A one-element array lets the lambda hand the found list back, since it cannot assign a
		// local variable.
		final PullToRefreshListView[] list = new PullToRefreshListView[1];
		AppHost.waitFor(() -> {
			for (Fragment f : pop.getSupportFragmentManager().getFragments()) {
				if (f instanceof LiveChannelPlaylistFragment && f.getView() != null
						&& date.equals(f.getArguments().getString("scheduleDate"))) {
					list[0] = (PullToRefreshListView) f.getView().findViewById(R.id.fragment_detail_pulltorefreshlistview);
					TextView empty = (TextView) f.getView().findViewById(R.id.fragment_detail_textview);
					// The fragment is ready once its list has rows or its empty-schedule text is
					// visible; a day with no programmes, such as channel 6's, only ever meets the
					// second condition.
					return rows(list[0]).getCount() > 0 || empty.getVisibility() == View.VISIBLE;
				}
			}
			// No fragment for that date has a view yet, for instance while the pager is still
			// attaching the tab, so the wait keeps polling.
			return false;
		});
		return list[0];
	}

	private static LiveChannelPlaylistAdapter rows(PullToRefreshListView list) {
		// The pull-to-refresh ListView wraps the adapter in a WrapperListAdapter, which is
		// unwrapped here to reach the schedule adapter itself.
		return (LiveChannelPlaylistAdapter) ((android.widget.WrapperListAdapter) list.getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	/** The row of the programme with the given title, as the list shows it. */
	private static View row(PullToRefreshListView list, String title) {
		LiveChannelPlaylistAdapter rows = rows(list);
		// Takes the first programme with the given title; getView with a null convertView builds a
		// fresh row from the adapter's current state instead of reusing an attached child.
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(((Program) rows.getItem(i)).getTitle())) {
				return rows.getView(i, null, list.getRefreshableView());
			}
		}
		// Fails the test when the day's schedule has no such title.
		throw new AssertionError("no row " + title);
	}

	private static void awaitPlaying(final PageVideoPlayer player, String url) throws Exception {
		final DataSource source = DataSource.toDataSource(url);
		// All three conditions must hold together: the player exists, it reports playing, and the
		// shadow's data source equals the expected URL, so an earlier stream still playing does
		// not satisfy the wait.
		AppHost.waitFor(() -> player.mpHandler.mediaPlayer != null && player.mpHandler.isPlaying()
				&& source.equals(shadowOf(player.mpHandler.mediaPlayer).getDataSource()));
	}

	@Test
	public void aChannelPlaysLiveShowsAWeekOfSchedulesAndReplaysAPastProgramme() throws Exception {
		DetailPopActivity pop = openChannel(1);
		final View play = pop.getPlayer().findViewById(R.id.page_player_center_play_button);
		AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		// The media server the app was pointed at
		String base = MmsApi.MMS_URL.replace("/mms4", "");
		// A live channel plays from the live path at start=0, and the seek bar stays hidden
		// because a live stream cannot be sought.
		awaitPlaying(pop.getPlayer(), base + "/media/live/1/sd.mp4?start=0");
		View seekBar = pop.getPlayer().findViewById(R.id.page_player_seekbar);
		assertEquals(View.GONE, seekBar.getVisibility());

		PagerAdapter dates = pop.getViewPager().getAdapter();
		assertEquals(7, dates.getCount());
		for (int i = 0; i < 7; i++) {
			// Page i is dated 6 - i days back, so the titles run from six days ago to today.
			assertEquals(TimeHandler.getFormatDateString(LocalDate.now().minusDays(6 - i).toString()), dates.getPageTitle(i));
		}
		// The page opens on the last tab, today.
		assertEquals(6, pop.getViewPager().getCurrentItem());
		// Each date tab shows its weekday and its date.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) pop.findViewById(R.id.base_detail_indicator)).getChildAt(0);
		final TextView tab = (TextView) tabs.getChildAt(6);
		AppHost.waitFor(() -> tab.getLayout() != null && tab.getHeight() > 0);
		// getLineBottom(1) is the bottom of the second text line, so this checks that the tab's
		// height less its padding holds both the weekday and the date lines.
		assertTrue(tab.getHeight() - tab.getCompoundPaddingTop() - tab.getCompoundPaddingBottom() >= tab.getLayout().getLineBottom(1));

		// At 10:30: 长街 (09:00-12:00) is on air, 午间新闻 (12:00) is still to come, 早间新闻 is over.
		PullToRefreshListView today = schedule(pop, 0);
		// Today's schedule holds eight programmes.
		assertEquals(8, rows(today).getCount());
		View onAir = row(today, "长街");
		assertEquals("09:00", ((TextView) onAir.findViewById(R.id.live_channel_playlist_startTime_textview)).getText());
		assertEquals(View.VISIBLE, onAir.findViewById(R.id.live_channel_playlist_live_button).getVisibility());
		// The programme on air offers the live button and no appointment button.
		assertEquals(View.GONE, onAir.findViewById(R.id.live_channel_playlist_appoint_button).getVisibility());
		View later = row(today, "午间新闻");
		assertEquals(View.VISIBLE, later.findViewById(R.id.live_channel_playlist_appoint_button).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.live_channel_playlist_review_button).getVisibility());
		// 晚间新闻 is also later today, so it offers no replay either.
		assertEquals(View.GONE, row(today, "晚间新闻").findViewById(R.id.live_channel_playlist_review_button).getVisibility());
		// Six days back, every programme is over and can be replayed.
		PullToRefreshListView oldest = schedule(pop, 6);
		assertEquals(8, rows(oldest).getCount());
		// Six days back, the last programme of the day is over, so it offers a replay.
		assertEquals(View.VISIBLE, row(oldest, "晚间新闻").findViewById(R.id.live_channel_playlist_review_button).getVisibility());

		// Selecting today again makes schedule wait for that tab's list once more before its rows
		// are read.
		today = schedule(pop, 0);
		View past = row(today, "早间新闻").findViewById(R.id.live_channel_playlist_review_button);
		assertEquals(View.VISIBLE, past.getVisibility());
		past.performClick();
		// The replay URL is built from the programme id held in the button's tag, and the seek bar
		// appears because a replay can be sought.
		awaitPlaying(pop.getPlayer(), base + "/media/replay/" + ((Program) past.getTag()).getProgramId() + "/sd.mp4?start=0");
		assertEquals(View.VISIBLE, seekBar.getVisibility());
	}

	@Test
	public void aChannelWithoutProgrammesSaysSo() throws Exception {
		DetailPopActivity pop = openChannel(6);
		PullToRefreshListView today = schedule(pop, 0);
		assertEquals(0, rows(today).getCount());
		// The empty-schedule text sits in the same parent as the list, not inside the list.
		TextView empty = (TextView) ((ViewGroup) today.getParent()).findViewById(R.id.fragment_detail_textview);
		assertEquals("暂无节目单", empty.getText().toString());
	}

	@Test
	public void aChannelPageThatTheSystemRecreatesShowsItsScheduleAgain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra("detailType", 1).putExtra("detailId", 1);
		ActivityController<DetailPopActivity> controller = Robolectric.buildActivity(DetailPopActivity.class, intent).setup();
		schedule(controller.get(), 0);
		// recreate destroys the activity and builds a new one, so controller.get() returns the new
		// instance, whose schedule must load again.
		controller.recreate();
		assertEquals(8, rows(schedule(controller.get(), 0)).getCount());
	}

	@Test
	public void appointmentsAreStoredListedDeletedAndRaisedWhenTheProgrammeStarts() throws Exception {
		// The main screen is set up first so the reminder service is bound when the appointments
		// are made and raised.
		Robolectric.buildActivity(MainActivity.class).setup();
		DetailPopActivity pop = openChannel(1);
		View appoint = row(schedule(pop, 0), "午间新闻").findViewById(R.id.live_channel_playlist_appoint_button);
		appoint.performClick();
		assertEquals("添加预约成功", ShadowToast.getTextOfLatestToast());
		// Yesterday's late programme is over.
		row(schedule(pop, 1), "晚间新闻").findViewById(R.id.live_channel_playlist_appoint_button).performClick();
		// Yesterday's 晚间新闻 is already over, so the appointment is refused with this toast.
		assertEquals("添加预约失败，该节目可能已过期。", ShadowToast.getTextOfLatestToast());

		// A notice of a later day, opened on its own screen.
		Program notice = null;
		for (Program p : JsonParser.parseLivePreviewList(MmsApi.getLivePreviewList(1, 20, null))) {
			// Keeps the first notice dated after today; the test needs the server to offer at
			// least one, since notice is used without a null check below.
			if (notice == null && p.getScheduleDate() > TimeHandler.getTodayTime()) {
				notice = p;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChannelPreviewActivity.class);
		intent.putExtra("detailId", notice.getProgramId());
		final LiveChannelPreviewActivity preview = Robolectric.buildActivity(LiveChannelPreviewActivity.class, intent).setup().get();
		final TextView name = (TextView) preview.findViewById(R.id.live_preview_programname_textview);
		// The preview screen fills in the programme name asynchronously, so its text is awaited
		// before it is compared.
		AppHost.waitFor(() -> name.getText().length() > 0);
		assertEquals(notice.getTitle(), name.getText().toString());
		preview.findViewById(R.id.activity_subscription_button).performClick();
		assertEquals("添加预约成功", ShadowToast.getTextOfLatestToast());

		AppointPopActivity appoints = Robolectric.buildActivity(AppointPopActivity.class).setup().get();
		String texts = AppHost.texts(appoints.getWindow().getDecorView());
		// The list shows the noon appointment with today's date string and its 12:00 start.
		assertTrue(texts, texts.contains("午间新闻") && texts.contains(TimeHandler.getScheduleDateString(TimeHandler.getTodayTime()) + " 12:00"));
		assertTrue(texts, texts.contains(notice.getTitle()));
		ListView list = (ListView) appoints.findViewById(R.id.appoint_listview);
		appoints.findViewById(R.id.activity_edit_view).performClick();
		// Only rows already laid out as children are searched, which is enough while the list fits
		// on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (notice.getTitle().equals(((TextView) item.findViewById(R.id.appoint_item_titleview)).getText().toString())) {
				item.findViewById(R.id.appoint_item_checkbox).performClick();
			}
		}
		TextView ok = (TextView) appoints.findViewById(R.id.appoint_ok_button);
		// The confirm button counts the ticked rows.
		assertEquals("删除(1)", ok.getText().toString());
		// Ticked before cancelling, it is still deleted from the next edit.
		appoints.findViewById(R.id.appoint_cancel_button).performClick();
		appoints.findViewById(R.id.activity_edit_view).performClick();
		// The tick survives the cancel, so confirming in the new edit deletes the notice and
		// leaves only 午间新闻.
		ok.performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, AppointHandler.getMyAppointment().size());

		// Noon comes; the reminder service, bound again by the main screen, raises the notification.
		assertEquals("《午间新闻》正在综合频道播出", AppHost.reminderAt(12, 0));
		assertEquals(0, AppointHandler.getMyAppointment().size());
	}

	/** Reminder timers still waiting, found by their threads' stacks. */
	private static int reminderTimers() {
		// Counts the threads whose stack is currently inside AppointService's TimerRunnable, each
		// of which is one reminder timer still waiting.
		return AppHost.threads(thread -> {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(AppointService.class.getName() + "$TimerRunnable")) {
					return true;
				}
			}
			return false;
		}).size();
	}

	@Test
	public void withdrawingTheOnlyAppointmentEndsItsTimer() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The count before the appointment serves as a baseline, because timers from the main
		// screen or from earlier work may already be running.
		final int before = reminderTimers();
		View appoint = row(schedule(openChannel(1), 0), "午间新闻").findViewById(R.id.live_channel_playlist_appoint_button);
		appoint.performClick();
		AppHost.waitFor(() -> reminderTimers() == before + 1);
		// A second click on the same button withdraws the appointment, and with no appointment
		// left its timer thread must end.
		appoint.performClick();
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor(() -> reminderTimers() == before);
		// made again, it is armed again
		appoint.performClick();
		AppHost.waitFor(() -> reminderTimers() == before + 1);
	}
}
