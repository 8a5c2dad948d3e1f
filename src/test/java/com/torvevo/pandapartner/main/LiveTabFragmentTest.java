/*
 * Checks that the live tab's pager matches the channel categories the AppHost server returns: the
 * list is fetched directly over HTTP and compared with the pager built inside MainActivity. The
 * server starts once for the class in @BeforeClass. The test then idles the main looper by hand in
 * a timed loop until the live tab and its first category page exist.
 */
package com.torvevo.pandapartner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

import com.torvevo.pandapartner.api.MmsApi;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import com.torvevo.pandapartner.AppHost;

/** The 直播 tab of the main screen has the live index, then a page per live channel category. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabFragmentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.server();
	}

	/**
	 * Returns the first fragment of the given type, or null when there is no match; a null list is
	 * treated as empty.
	 */
	private static <T> T find(Iterable<Fragment> fragments, Class<T> type) {
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (type.isInstance(f)) {
					return type.cast(f);
				}
			}
		}
		return null;
	}

	@Test
	public void theLiveTabListsAPagePerChannelCategoryFromTheServer() throws Exception {
		InputStream in = new URL(MmsApi.LIST_CHANNEL_CATEGORY).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token, so the full JSON
		// body is parsed.
		JSONArray categories = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(categories.length() > 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabFragment tabs = (MainTabFragment) main.getSupportFragmentManager().findFragmentByTag("maintab");
		tabs.mViewPager.setCurrentItem(1);
		LiveTabFragment live = null;
		LiveListFragment firstList = null;
		// Polls for up to ten seconds, idling the main looper every 20 ms. Selecting page 1 of the
		// live pager each round makes it build the first category's list fragment once the pager
		// has an adapter.
		for (long end = System.currentTimeMillis() + 10000; firstList == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			live = find(tabs.getChildFragmentManager().getFragments(), LiveTabFragment.class);
			if (live != null && live.mViewPager.getAdapter() != null) {
				live.mViewPager.setCurrentItem(1);
				firstList = find(live.getChildFragmentManager().getFragments(), LiveListFragment.class);
			}
		}

		PagerAdapter pages = live.mViewPager.getAdapter();
		// Page 0 is the live index, so category i sits on page i + 1 and the page count is one
		// more than the number of categories.
		assertEquals(1 + categories.length(), pages.getCount());
		assertTrue(find(live.getChildFragmentManager().getFragments(), LiveIndexFragment.class) != null);
		for (int i = 0; i < categories.length(); i++) {
			assertEquals(categories.getJSONObject(i).getString("name"), pages.getPageTitle(i + 1));
		}
		// The first category's id reaches its list fragment as the categoryId argument.
		assertEquals(categories.getJSONObject(0).getInt("id"), firstList.getArguments().getInt("categoryId"));
	}
}
