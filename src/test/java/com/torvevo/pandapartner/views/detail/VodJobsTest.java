/*
 * Robolectric tests for the video-on-demand detail page: a programme, a drama and a topic open,
 * play, seek and resume, and failed or missing streams and page teardown are checked. Every stream
 * URL is served by the stub server, and media registers it with ShadowMediaPlayer as 10 minutes
 * long before the player opens it. open builds the page with its surface ready, play presses the
 * centre button, and seekToHalf drags the progress bar and waits for the reopened URL.
 */
package com.torvevo.pandapartner.views.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Set;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 12 and 15: a programme, a drama and a topic open in the detail page and play. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

	/**
	 * The stub server's root URL, set anew for each test by setUp.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = AppHost.server().baseUrl();
		AppHost.bindServices();
	}

	/** A media URL of the server, given to Robolectric's MediaPlayer as 10 minutes long. */
	private DataSource media(String path) {
		DataSource source = DataSource.toDataSource(base + path);
		// MediaInfo gives a duration of 600000 ms (10 minutes) and a preparation delay of 0 ms;
		// the info must be registered before the player sets this data source.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
		return source;
	}

	/** Opens a detail page as the lists do, with its surface ready as the window shows it. */
	private static ActivityController<DetailPopActivity> open(int detailType, int detailId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra("detailType", detailType).putExtra("detailId", detailId);
		ActivityController<DetailPopActivity> controller = Robolectric.buildActivity(DetailPopActivity.class, intent).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.page_player_surfaceview);
		// The surface is raised by hand, as the window would on a device, so the player can start
		// once play is pressed.
		AppHost.surfaceCreated(surface);
		return controller;
	}

	private static PageVideoPlayer player(DetailPopActivity detail) {
		return (PageVideoPlayer) detail.findViewById(R.id.base_detail_player);
	}

	/** Presses the centre play button once the page has loaded its video, and waits until it plays. */
	private static void play(final PageVideoPlayer player) throws Exception {
		final View play = player.findViewById(R.id.page_player_center_play_button);
		// The play button shows only once the page has loaded its video, so clicking it earlier
		// would do nothing.
		AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		AppHost.waitFor(() -> player.mpHandler.isPlaying());
	}

	/** Drags the progress bar to its middle and waits until the player plays the reopened URL. */
	private static void seekToHalf(final PageVideoPlayer player, final DataSource reopened) throws Exception {
		SeekBar seek = (SeekBar) player.findViewById(R.id.page_player_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		// Calling the listener's start and stop tracking around setProgress reproduces a user's
		// drag, which is what makes the player act on the new position.
		drag.onStartTrackingTouch(seek);
		// With 10-minute media, half the bar is 300000 ms, and the player is expected to reopen
		// the stream at start=300 rather than seek within it.
		seek.setProgress(seek.getMax() / 2);
		drag.onStopTrackingTouch(seek);
		// Both conditions are needed: the data source changes before the reopened stream begins to
		// play.
		AppHost.waitFor(() -> reopened.equals(source(player)) && player.mpHandler.isPlaying());
	}

	private static DataSource source(PageVideoPlayer player) {
		return shadowOf(player.mpHandler.mediaPlayer).getDataSource();
	}

	@Test
	public void aProgrammePlaysAndItsControlsPauseSetTheVolumeSeekAndSwitchScreen() throws Exception {
		ActivityController<DetailPopActivity> controller = open(2, 1001);
		DetailPopActivity detail = controller.get();
		final PageVideoPlayer player = player(detail);
		// Registered before play so that the player's first URL prepares at once.
		DataSource start = media("/media/vod/100101/sd.mp4?start=0");
		play(player);
		assertEquals("山河故道", ((TextView) detail.findViewById(R.id.activity_title_text_view)).getText().toString());
		assertEquals(start, source(player));

		View playPause = player.findViewById(R.id.page_player_play_pause_button);
		playPause.performClick();
		assertFalse(player.mpHandler.isPlaying());
		// Pausing shows this toast, and a second click on the same button resumes play.
		assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
		playPause.performClick();
		assertTrue(player.mpHandler.isPlaying());

		SeekBar volume = (SeekBar) player.findViewById(R.id.page_player_vol_bar);
		volume.setProgress(volume.getMax() / 2);
		AudioManager audio = (AudioManager) detail.getSystemService(DetailPopActivity.AUDIO_SERVICE);
		// Half the bar sets the music stream to half its maximum, both halves rounding down by
		// integer division.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		seekToHalf(player, media("/media/vod/100101/sd.mp4?start=300"));

		player.findViewById(R.id.page_player_screen_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		// The shadow does not rotate on its own, so the test applies the landscape qualifier and
		// delivers the configuration change that a rotation would bring.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// In landscape, the date and tab pager is hidden so the player fills the screen.
		assertEquals(View.GONE, detail.findViewById(R.id.base_detail_viewpager).getVisibility());
		player.findViewById(R.id.video_player_back_button).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.base_detail_viewpager).getVisibility());
		// One tap on back reaches the page once.
		final int[] backs = { 0 };
		// Replacing the back listener lets the test count how often a back tap reaches the page.
		player.setOnPageVideoBackListener(() -> backs[0]++);
		player.findViewById(R.id.video_player_back_button).performClick();
		assertEquals(1, backs[0]);

		// A related programme opens its page, which is told the channel it was reached through.
		detail.getViewPager().setCurrentItem(2);
		// The related grid exists only once the third tab's fragment is built, so related may
		// return null until then.
		AppHost.waitFor(() -> related(detail) != null && related(detail).getCount() > 0);
		String title = ((Content) related(detail).getItemAtPosition(0)).getTitle();
		related(detail).performItemClick(null, 0, 0);
		// The started page is told it was reached through the related list, with the clicked
		// item's title at the end of the channel string.
		assertEquals("点播详情页/节目列表//" + title,
				shadowOf(detail).getNextStartedActivity().getStringExtra("videoWebChannel"));
	}

	private static GridView related(DetailPopActivity detail) {
		PullToRefreshGridView grid = (PullToRefreshGridView) detail.findViewById(R.id.fragment_detail_pulltorefreshgridview);
		// Returns null while the tab that holds the grid has not been inflated.
		return grid == null ? null : grid.getRefreshableView();
	}

	@Test
	public void aDramaPlaysThePickedEpisodeAndResumesItNextTime() throws Exception {
		// The timer threads that exist before the page opens, so those the page starts can be told
		// apart later.
		final Set<Thread> timers = AppHost.timers();
		DetailPopActivity detail = open(4, 2003).get();
		final PageVideoPlayer player = player(detail);
		AppHost.waitFor(() -> detail.findViewById(R.id.fragment_detail_drama_gridview) != null
				&& ((AdapterView<?>) detail.findViewById(R.id.fragment_detail_drama_gridview)).getCount() == 5);
		AdapterView<?> episodes = (AdapterView<?>) detail.findViewById(R.id.fragment_detail_drama_gridview);
		DataSource third = media("/media/vod/200303/sd.mp4?start=0");
		// Builds the view for index 2, the third episode, and clicks it, which starts that episode
		// without the centre play button.
		episodes.getAdapter().getView(2, null, episodes).performClick();
		AppHost.waitFor(() -> player.mpHandler.isPlaying());
		assertEquals(third, source(player));
		DataSource middle = media("/media/vod/200303/sd.mp4?start=300");
		seekToHalf(player, middle);
		detail.finish();
		// the page's timers, from the play and from the seek, stop with it
		AppHost.waitFor(() -> timers.containsAll(AppHost.timers()));

		PageVideoPlayer again = player(open(4, 2003).get());
		play(again);
		// Opening the same drama again plays the third episode from 300 seconds, the position
		// reached before leaving.
		assertEquals(middle, source(again));
	}

	@Test
	public void aTopicListsItsProgrammesAndPlaysTheLatest() throws Exception {
		ActivityController<DetailPopActivity> controller = open(5, 501);
		final DetailPopActivity detail = controller.get();
		// The topic's programme list has loaded once its second issue's title is shown.
		AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("周末大放送 第二期"));
		final PageVideoPlayer player = player(detail);
		DataSource latest = media("/media/vod/300301/sd.mp4?start=0");
		// The app is left and back while the stream connects; the player checks its state as a device's does.
		final View play = player.findViewById(R.id.page_player_center_play_button);
		AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		ShadowMediaPlayer shadow = shadowOf(player.mpHandler.mediaPlayer);
		// EMULATE makes the shadow treat calls made in the wrong state as a device's player would,
		// so a pause or resume during preparation is checked instead of ignored.
		shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Polls for up to a second (100 × 10 ms) until preparation has begun, then waits a further
		// 100 ms so the pause lands while the stream connects.
		for (int i = 0; i < 100 && shadow.getState() != ShadowMediaPlayer.State.PREPARING; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		controller.pause().resume();
		AppHost.waitFor(() -> player.mpHandler.isPlaying());
		// A topic plays its latest programme, the third issue, and shows its title.
		assertEquals("周末大放送 第三期", ((TextView) detail.findViewById(R.id.activity_title_text_view)).getText().toString());
		assertEquals(latest, source(player));
	}

	@Test
	public void aStreamThatFailsToConnectCanBePlayedAgain() throws Exception {
		final PageVideoPlayer player = player(open(2, 1001).get());
		final View play = player.findViewById(R.id.page_player_center_play_button);
		AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
		DataSource start = DataSource.toDataSource(base + "/media/vod/100101/sd.mp4?start=0");
		// A preparation delay of -1 keeps the shadow from finishing preparation, which holds the
		// player in PREPARING until the error is injected.
		ShadowMediaPlayer.addMediaInfo(start, new ShadowMediaPlayer.MediaInfo(600000, -1));
		play.performClick();
		final ShadowMediaPlayer shadow = shadowOf(player.mpHandler.mediaPlayer);
		AppHost.waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.PREPARING);
		// what a device's player reports when the server cannot be reached
		shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// After the error, the loading view is hidden and the play button returns, so the user can
		// try again.
		assertEquals(View.GONE, player.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());
		// The player must be back in IDLE before a new attempt can set its data source.
		AppHost.waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.IDLE);
		// Re-registers the same URL with a zero delay so the second attempt prepares and plays.
		media("/media/vod/100101/sd.mp4?start=0");
		play.performClick();
		AppHost.waitFor(() -> player.mpHandler.isPlaying());
		assertEquals(start, source(player));
	}

	@Test
	public void aClosedPageNoLongerListensForCalls() throws Exception {
		ActivityController<DetailPopActivity> controller = open(2, 1001);
		TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		controller.get().finish();
		controller.pause().stop().destroy();
		// getListenersForFlags is not public on the shadow, so it is reached by reflection to list
		// the listeners registered for call-state changes.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		// None may remain once the page has been paused, stopped and destroyed.
		assertFalse(((Iterable<?>) listeners.invoke(shadowOf(phone), PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext());
	}

	@Test
	public void aContentWithoutVideoSaysSo() throws Exception {
		open(2, 5003);
		// Content 5003 has no video, and the page reports this with a toast once its details load.
		AppHost.waitFor(() -> "无播放地址".equals(ShadowToast.getTextOfLatestToast()));
	}
}
