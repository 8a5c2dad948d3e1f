/*
 * A Robolectric test of viewing history: programmes are played for a set number of seconds, the
 * history list shows them with their positions, deletes a row in edit mode and resumes a
 * programme, and the start screen offers to resume the latest programme left. watch plays a
 * programme by advancing the main looper's clock, and playedFrom opens a page, presses play and
 * reads the second playback started from. Both helpers build URLs from base, which the test must
 * set first.
 */
package com.torvevo.pandapartner.views.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: playing stores the position; the history list shows, deletes and resumes; the start prompt. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

	/**
	 * The stub server's root URL; it is static because the static helpers read it, and the test
	 * sets it before calling them.
	 */
	private static String base;

	/** Opens a detail page and gives its player a surface, as the window does on a device. */
	private static DetailPopActivity open(Intent intent) throws Exception {
		final DetailPopActivity detail = Robolectric.buildActivity(DetailPopActivity.class, intent).setup().get();
		// Waits for the page to load before giving it a surface, so the player is in place.
		AppHost.waitFor(() -> detail.getViewPager().getAdapter() != null);
		SurfaceView surface = (SurfaceView) detail.getPlayer().findViewById(R.id.page_player_surfaceview);
		AppHost.surfaceCreated(surface);
		return detail;
	}

	/** Plays a programme for the given seconds and leaves its page. */
	private static void watch(int id, int seconds) throws Exception {
		// Registers start offsets 0 to 9 for the programme, each 10 minutes long with a 200 ms
		// preparation delay, so whatever stored second under 10 the page resumes from still
		// prepares.
		for (int start = 0; start < 10; start++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media/vod/" + id + "01/sd.mp4?start=" + start),
					new ShadowMediaPlayer.MediaInfo(600000, 200));
		}
		final DetailPopActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra(DetailPopActivity.DETAIL_ID, id).putExtra(DetailPopActivity.DETAIL_TYPE, 2));
		detail.getPlayer().findViewById(R.id.page_player_center_play_button).performClick();
		AppHost.waitFor(() -> detail.getPlayer().mpHandler.isPlaying());
		// Advancing the main looper's clock by the given seconds moves the playback position
		// forward by that amount while the page stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		detail.finish();
	}

	/** Opens the page the intent names, plays it and leaves it; returns the second it played from. */
	private static int playedFrom(Intent intent) throws Exception {
		final DetailPopActivity detail = open(intent);
		detail.getPlayer().findViewById(R.id.page_player_center_play_button).performClick();
		AppHost.waitFor(() -> detail.getPlayer().mpHandler.isPlaying());
		// Converts the position from milliseconds to whole seconds, so 6000 ms gives 6.
		int second = detail.getPlayer().getCurrentPosition() / 1000;
		detail.finish();
		return second;
	}

	@Test
	public void playingStoresThePositionThatTheListAndThePromptResume() throws Exception {
		ReplacementServer server = AppHost.server();
		base = server.baseUrl();
		watch(1001, 6);
		// 1004 is watched after 1001, so it is the most recent entry.
		watch(1004, 8);

		HistoryPopActivity history = Robolectric.buildActivity(HistoryPopActivity.class).setup().get();
		String shown = AppHost.texts(history.getWindow().getDecorView());
		// The list shows the latest first, so 雪线之上 (1004) comes before 山河故道 (1001).
		assertTrue(shown, shown.indexOf("雪线之上") < shown.indexOf("山河故道"));
		// Each row shows the position its programme was left at, 8 and 6 seconds.
		assertTrue(shown, shown.contains("观看至：00:00:08") && shown.contains("观看至：00:00:06"));

		ListView list = (ListView) history.findViewById(R.id.history_listview);
		// Row 1 is 山河故道, and clicking it starts a page that resumes at 6 seconds.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(6, playedFrom(shadowOf(history).getNextStartedActivity()));

		history.findViewById(R.id.activity_edit_view).performClick();
		// Row 0, 雪线之上, is ticked before the cancel.
		list.getChildAt(0).findViewById(R.id.history_item_checkbox).performClick();
		// A row ticked before cancelling is still ticked, and deleted, in the next edit.
		history.findViewById(R.id.history_cancel_button).performClick();
		history.findViewById(R.id.activity_edit_view).performClick();
		history.findViewById(R.id.history_ok_button).performClick();
		// The result is read from a new instance of the history screen, so it reflects the stored
		// list.
		shown = AppHost.texts(Robolectric.buildActivity(HistoryPopActivity.class).setup().get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("山河故道"));
		assertFalse(shown, shown.contains("雪线之上"));

		// The start shows the server's latest notice first; its button leads to the prompt.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On start, the server's notice dialog is shown first; the wait ends once the latest
		// dialog is that notice with its button.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.main_notice_dialog_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.main_notice_dialog_button).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The prompt names the most recent remaining entry, 山河故道, and the position it was left at.
		assertEquals("您上次【山河故道】观看到00:00:06，是否继续观看？",
				((TextView) prompt.findViewById(R.id.main_history_dialog_textview)).getText().toString());
		prompt.findViewById(R.id.main_history_dialog_ok_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(1001, next.getIntExtra(DetailPopActivity.DETAIL_ID, 0));
		// Accepting the prompt opens 1001's page, which then plays from 6 seconds.
		assertEquals(6, playedFrom(next));
	}
}
