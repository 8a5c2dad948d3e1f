/*
 * Loads the activities list, pages it up to its end, opens the first activity's page and shares
 * it. pullUp waits either for the expected row count or for a new toast, since a pull past the
 * last page adds no rows. rows leaves out the header and footer rows that the pull-to-refresh list
 * wraps around the data.
 */
package com.torvevo.pandapartner.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 33: the activities list pages; an activity opens its page and shares. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesPopActivityTest {

	/**
	 * Set in the test before pullUp or rows is used.
	 */
	private PullToRefreshListView listView;

	/** Pulls the list up, as the user does at its end, and waits for the answer. */
	private void pullUp(final int rowsAfter) throws Exception {
		// The toast count is taken before the pull, so only a toast this pull produced can end the
		// wait.
		final int toasts = ShadowToast.shownToastCount();
		AppHost.pullUp(listView);
		AppHost.waitFor(() -> !listView.isRefreshing() && (rows() == rowsAfter || ShadowToast.shownToastCount() > toasts));
	}

	private int rows() {
		// The refreshable view's adapter counts its header and footer rows too, so they are
		// subtracted to leave data rows only.
		return listView.getRefreshableView().getAdapter().getCount() - listView.getRefreshableView().getHeaderViewsCount()
				- listView.getRefreshableView().getFooterViewsCount();
	}

	@Test
	public void theListPagesAndAnActivityOpensItsPageAndShares() throws Exception {
		AppHost.server();
		ActivitiesPopActivity screen = Robolectric.buildActivity(ActivitiesPopActivity.class).setup().get();
		listView = (PullToRefreshListView) screen.findViewById(R.id.activities_listview);
		// The first page holds 10 rows. One pull adds an 11th; the next finds no more data, shows
		// the toast, and leaves 11.
		AppHost.waitFor(() -> rows() == 10);
		pullUp(11);
		assertEquals(11, rows());
		pullUp(12);
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows());

		ListView list = listView.getRefreshableView();
		// Builds the view for the first data row, which sits just after the headers.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("夏日活动", ((TextView) first.findViewById(R.id.activities_item_titleview)).getText().toString());
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The detail page is built from the intent the click started, so it receives that
		// activity's extras.
		ActivitiesDetailPopActivity page = Robolectric.buildActivity(ActivitiesDetailPopActivity.class, started).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.activities_detail_webview)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://.*/page/game\\?id=1"));
		assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("夏日活动"));

		first.findViewById(R.id.activities_item_share_btn).performClick();
		// The share click's pending work is driven before its toast is read.
		AppHost.drive();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
