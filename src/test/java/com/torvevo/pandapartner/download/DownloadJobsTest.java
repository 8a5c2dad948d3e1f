package com.torvevo.pandapartner.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.setting.MyDownLoadeActivity;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.player.SimplePlayerActivity;
import com.torvevo.pandapartner.views.player.handler.MediaPlayerHandlerNormal;

import android.net.Uri;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 and 22: downloads from a programme's page into the app's storage, managed in 我的下载. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Opens a programme's page, presses download, and returns the toast that answers it.
	 */
	private static String download(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra(DetailPopActivity.DETAIL_ID, id).putExtra(DetailPopActivity.DETAIL_TYPE, 2);
		final DetailPopActivity detail = Robolectric.buildActivity(DetailPopActivity.class, intent).setup().get();
		// The button is pressed only once the pager has its adapter.
		AppHost.waitFor(() -> detail.getViewPager().getAdapter() != null);
		detail.getPlayer().findViewById(R.id.page_player_download_button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void downloadsRunPauseResumeOrCancelThenPlayAndDelete() throws Exception {
		ReplacementServer server = AppHost.server();
		AppHost.bindServices();
		// A device with a mounted card and room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The card is given 1,000,000 blocks, of which 500,000 are free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		// MainActivity binds the download service the rest of the test uses.
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.waitFor(() -> MainActivity.mDownloadService != null);
		// On this application's database, which the end reopens after a service closes it
		final DownloadDao dao = DownloadDao.getInstance(RuntimeEnvironment.getApplication()).openDatabase();

		// Media is sent slowly, so a download can be caught while it runs or waits
		server.set("media_speed", 0, "bytes_per_second", "100");
		long waiting;
		try {
			assertEquals("已添加到下载任务", download(1002));
			assertEquals("已添加到下载任务", download(1001));
			assertEquals("已添加到下载任务", download(1004));
			assertEquals("已添加到下载任务", download(1003));
			// Asking again for the same programme is refused.
			assertEquals("下载已存在", download(1001));
			// The fourth row's task id is kept, to check later that it never posted a
			// notification.
			waiting = dao.getInfos(10000).get(3).getTaskId();

			// The downloading tab lists the four and starts them again, one at a time
			Activity loadingTab = Robolectric.buildActivity(MyDownLoadeActivity.class).setup().get();
			final ListView loading = (ListView) loadingTab.findViewById(R.id.fragment_download_listview);
			AppHost.waitFor(() -> loading.getChildCount() == 4 && dao.getInfos(10000).get(0).getState() == 300);
			// Cancel the last, still waiting, and the first, running, from their dialogs
			for (int row : new int[] { 3, 0 }) {
				loading.getChildAt(row).findViewById(R.id.load_item_btn_operating).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_control_canle).performClick();
			}
			// A tap pauses 山河故道 while it runs; the next one then runs, and 山河故道 stays short
			AppHost.waitFor(() -> ((DownloadInfo) loading.getItemAtPosition(0)).getState() == 300);
			loading.performItemClick(loading.getChildAt(0), 0, 0);
			AppHost.waitFor(() -> ((DownloadInfo) loading.getItemAtPosition(1)).getState() == 300);
			assertEquals(400, dao.getInfos(10000).get(0).getState());
			assertTrue(dao.getInfos(10000).get(0).getStartPos() < 1524);
			// Another tap resumes it
			loading.performItemClick(loading.getChildAt(0), 0, 0);
		} finally {
			server.set("media_speed", 0, "bytes_per_second", "0");
		}
		// Of the four, the two that were not cancelled finish.
		AppHost.waitFor(() -> dao.getInfos(20000).size() == 2);
		assertTrue(dao.getInfos(10000).isEmpty());
		// the cancelled waiting download never ran again
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted under the task id.
		assertNull(shadowOf(notifications).getNotification((int) waiting));
		File file = new File(dao.getInfos(20000).get(0).getFileUrl());
		assertTrue(file.getPath(), file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved file must match the stub's media file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/stubserver/media/sd.mp4").toPath()), Files.readAllBytes(file.toPath()));

		// The finished tab plays the file, and deletes it
		Activity manager = Robolectric.buildActivity(MyDownLoadeActivity.class).setup().get();
		((ViewPager) manager.findViewById(R.id.activity_download_viewpager)).setCurrentItem(1);
		final ListView finished = ((PullToRefreshListView) manager.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list's header views come first, so data rows start at this index.
		final int first = finished.getHeaderViewsCount();
		// Waits until at least two rows are shown after the headers.
		AppHost.waitFor(() -> finished.getChildCount() > first + 1);
		assertTrue(AppHost.texts(finished), AppHost.texts(finished).contains("雪线之上"));
		// Tells the shadow media player that the file lasts 60000 ms, which shows as 00:01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
				new ShadowMediaPlayer.MediaInfo(60000, 100));
		finished.performItemClick(finished.getChildAt(first), first, 0);
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(file.getPath(), play.getStringExtra("playUrl"));
		// These are the threads running before playback. After the player is destroyed, no others
		// may remain.
		final Set<Thread> timers = AppHost.timers();
		ActivityController<SimplePlayerActivity> playing = Robolectric.buildActivity(SimplePlayerActivity.class, play).setup();
		SimplePlayerActivity player = playing.get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.simple_video_surfaceview);
		AppHost.surfaceCreated(surface);
		// and again, as when the app comes back to it
		AppHost.surfaceCreated(surface);
		for (int i = 0; i < 8; i++) AppHost.drive();
		// the file's length (one minute) shows once it has been opened
		assertTrue(AppHost.texts(player.getWindow().getDecorView()).contains("00:01:00"));
		assertEquals("山河故道", ((TextView) player.findViewById(R.id.video_player_title_text_view)).getText().toString());
		player.findViewById(R.id.simple_video_share_button).performClick();
		AppHost.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The media player is reached through the activity's private mpHandler field.
		Field handler = SimplePlayerActivity.class.getDeclaredField("mpHandler");
		handler.setAccessible(true);
		MediaPlayer media = ((MediaPlayerHandlerNormal) handler.get(player)).getMediaPlayer();
		// Back leaves the player, which lets go of its media player, its call listener and its timers.
		player.findViewById(R.id.video_player_back_button).performClick();
		// Runs the rest of the lifecycle, as the system would after back.
		playing.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
		AppHost.waitFor(() -> timers.containsAll(AppHost.timers()));
		finished.getChildAt(first).findViewById(R.id.loadcomplete_item_btn_operating).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_control_deleteone).performClick();
		assertEquals("成功删除山河故道", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dao.getInfos(20000).size());

		// A download service that is destroyed stops the download it runs and leaves it paused
		server.set("media_speed", 0, "bytes_per_second", "100");
		try {
			// A second service instance, separate from the one MainActivity bound.
			ServiceController<DownloadService> own = Robolectric.buildService(DownloadService.class).create();
			Content again = new Content();
			again.setTitle("雪线之上");
			// The query string makes a new address, so it is not refused as a download that
			// already exists.
			again.setDownloadURL(dao.getInfos(20000).get(0).getDownUrl() + "?again");
			own.get().loadNewsRadio(again, 0);
			AppHost.waitFor(() -> dao.getInfos(10000).get(0).getState() == 300);
			own.destroy();
		} finally {
			server.set("media_speed", 0, "bytes_per_second", "0");
		}
		// Destroying the service closed the database, so it is reopened before reading.
		dao.openDatabase();
		assertEquals(400, dao.getInfos(10000).get(0).getState());
		// An address whose last part has no extension is saved as .mp3, though its host has dots
		Content bare = new Content();
		bare.setTitle("无后缀");
		// The last part of this address has no extension.
		bare.setDownloadURL(server.baseUrl() + "/media/sd");
		MainActivity.mDownloadService.loadNewsRadio(bare, 0);
		assertTrue(dao.getInfos(10000).get(1).getFileUrl(), dao.getInfos(10000).get(1).getFileUrl().endsWith(".mp3"));
	}
}
