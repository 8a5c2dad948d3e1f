/*
 * Opens the notice list and taps the first notice of a given type. The test then follows the
 * started intent into the page that notice opens. A link notice loads its own link in a WebView. A
 * video notice's page is told that loading has finished, waits for its script call, then starts
 * the player. The text-notice test puts a body with a newline, quotes and a plus sign on the
 * server, and decodes the javascript: URL the page loads to prove the body arrives whole. It puts
 * the server content back in finally.
 */
package com.torvevo.pandapartner.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.setting.NoticeListActivity;
import com.torvevo.pandapartner.views.player.SimplePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 31: a notice from the server's notice list opens its page: its link (type 2) or its detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWaiDetailActivityTest {

	/**
	 * Built fresh before each test, with the server already running.
	 */
	private NoticeListActivity notices;
	private ListView list;

	@Before
	public void openNoticeList() throws Exception {
		AppHost.server();
		notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		list = ((PullToRefreshListView) notices.findViewById(R.id.notice_listview)).getRefreshableView();
	}

	/** Waits for the list and taps its first notice of the type; returns that notice. */
	private Content tapFirst(final int type) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable. It holds -1
		// until a match is found.
		final int[] at = {-1};
		AppHost.waitFor(() -> {
			// The scan stops at the first match; waitFor repeats it until the list has loaded a
			// notice of that type.
			for (int i = 0; i < list.getCount() && at[0] < 0; i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof Content && ((Content) item).getType() == type) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		list.performItemClick(null, at[0], 0);
		// The tapped item is returned so the test can compare its fields with what the page loads.
		return (Content) list.getItemAtPosition(at[0]);
	}

	@Test
	public void aLinkNoticeOpensItsPage() throws Exception {
		String url = tapFirst(2).getLinkURL();
		assertTrue(url.startsWith("http"));
		Intent started = shadowOf(notices).getNextStartedActivity();
		assertEquals(NoticeWaiDetailActivity.class.getName(), started.getComponent().getClassName());

		// Built from the started intent, so the page gets the notice's extras.
		NoticeWaiDetailActivity page = Robolectric.buildActivity(NoticeWaiDetailActivity.class, started).setup().get();
		WebView web = (WebView) page.findViewById(R.id.notice_wai_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aVideoNoticeOpensItsDetailWhichPlaysTheVideo() throws Exception {
		tapFirst(1);
		Intent started = shadowOf(notices).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), started.getComponent().getClassName());

		NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, started).setup().get();
		final WebView web = (WebView) page.findViewById(R.id.webView1);
		// Robolectric's WebView shadow does not load pages, so the test calls the client's
		// onPageFinished itself to start the page's script step.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:showVideoBtn"));
		// Called directly, as the page's button would call it.
		page.playVideo();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(SimplePlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player gets an mp4 address under the server's media path.
		assertTrue(play.getStringExtra("playUrl").matches("http://.*/media/\\w+\\.mp4"));
	}

	@Test
	public void aTextNoticeWithLinesAndQuotesReachesItsPageWhole() throws Exception {
		String body = "<p>周二凌晨 2:00 至 4:00 系统维护。</p>\n<p class='tip'>请提前保存进度，1+1 套餐不受影响。</p>";
		// Replaces the served content of one message; the finally block restores it whatever the
		// outcome.
		AppHost.server().set("message", 4, "content", body);
		try {
			tapFirst(0);
			NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class,
					shadowOf(notices).getNextStartedActivity()).setup().get();
			final WebView web = (WebView) page.findViewById(R.id.webView1);
			shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
			AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setContent"));
			// The WebView runs a javascript: URL percent-decoded: the body must stay one string
			// literal, which the page's decode turns back into the body.
			String script = Uri.decode(shadowOf(web).getLastLoadedUrl());
			assertTrue(script, script.matches("javascript:setContent\\('(\\w|\\\\u[0-9a-f]{4})*'\\)"));
			// Cuts off the 23 characters of "javascript:setContent('" and the closing "')",
			// leaving just the literal's contents.
			Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(script.substring(23, script.length() - 2));
			StringBuffer literal = new StringBuffer();
			while (escape.find()) {
				escape.appendReplacement(literal, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
			}
			escape.appendTail(literal);
			assertEquals(body, URLDecoder.decode(literal.toString(), "UTF-8"));
		} finally {
			AppHost.server().set("message", 4, "content", "<p>周二凌晨 2:00 至 4:00 系统维护。</p>");
		}
	}
}
