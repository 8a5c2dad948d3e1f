package com.alnonia.mobiledissector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvevo.pandapartner.setting.PushPreceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvevo.pandapartner.AppHost;

import stubserver.ReplacementServer;

/** Leaving a screen sends its screen time to the MobileDissector receiver. */
@RunWith(RobolectricTestRunner.class)
public class MobileAppTrackerTest {

	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.server();
	}

	@Test
	public void pausePostsScreenTime() throws Exception {
		Robolectric.buildActivity(PushPreceActivity.class).setup().pause();

		ReplacementServer.Collected post = null;
		// The post arrives from another thread, so the loop polls up to 100 times 50 ms, about 5
		// s. If several requests match, the last one collected is used.
		for (int i = 0; i < 100 && post == null; i++) {
			for (ReplacementServer.Collected c : server.collected()) {
				if (c.path.equals("/collect/app"))
					post = c;
			}
			Thread.sleep(50);
		}
		assertTrue("nothing posted", post != null);
		assertEquals("POST", post.method);
		assertTrue(post.body, post.body.startsWith("v=1.2.0.0&json="));
		// The rest of the body is parsed as raw JSON, so the test expects the json value not to be
		// URL-encoded.
		JSONObject record = new JSONObject(post.body.substring("v=1.2.0.0&json=".length()));
		assertEquals(PushPreceActivity.class.getName(), record.getString("page"));
		assertTrue(record.getLong("duration") >= 0);
		assertTrue(record.has("sendTime"));
	}
}
