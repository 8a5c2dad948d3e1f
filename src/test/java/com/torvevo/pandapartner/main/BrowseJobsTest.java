/*
 * Drives the app's splash, home, tab-editing, paged-grid and search screens under Robolectric
 * against the AppHost server, and checks what each screen shows and which activity it starts.
 * Every test calls AppHost.server() before it builds any screen, and most also call
 * AppHost.bindServices(); main() bundles both steps with the MainActivity build. The static
 * helpers select a main tab, unwrap a list's adapter and walk a pull-to-refresh list page by page,
 * so the tests compare item counts with the server's data. Tests that change a server row put the
 * old value back in a finally block, so a failing assertion does not leave the row changed for
 * later tests.
 */
package com.torvevo.pandapartner.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.MainTabPagerAdapter;
import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: splash and start-up code, home page, tab editing, the browsing grids and search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Starts the server and services first, then builds MainActivity; Robolectric's setup() takes
	 * the activity through create, start, resume and visible before it is returned.
	 */
	private static MainActivity main() throws Exception {
		AppHost.server();
		AppHost.bindServices();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Shows a page of the main tabs and gives its fragment. */
	private static Fragment tab(MainActivity main, final int position) throws Exception {
		final ViewPager pager = main.mainTabFragment.mViewPager;
		// The adapter may not yet have position + 1 pages, and ViewPager.setCurrentItem on a
		// shorter adapter settles on its last page, so the page count is awaited first.
		AppHost.waitFor(() -> pager.getAdapter().getCount() > position);
		pager.setCurrentItem(position);
		// Lets the pending page switch run before the fragment is fetched, so the returned
		// fragment's getView() is ready for the callers to search.
		AppHost.drive();
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}


	/**
	 * Gives the app's own adapter behind a pull-to-refresh list or grid. A ListView with headers
	 * or footers wraps its adapter in a WrapperListAdapter, so one level is peeled off, and a
	 * GridView's adapter is returned unchanged. It returns null while no adapter is set, because
	 * instanceof is false for null, and the waits below check for that.
	 */
	private static Adapter adapterOf(View list) {
		Adapter adapter = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView().getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The list shows each count in turn, one pull up after another; one more pull up past the last page adds nothing. */
	private static void pagesTo(final View list, int... counts) throws Exception {
		for (int i = 0; i < counts.length; i++) {
			final int count = counts[i];
			// The first count is the page already loaded, so no pull up comes before it.
			if (i > 0) {
				AppHost.pullUp((PullToRefreshBase<?>) list);
			}
			// The null check covers the time before the list's first page has set an adapter.
			AppHost.waitFor(() -> adapterOf(list) != null && adapterOf(list).getCount() == count);
		}
		// A pull up past the last page. With counts 10, 14 the list must still hold 14 after it.
		AppHost.pullUp((PullToRefreshBase<?>) list);
		// When no page comes there is nothing to wait for, so the looper is driven a fixed ten
		// times to let any late response arrive before the count is read.
		for (int i = 0; i < 10; i++) {
			AppHost.drive();
		}
		assertEquals(counts[counts.length - 1], adapterOf(list).getCount());
	}

	/** The first page of a home row: a grid of two. */
	private static GridView grid(View row) {
		return (GridView) ((ViewGroup) row.findViewById(R.id.viewpager)).getChildAt(0);
	}

	/**
	 * Builds the row view through the adapter and clicks it as a user would. It returns the next
	 * activity the click started and takes it off the shadow's queue, or returns null when nothing
	 * was started.
	 */
	private static Intent tapItem(Activity activity, AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void splashWithoutCodeCheckGoesOnToTheMainScreen() throws Exception {
		AppHost.server();
		AppHost.bindServices();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// peek leaves the intent queued, so getNextStartedActivity on the next line can still take
		// it.
		AppHost.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
		// A list that comes in after the main screen opened, as when it outlasts the timeout, opens nothing more.
		welcome.new PictureTask().execute();
		for (int i = 0; i < 40; i++) {
			AppHost.drive();
		}
		// The first intent was already taken off the queue, so any intent found here could only
		// come from the late task.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void splashCodeCheckRefusesAnEmptyOrWrongCodeAndKeepsAnAcceptedOne() throws Exception {
		// Setting the server's verify row 0 to "1" turns on the code dialog for this test only.
		AppHost.server().set("verify", 0, "setvalue", "1");
		try {
			AppHost.bindServices();
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			final Dialog dialog = ShadowDialog.getLatestDialog();
			final TextView message = (TextView) dialog.findViewById(R.id.tv_tishi);
			dialog.findViewById(R.id.dialog_btn_sub).performClick();
			// The empty-code message is asserted without waiting, so it must be set during the
			// click itself. The wrong code's message on the next click is awaited instead.
			assertEquals("验证码不能为空", message.getText().toString());

			((EditText) dialog.findViewById(R.id.et_code)).setText("1234");
			dialog.findViewById(R.id.dialog_btn_sub).performClick();
			AppHost.waitFor(() -> "验证码错误".equals(message.getText().toString()));

			((EditText) dialog.findViewById(R.id.et_code)).setText("6666");
			dialog.findViewById(R.id.dialog_btn_sub).performClick();
			// Only the accepted code closes the dialog, stores the code under key_code and moves
			// on to MainActivity.
			AppHost.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			assertFalse(dialog.isShowing());
			assertEquals("6666", welcome.getSharedPreferences("key_code", 0).getString("key_code", null));
			assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Puts verify back to "0" even when an assertion fails, so later tests get the splash
			// without the dialog.
			AppHost.server().set("verify", 0, "setvalue", "0");
		}
	}

	@Test
	public void homePageShowsTheBannerAndARowPerCategoryAndOpensTheRightDetail() throws Exception {
		MainActivity main = main();
		final ViewGroup rows = (ViewGroup) tab(main, 0).getView().findViewById(R.id.content_layout);
		// The row count is awaited before any title is read, because the rows are not there
		// straight after the tab is shown.
		AppHost.waitFor(() -> rows.getChildCount() == 4);
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++) {
			titles[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.category_title)).getText().toString();
		}
		assertEquals(Arrays.asList("电影", "电视剧", "综艺", "纪录片"), Arrays.asList(titles));

		ViewGroup banner = (ViewGroup) main.findViewById(R.id.home_recommend_pager);
		assertEquals("综合频道", ((TextView) main.findViewById(R.id.recommend_title)).getText().toString());
		banner.getChildAt(0).findViewById(R.id.recommend_image).performClick();
		Intent channel = shadowOf(main).getNextStartedActivity();
		// The banner's first page opens with detailType 1 and detailId 1. The first item of the
		// movie row gives type 2 with id 1001, and the drama row gives type 4 with id 2001, so the
		// type follows the row's category.
		assertEquals(1, channel.getIntExtra("detailType", 0));
		assertEquals(1, channel.getIntExtra("detailId", 0));

		Intent single = tapItem(main, grid(rows.getChildAt(0)), 0);
		assertEquals(DetailPopActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(2, single.getIntExtra("detailType", 0));
		assertEquals(1001, single.getIntExtra("detailId", 0));
		Intent drama = tapItem(main, grid(rows.getChildAt(1)), 0);
		assertEquals(4, drama.getIntExtra("detailType", 0));
		assertEquals(2001, drama.getIntExtra("detailId", 0));
	}

	@Test
	public void tabEditorHidesAndShowsCategoriesAndKeepsThem() throws Exception {
		MainActivity main = main();
		final MainTabFragment tabs = main.mainTabFragment;
		// Eight pages is the full tab list before editing. The edit button opens the subscription
		// layout with one grid of shown tabs and one of hidden tabs.
		AppHost.waitFor(() -> tabs.mViewPager.getAdapter().getCount() == 8);
		tabs.mTabEditButton.performClick();
		GridView shown = (GridView) tabs.mSubscriptionLayout.findViewById(R.id.subscribed_grid);
		GridView hidden = (GridView) tabs.mSubscriptionLayout.findViewById(R.id.subscription_grid);

		tapItem(main, shown, 0);
		// The first shown tab is fixed: tapping it only raises the toast.
		assertEquals("[首页]为固定栏目,不可取消订阅 ", ShadowToast.getTextOfLatestToast());
		// Tapping shown position 4 hides that tab, and tapping hidden position 0 shows one again,
		// so the pager still ends with eight pages.
		tapItem(main, shown, 4);
		tapItem(main, hidden, 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.mViewPager.getAdapter().getCount(); i++) {
			names.append(tabs.mViewPager.getAdapter().getPageTitle(i)).append(' ');
		}
		assertEquals("首页 直播 专题 电视剧 综艺 纪录片 少儿 热播排行 ", names.toString());

		// The hidden state is read back from the subscription table, where isShow "0" marks a
		// hidden category; exactly one row must match.
		Cursor c = PandaPartnerApplication.getDatabaseHelper().getReadableDatabase().rawQuery(
				"select categoryName from subscription where isShow = ?", new String[] { "0" });
		assertTrue(c.moveToFirst());
		assertEquals("电影", c.getString(0));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void categoryTopicsAndHotRankingPageOnPullUpAndStopAfterTheLastPage() throws Exception {
		MainActivity main = main();
		// Tabs 4, 2 and 3 each page in tens and end at 14, 11 and 30 items. For 14 and 11 the last
		// page is short; for 30 a further pull up adds nothing.
		pagesTo(tab(main, 4).getView().findViewById(R.id.content_grid), 10, 14);
		pagesTo(tab(main, 2).getView().findViewById(R.id.content_grid), 10, 11);
		pagesTo(tab(main, 3).getView().findViewById(R.id.fragment_detail_pulltorefreshlistview), 10, 20, 30);
	}

	/** A pull up while the server fails one of the list's rows adds nothing; the row is then given back. */
	private static void failedPullUp(final View page, View list, String table, int row, String column, String value) throws Exception {
		// The column is nulled only for this one pull up and gets its value back in finally,
		// whatever the outcome.
		AppHost.server().set(table, row, column, null);
		try {
			AppHost.pullUp((PullToRefreshBase<?>) list);
			// The loading layout turning GONE marks the end of the failed request; the caller then
			// checks that the count did not change.
			AppHost.waitFor(() -> page.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		} finally {
			AppHost.server().set(table, row, column, value);
		}
	}

	@Test
	public void aPullUpThatFailedIsAskedForAgainByTheNextOne() throws Exception {
		MainActivity main = main();
		View movies = tab(main, 4).getView();
		final View grid = movies.findViewById(R.id.content_grid);
		AppHost.waitFor(() -> adapterOf(grid) != null && adapterOf(grid).getCount() == 10);
		// Row 0's created value is blanked for one pull up and the grid stays at 10. pagesTo then
		// sees 14, so the failed page was asked for again rather than skipped.
		failedPullUp(movies, grid, "content", 0, "created", "2024-05-20 10:00:00");
		assertEquals(10, adapterOf(grid).getCount());
		pagesTo(grid, 10, 14);

		View hot = tab(main, 3).getView();
		final View list = hot.findViewById(R.id.fragment_detail_pulltorefreshlistview);
		AppHost.waitFor(() -> adapterOf(list) != null && adapterOf(list).getCount() == 10);
		AppHost.pullUp((PullToRefreshBase<?>) list);
		AppHost.waitFor(() -> adapterOf(list).getCount() == 20);
		// the least watched content is on the third page
		failedPullUp(hot, list, "content", 29, "image", "/media/poster4.png");
		assertEquals(20, adapterOf(list).getCount());
		AppHost.pullUp((PullToRefreshBase<?>) list);
		AppHost.waitFor(() -> adapterOf(list).getCount() == 30);
		// Thirty distinct ids show that the retried third page neither repeated the second page
		// nor left any content out.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 30; i++) {
			ids.add(((Content) adapterOf(list).getItem(i)).getId());
		}
		assertEquals(30, ids.size());
	}

	@Test
	public void subColumnPagesOpenTheirItemsUnderTheirName() throws Exception {
		MainActivity main = main();
		AppHost.waitFor(() -> main.mainTabFragment.mViewPager.getAdapter().getCount() == 8);
		((MainTabPagerAdapter) main.mainTabFragment.mViewPager.getAdapter()).isShowSecondLevelTab = true;
		final ContentTabFragment movies = (ContentTabFragment) tab(main, 4);
		AppHost.waitFor(() -> movies.mViewPager.getAdapter() != null && movies.mViewPager.getAdapter().getCount() == 2);
		final Fragment action = (Fragment) movies.mViewPager.getAdapter().instantiateItem(movies.mViewPager, 0);
		// getView() is checked first because a fragment fresh from instantiateItem may not have
		// created its view yet.
		AppHost.waitFor(() -> action.getView() != null && adapterOf(action.getView().findViewById(R.id.content_grid)).getCount() > 0);
		Intent open = tapItem(main, ((PullToRefreshAdapterViewBase<?>) action.getView().findViewById(R.id.content_grid)).getRefreshableView(), 0);
		// The item opens with the sub-column's name as videoTag, and with that name followed by
		// three slashes at the start of videoWebChannel.
		assertEquals("动作片", open.getStringExtra("videoTag"));
		assertTrue(open.getStringExtra("videoWebChannel").startsWith("动作片///"));
	}

	@Test
	public void aSubColumnTabRestoredFromSavedStateLoadsItsColumnsAgain() throws Exception {
		AppHost.server();
		// A bare FragmentActivity hosts the tab alone, without MainActivity, so recreate()
		// exercises only this fragment's saved state.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		Category movies = new Category();
		movies.setId(101);
		ContentTabFragment tabs = new ContentTabFragment();
		tabs.setCategory(movies);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs, "tabs").commit();
		// Runs the committed add now, so the pager can be polled straight away.
		host.get().getSupportFragmentManager().executePendingTransactions();
		AppHost.waitFor(() -> tabs.mViewPager.getAdapter() != null && tabs.mViewPager.getAdapter().getCount() == 2);
		// recreate() rebuilds the activity, and the fragment manager restores the tab under the
		// same tag as a new instance. Waiting on the restored instance's own pager shows that it
		// loads its two columns again.
		host.recreate();
		final ContentTabFragment restored = (ContentTabFragment) host.get().getSupportFragmentManager().findFragmentByTag("tabs");
		AppHost.waitFor(() -> restored.mViewPager.getAdapter() != null && restored.mViewPager.getAdapter().getCount() == 2);
		host.pause().stop();
	}

	private static int volleyThreads() {
		// Counts live threads of Volley's NetworkDispatcher class, the workers a started request
		// queue runs, so a screen that made its own queue would raise the count.
		return AppHost.threads(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).size();
	}

	@Test
	public void searchFillsTheHotWordsAndPagesThroughAKeywordsResults() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_search_button).performClick();
		final Activity search = AppHost.next(main);
		// A filled txt13 is taken as the sign that all the words are set. The loop below relies on
		// R.id.txt1 to R.id.txt13 being consecutive ids.
		AppHost.waitFor(() -> ((TextView) search.findViewById(R.id.txt13)).getText().length() > 0);
		Set<String> words = new HashSet<String>();
		for (int id = R.id.txt1; id <= R.id.txt13; id++) {
			words.add(((TextView) search.findViewById(id)).getText().toString());
		}
		// Thirteen distinct texts show that no hot word was repeated.
		assertEquals(13, words.size());

		search.findViewById(R.id.btn_select).performClick();
		// An empty keyword only raises this toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_key_hot)).setText("的");
		search.findViewById(R.id.btn_select).performClick();
		// 23 contents match; a pull up shows the next page in place of the one shown
		final View list = search.findViewById(R.id.prflist_select_list);
		AppHost.waitFor(() -> adapterOf(list) != null && adapterOf(list).getCount() == 10);
		final Object first = adapterOf(list).getItem(0);
		AppHost.pullUp((PullToRefreshBase<?>) list);
		// The check is by reference: a different first object means the page was replaced rather
		// than added to, and the count stays 10.
		AppHost.waitFor(() -> adapterOf(list).getItem(0) != first);
		assertEquals(10, adapterOf(list).getCount());
		// Starts on the second page already shown and pulls up to the third, which holds 23 − 20 =
		// 3 items. pagesTo's extra pull up past the end gives the failure toast checked next.
		pagesTo(list, 10, 3);
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		Intent open = tapItem(search, ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView(), 1);
		assertEquals(DetailPopActivity.class.getName(), open.getComponent().getClassName());
		// searching again starts from the first page
		search.findViewById(R.id.btn_select).performClick();
		AppHost.waitFor(() -> adapterOf(list).getCount() == 10);

		// a second search screen starts no more request threads
		int threads = volleyThreads();
		// The thread count taken before a second search screen opens must not change, so that
		// screen starts no request queue of its own.
		main.findViewById(R.id.main_search_button).performClick();
		AppHost.next(main);
		assertEquals(threads, volleyThreads());
	}
}
