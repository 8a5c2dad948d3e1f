/*
 * Tests the live tab's index page (recommended channel player, share, preview grid, appointments
 * and reminders) and one channel category's paged list with its favourite toggle. Before each test
 * the clock is set through AppHost.liveAt, MainActivity is built and the main pager is moved to
 * page 1. Afterwards the default time zone captured when the instance was made is put back.
 * livePage waits until the live tab's inner pager exists, selects the wanted page and returns the
 * first fragment of that type with a created view.
 */
package com.torvevo.pandapartner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.detail.LiveChannelPreviewActivity;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 8 and 9: the 直播 tab's recommended channel and previews, and a channel category's page. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabJobsTest {

	/**
	 * JUnit makes a fresh instance for each test, so this is read before setUp changes the clock,
	 * and tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	private MainTabFragment tabs;

	/** Moves the local clock to 10:30 today by the time zone, so the schedule reads the same at any hour. */
	@Before
	public void setUp() throws Exception {
		AppHost.liveAt(10, 30);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = (MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("maintab");
		tabs.mViewPager.setCurrentItem(1);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Skips fragments whose view is not yet created, so callers can search the returned fragment's
	 * view at once.
	 */
	private static <T> T find(Iterable<Fragment> fragments, Class<T> type) {
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (type.isInstance(f) && f.getView() != null) {
					return type.cast(f);
				}
			}
		}
		return null;
	}

	/** The page of the live tab of the given type, once the tab has built it. */
	private <T extends Fragment> T livePage(final int page, final Class<T> type) throws Exception {
		// The page is selected inside the wait, on every poll, because the inner pager may have no
		// adapter at first; the page fragment is found only after it is selected and built.
		AppHost.waitFor(() -> {
			LiveTabFragment live = find(tabs.getChildFragmentManager().getFragments(), LiveTabFragment.class);
			if (live == null || live.mViewPager.getAdapter() == null) {
				return false;
			}
			live.mViewPager.setCurrentItem(page);
			return find(live.getChildFragmentManager().getFragments(), type) != null;
		});
		// The fragment is looked up again after the wait, because the lambda can only return a
		// boolean.
		LiveTabFragment live = find(tabs.getChildFragmentManager().getFragments(), LiveTabFragment.class);
		return find(live.getChildFragmentManager().getFragments(), type);
	}


	/** The app's adapter behind a pull-to-refresh list or grid. */
	private static Adapter adapterOf(View root, int id) {
		Adapter adapter = ((PullToRefreshAdapterViewBase<?>) root.findViewById(id)).getRefreshableView().getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void theRecommendedChannelPlaysAndPreviewsPageOpenTheirChannelAndTakeAppointments() throws Exception {
		LiveIndexFragment fragment = livePage(0, LiveIndexFragment.class);
		View index = fragment.getView();
		final PageVideoPlayer player = (PageVideoPlayer) index.findViewById(R.id.live_index_player);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.page_player_surfaceview);
		AppHost.surfaceCreated(surface);
		final View play = player.findViewById(R.id.page_player_center_play_button);
		AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		AppHost.waitFor(() -> player.mpHandler.isPlaying());
		// The expected source is MMS_URL with its /mms4 path swapped for channel 1's live stream
		// path, wrapped by DataSource so it compares equal to what the shadow media player
		// recorded.
		assertEquals(DataSource.toDataSource(MmsApi.MMS_URL.replace("/mms4", "/media/live/1/sd.mp4?start=0")),
				shadowOf(player.mpHandler.mediaPlayer).getDataSource());
		// The preview grid lies below the shown player, and the player's share reaches the chooser.
		final View gridView = index.findViewById(R.id.live_index_pulltorefreshgridview);
		// A bottom above zero shows that layout has run, so it is awaited before the grid's top is
		// compared with it.
		AppHost.waitFor(() -> player.getBottom() > 0 && gridView.getTop() >= player.getBottom());
		player.findViewById(R.id.page_player_share_button).performClick();
		AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		final Adapter previews = adapterOf(index, R.id.live_index_pulltorefreshgridview);
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) index.findViewById(R.id.live_index_pulltorefreshgridview);
		// The preview grid pages in tens: 10 at first, 20 after one pull up.
		AppHost.waitFor(() -> previews.getCount() == 10);
		AppHost.pullUp(grid);
		AppHost.waitFor(() -> previews.getCount() == 20);

		Program first = (Program) previews.getItem(0);
		previews.getView(0, null, grid).findViewById(R.id.live_preview_list_item_titleview).performClick();
		Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(DetailPopActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("detailType", 0));
		// Tapping a preview's title opens the detail screen as detailType 1, for the programme's
		// channel rather than the programme itself.
		assertEquals(first.getChannelId(), open.getIntExtra("detailId", 0));

		// A programme later today: the appointment is kept with its start, the preview screen
		// shows it as appointed, and the reminder comes at its start.
		Program soon = (Program) previews.getItem(0);
		View soonRow = previews.getView(0, null, grid);
		assertEquals("足球联赛", soon.getTitle());
		assertEquals("17:00:00", ((TextView) soonRow.findViewById(R.id.live_preview_list_item_time)).getText().toString());
		soonRow.findViewById(R.id.live_preview_list_item_appoint_button).performClick();
		assertEquals("添加预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppointHandler.getMyAppointment().size());
		// The row's 17:00:00 is stored as the appointment's start in hours and minutes only:
		// 17:00.
		assertEquals("17:00", AppointHandler.getMyAppointment().get(0).getStringStartTime());
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), LiveChannelPreviewActivity.class)
				.putExtra("detailId", soon.getProgramId());
		final ImageButton appointed = (ImageButton) Robolectric.buildActivity(LiveChannelPreviewActivity.class, detail)
				.setup().get().findViewById(R.id.activity_subscription_button);
		// The preview screen, built fresh for the programme id, reads the stored appointment back
		// and shows the saved icon.
		AppHost.waitFor(() -> shadowOf(appointed.getDrawable()).getCreatedFromResId() == R.drawable.icon_preview_saved);

		// An appointment on a programme of a later day is stored, a second tap withdraws it and a
		// third makes it again.
		int later = 0;
		// Walks from the top past the rows whose schedule date equals today's, to reach the first
		// programme of a later day.
		while (((Program) previews.getItem(later)).getScheduleDate() == TimeHandler.getTodayTime()) {
			later++;
		}
		Program preview = (Program) previews.getItem(later);
		View appoint = previews.getView(later, null, grid)
				.findViewById(R.id.live_preview_list_item_appoint_button);
		appoint.performClick();
		assertEquals("添加预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppointHandler.isAppointed(preview));
		appoint.performClick();
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppointHandler.isAppointed(preview));
		// The third tap adds the later-day appointment back, so two appointments are held before
		// the reminder.
		appoint.performClick();

		// Only today's programme is raised; the later day's appointment stays.
		assertEquals("《足球联赛》正在体育频道播出", AppHost.reminderAt(17, 0));
		assertTrue(AppointHandler.isAppointed(preview));
		assertEquals(1, AppointHandler.getMyAppointment().size());
	}

	@Test
	public void aCategoryListsItsChannelsByPageAndTheHeartFavouritesOne() throws Exception {
		View list = livePage(1, LiveListFragment.class).getView();
		final Adapter channels = adapterOf(list, R.id.fragment_detail_pulltorefreshlistview);
		// Ten channels on the first page and eleven after one pull up, so the second page holds a
		// single channel.
		AppHost.waitFor(() -> channels.getCount() == 10);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) list.findViewById(R.id.fragment_detail_pulltorefreshlistview);
		AppHost.pullUp(pull);
		AppHost.waitFor(() -> channels.getCount() == 11);
		// Past the last page nothing more is added.
		AppHost.pullUp(pull);
		// When no page comes there is nothing to wait for, so the looper is driven ten times
		// before the count is read.
		for (int i = 0; i < 10; i++) {
			AppHost.drive();
		}
		assertEquals(11, channels.getCount());

		Channel channel = (Channel) channels.getItem(0);
		assertEquals("综合频道", channel.getChannelName());
		// The row view comes from getView with the pull view as parent; its heart adds the channel
		// to favourites on the first click and removes it on the second.
		View heart = channels.getView(0, null, pull).findViewById(R.id.live_list_item_addview);
		heart.performClick();
		assertEquals("直播频道收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(FavoriteHandler.isLiveFavorite(channel));
		heart.performClick();
		assertEquals("取消当前直播频道收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(FavoriteHandler.isLiveFavorite(channel));
	}
}
