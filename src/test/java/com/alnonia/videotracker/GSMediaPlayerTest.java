/*
 * Plays one VOD clip in PageVideoPlayer using Robolectric's ShadowMediaPlayer and checks the
 * /collect/video requests that follow. A 60 s clip is registered under the server's URL, the
 * player is attached to an activity and its surface is announced, and then a Content with id 4711
 * and one stream is set. Once the player is prepared, the test expects a "loading" record. It then
 * runs the looper on by 5 s, sets the streams again, and expects an "end" record carrying the stop
 * position and the same pid. record() polls the requests the shared server has collected.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Stream;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import com.torvevo.pandapartner.AppHost;

import stubserver.ReplacementServer;

/** A VOD play in the app's player reports its loading and its end, where it stopped, to the video receiver. */
@RunWith(RobolectricTestRunner.class)
public class GSMediaPlayerTest {

	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.server();
	}

	/** The query of the first /collect/video request whose evt is the given one, waiting up to 5 s. */
	private Uri record(String event) throws InterruptedException {
		// 100 rounds of 50 ms, about 5 s. A match also needs vid 4711, which skips records from
		// other tests on the same server. The first match in collection order is returned.
		for (int i = 0; i < 100; i++) {
			for (ReplacementServer.Collected c : server.collected()) {
				// c.query holds only the query string, so a dummy host in front lets Uri parse its
				// parameters.
				Uri uri = Uri.parse("http://x/?" + c.query);
				if (c.path.equals("/collect/video") && event.equals(uri.getQueryParameter("evt"))
						&& "4711".equals(uri.getQueryParameter("vid")))
					return uri;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + event + " record in " + server.collected().size() + " requests");
	}

	@Test
	public void vodPlayPostsLoadingAndEndRecords() throws Exception {
		String url = server.baseUrl() + "/media/clip.mp4";
		// Media info is looked up by the exact data source, "url?start=0", with a 60000 ms
		// duration and a 200 ms preparation delay; the "dur" checked at the end comes from this
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "?start=0"), new ShadowMediaPlayer.MediaInfo(60000, 200));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageVideoPlayer player = new PageVideoPlayer(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(player);
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.page_player_surfaceview);
		// Robolectric never creates the surface on its own, so the holder's callbacks are fired by
		// hand.
		AppHost.surfaceCreated(surface);

		Content content = new Content();
		content.setId(4711);
		content.setTitle("Clip");
		Stream stream = new Stream();
		stream.setStreamName("HD");
		stream.setPlayURL(url);
		ArrayList<Stream> streams = new ArrayList<Stream>();
		streams.add(stream);
		player.setLivePlay(false);
		player.setContent(content);
		player.setPlayStreams(streams, 0, true);

		// The handler prepares on its own thread; the prepared callback arrives on the main looper.
		for (int i = 0; i < 100 && !player.isPlayerPrepared; i++) {
			// Each round sleeps 50 ms of real time and runs 50 ms of main-looper time, which lets
			// the prepared callback, delayed 200 ms, be delivered. After 100 rounds the loop gives
			// up and the assertion below fails.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(player.mpHandler.isPlaying());
		Uri loading = record("loading");

		// Five seconds on, another video is set, which resets and releases this play.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// The position is read before the play is replaced so that the "pos" in the end record can
		// be compared exactly. After 5 s of looper time it must be at least 5000 ms.
		int stoppedAt = player.mpHandler.mediaPlayer.getCurrentPosition();
		assertTrue(stoppedAt >= 5000);
		player.setPlayStreams(streams, 0, false);

		Uri end = record("end");
		assertEquals(String.valueOf(stoppedAt), end.getQueryParameter("pos"));
		// The same pid ties the loading and end records to one play.
		assertEquals(loading.getQueryParameter("pid"), end.getQueryParameter("pid"));
		assertEquals("vopl", end.getQueryParameter("type"));
		assertEquals("4711", end.getQueryParameter("vid"));
		assertEquals("Clip", end.getQueryParameter("vn"));
		assertEquals(url, end.getQueryParameter("vurl"));
		assertEquals("60000", end.getQueryParameter("dur"));
		assertTrue(Long.parseLong(end.getQueryParameter("lt")) >= 0);
		assertEquals("0", end.getQueryParameter("lf"));
		assertEquals("android", end.getQueryParameter("dev"));
	}
}
