package com.torvevo.pandapartner.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.setting.NoticeListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/** A link notice (type 2) from the server's notice list opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWaiDetailActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start(0);
	}

	@Test
	public void aLinkNoticeOpensItsPage() throws Exception {
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.notice_listview)).getRefreshableView();
		int link = -1;
		for (long end = System.currentTimeMillis() + 10000; link < 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof Content && ((Content) item).getType() == 2) {
					link = i;
					break;
				}
			}
		}
		assertTrue("no link notice listed", link >= 0);
		String url = ((Content) list.getItemAtPosition(link)).getLinkURL();
		assertTrue(url.startsWith("http"));

		list.performItemClick(null, link, 0);
		Intent started = shadowOf(notices).getNextStartedActivity();
		assertEquals(NoticeWaiDetailActivity.class.getName(), started.getComponent().getClassName());

		NoticeWaiDetailActivity page = Robolectric.buildActivity(NoticeWaiDetailActivity.class, started).setup().get();
		WebView web = (WebView) page.findViewById(R.id.notice_wai_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
