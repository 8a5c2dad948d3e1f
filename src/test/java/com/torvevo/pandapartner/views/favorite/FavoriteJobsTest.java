/*
 * Robolectric tests that add favourites from detail pages and then list and delete them in the
 * three favourite screens: programmes, topics and live channels. favourite opens a page, taps its
 * favourite button a given number of times and returns the last toast. deleteFirst ticks and
 * deletes a screen's first row and reads the screen's texts before the deletion and again from a
 * freshly built instance. A final check fills the channel list past one screen to test rows built
 * while scrolling in edit mode.
 */
package com.torvevo.pandapartner.views.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: favourites from the detail pages, and the three favourite lists. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

	/** Opens a detail page, taps its favourite button the given number of times; returns the last toast. */
	private static String favourite(int id, int type, int taps) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra(DetailPopActivity.DETAIL_ID, id).putExtra(DetailPopActivity.DETAIL_TYPE, type);
		final DetailPopActivity detail = Robolectric.buildActivity(DetailPopActivity.class, intent).setup().get();
		// The favourite button is tapped only after the page has loaded, once the pager has its
		// adapter.
		AppHost.waitFor(() -> detail.getViewPager().getAdapter() != null);
		for (int i = 0; i < taps; i++) {
			// Each tap toggles the item, so one tap or three leave it a favourite and two leave it
			// removed.
			detail.getPlayer().getFavoriteBtn().performClick();
		}
		detail.finish();
		// The toast is read after the loop, so it reflects only the last tap.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * In edit mode, ticks the first row and confirms (after cancelling and editing again, given a
	 * cancel button); returns the list's texts before and after.
	 */
	private static String[] deleteFirst(Class<? extends Activity> type, int listId, int checkId, int okId, int cancelId) {
		Activity list = Robolectric.buildActivity(type).setup().get();
		String before = AppHost.texts(list.getWindow().getDecorView());
		list.findViewById(R.id.activity_edit_view).performClick();
		((ViewGroup) list.findViewById(listId)).getChildAt(0).findViewById(checkId).performClick();
		// A cancelId of 0 means the screen has no cancel button, and the cancel-then-edit step is
		// skipped.
		if (cancelId != 0) {
			list.findViewById(cancelId).performClick();
			list.findViewById(R.id.activity_edit_view).performClick();
		}
		list.findViewById(okId).performClick();
		// The after text comes from a new instance of the screen, so it shows what was stored
		// rather than what the old instance still displays.
		String after = AppHost.texts(Robolectric.buildActivity(type).setup().get().getWindow().getDecorView());
		return new String[] {before, after};
	}

	@Test
	public void favouritedItemsAreListedAndDeletedInEditMode() throws Exception {
		// Starts the stub server the detail pages load from.
		AppHost.server();
		assertEquals("当前节目加入收藏", favourite(1001, DetailPopActivity.NORMAL_VOD, 1));
		// Two taps on 1004 add and then remove it, so its title 雪线之上 must be missing from the
		// programme list.
		assertEquals("取消当前节目收藏", favourite(1004, DetailPopActivity.NORMAL_VOD, 2));
		favourite(2001, DetailPopActivity.DRAMA, 1);
		favourite(501, DetailPopActivity.TV_PROGRAMS, 1);
		// Three taps leave 502 a favourite, so both topics appear in the topic list.
		assertEquals("当前节目加入收藏", favourite(502, DetailPopActivity.TV_PROGRAMS, 3));
		favourite(1, DetailPopActivity.LIVE_CHANNEL, 1);
		// Channel 2 is tapped twice and ends up removed, while channels 1 and 3 stay favourites.
		assertEquals("取消当前直播频道收藏", favourite(2, DetailPopActivity.LIVE_CHANNEL, 2));
		assertEquals("直播频道收藏成功", favourite(3, DetailPopActivity.LIVE_CHANNEL, 1));

		String[] vod = deleteFirst(FavoriteVodPopActivity.class, R.id.history_listview,
				R.id.history_item_checkbox, R.id.history_ok_button, 0);
		assertTrue(vod[0], vod[0].contains("山河故道") && vod[0].contains("长街") && !vod[0].contains("雪线之上"));
		// The deleted first row is 山河故道, and the other favourite remains.
		assertFalse(vod[1], vod[1].contains("山河故道"));
		assertTrue(vod[1], vod[1].contains("长街"));

		String[] topics = deleteFirst(FavoriteTVProgramCategoryPopActivity.class, R.id.favorite_live_channel_gridview,
				R.id.favorite_tv_grid_item_checkbox, R.id.favorite_live_channel_ok_button,
				R.id.favorite_live_channel_cancel_button);
		assertTrue(topics[0], topics[0].contains("每周六 20:00") && topics[0].contains("每周日 18:30"));
		assertFalse(topics[1], topics[1].contains("每周六 20:00"));
		assertTrue(topics[1], topics[1].contains("每周日 18:30"));

		String[] channels = deleteFirst(FavoriteLiveChannelPopActivity.class, R.id.favorite_live_channel_gridview,
				R.id.favorite_live_grid_item_checkbox, R.id.favorite_live_channel_ok_button,
				R.id.favorite_live_channel_cancel_button);
		assertTrue(channels[0], channels[0].contains("综合频道") && channels[0].contains("新闻频道")
				&& !channels[0].contains("体育频道"));
		assertFalse(channels[1], channels[1].contains("综合频道"));
		assertTrue(channels[1], channels[1].contains("新闻频道"));

		// Rows the grid first builds when scrolled in edit mode show their checkboxes too.
		for (int id = 100; id < 120; id++) {
			Channel channel = new Channel();
			channel.setChannelId(id);
			channel.setChannelName("频道" + id);
			FavoriteHandler.addLiveFavorite(channel);
		}
		Activity many = Robolectric.buildActivity(FavoriteLiveChannelPopActivity.class).setup().get();
		many.findViewById(R.id.activity_edit_view).performClick();
		// Idling the main looper lets the edit-mode change and layout finish before the grid's
		// children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) many.findViewById(R.id.favorite_live_channel_gridview);
		int rows = grid.getChildCount();
		// Scrolling by half a row's height brings in rows the grid had not built before, as the
		// next assertion checks.
		grid.scrollListBy(grid.getChildAt(0).getHeight() / 2);
		assertTrue(grid.getChildCount() > rows);
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// The newest child was created after edit mode began, and it must still show its checkbox.
		assertEquals(View.VISIBLE, last.findViewById(R.id.favorite_live_grid_item_checkbox).getVisibility());
	}
}
