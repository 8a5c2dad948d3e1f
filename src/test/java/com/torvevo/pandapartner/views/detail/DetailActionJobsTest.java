/*
 * Works the detail page's praise, share and comment actions. open builds a DetailPopActivity from
 * an id and a type and waits until its pager has an adapter. Praise is checked twice: on screen
 * through the count and button image, and on the server through a direct CisApi read. The share
 * test counts toasts across three screens, then takes the network away to check the refusal. The
 * comment test pages the list, then posts while logged out. It completes the login that the post
 * requests, hands the login's result back to the detail page, and checks both the toast and the
 * server's comment list.
 */
package com.torvevo.pandapartner.views.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.views.activities.ActivitiesPopActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23, 24 and 25: praise, share and comments on the detail pages. */
@RunWith(RobolectricTestRunner.class)
public class DetailActionJobsTest {

	/**
	 * Both extras are required. Waiting for the pager's adapter keeps callers from touching the
	 * player or comment list before the detail has loaded.
	 */
	private static DetailPopActivity open(int id, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPopActivity.class)
				.putExtra(DetailPopActivity.DETAIL_ID, id).putExtra(DetailPopActivity.DETAIL_TYPE, type);
		final DetailPopActivity detail = Robolectric.buildActivity(DetailPopActivity.class, intent).setup().get();
		AppHost.waitFor(() -> detail.getViewPager().getAdapter() != null);
		return detail;
	}

	/**
	 * Reads the praise count straight from the server, apart from anything the screen shows.
	 */
	private static int serverPraise(int id) throws Exception {
		return JsonParser.parseContentProgram(CisApi.getContentDetail(id, null)).getPraise();
	}

	@Test
	public void praiseAndItsWithdrawalChangeTheServerCountAndTheButton() throws Exception {
		AppHost.server();
		// The starting count is read from the server, so the test does not depend on the seed
		// value.
		final int before = serverPraise(1002);
		final DetailPopActivity detail = open(1002, DetailPopActivity.NORMAL_VOD);
		final TextView count = (TextView) detail.findViewById(R.id.page_player_zan_textview);
		assertEquals(String.valueOf(before), count.getText().toString());
		detail.getPlayer().getZanBtn().performClick();
		// One click adds one to both the shown count and the server's count, and swaps the button
		// to its praised image; a second click undoes both.
		AppHost.waitFor(() -> count.getText().toString().equals(String.valueOf(before + 1)));
		assertEquals(before + 1, serverPraise(1002));
		assertEquals(R.drawable.video_player_zan2_button_selector,
				shadowOf(detail.getPlayer().getZanBtn().getDrawable()).getCreatedFromResId());
		detail.getPlayer().getZanBtn().performClick();
		AppHost.waitFor(() -> count.getText().toString().equals(String.valueOf(before)));
		assertEquals(before, serverPraise(1002));
		assertEquals(R.drawable.video_player_zan_button_selector,
				shadowOf(detail.getPlayer().getZanBtn().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void programmeChannelAndActivitySharesReportSuccess() throws Exception {
		AppHost.server();
		DetailPopActivity programme = open(1001, DetailPopActivity.NORMAL_VOD);
		programme.getPlayer().findViewById(R.id.page_player_share_button).performClick();
		// The absolute counts 1, 2 and 3 rely on Robolectric's toast record starting empty in each
		// test, with each share adding exactly one toast.
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		DetailPopActivity channel = open(2, DetailPopActivity.LIVE_CHANNEL);
		channel.getPlayer().findViewById(R.id.page_player_share_button).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		final Activity activities = Robolectric.buildActivity(ActivitiesPopActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activities.findViewById(R.id.activities_listview)).getRefreshableView();
		// Child 1 is used below, so at least two children must be laid out before the share button
		// is clicked.
		AppHost.waitFor(() -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.activities_item_share_btn).performClick();
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// With no network the share is refused
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the share is refused on the click itself, so the toast is read
		// without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		programme.getPlayer().findViewById(R.id.page_player_share_button).performClick();
		assertEquals("网络无连接状态下，无法分享！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsShowByPageAndPostingWaitsForLogin() throws Exception {
		AppHost.server();
		final DetailPopActivity detail = open(4002, DetailPopActivity.NORMAL_VOD);
		final PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.detail_comment_listview);
		final ListView list = pull.getRefreshableView();
		// 4002 has 12 comments; the first page holds 10
		AppHost.waitFor(() -> comments(list) == 10);
		// Pulling up, as a user does at the list's end, adds page 2; a pull past the last page adds nothing
		AppHost.pullUp(pull);
		AppHost.waitFor(() -> comments(list) == 12);
		AppHost.pullUp(pull);
		// The second pull past the last page adds no rows, so the wait is on the toast instead.
		AppHost.waitFor(() -> "无更多评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, comments(list));

		EditText text = (EditText) detail.findViewById(R.id.detail_comment_edittext);
		text.setText("竹林里的声音真好听");
		detail.findViewById(R.id.detail_comment_add_btn).performClick();
		// Logged out, the post starts a login screen for a result. Its class comes from the
		// intent, so the login screen is built from it.
		ShadowActivity.IntentForResult forLogin = shadowOf(detail).getNextStartedActivityForResult();
		final Activity login = Robolectric.buildActivity(
				Class.forName(forLogin.intent.getComponent().getClassName()).asSubclass(Activity.class), forLogin.intent)
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("demo");
		((EditText) login.findViewById(R.id.et_psw)).setText("123456");
		login.findViewById(R.id.btn_user_login).performClick();
		AppHost.waitFor(() -> login.isFinishing());
		// The login's own result code and intent are passed back to the detail page, which then
		// sends the waiting comment.
		shadowOf(detail).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AppHost.waitFor(() -> "评论需要审核通过才会发布，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		// Once the comment is accepted, the input box is emptied.
		assertEquals("", text.getText().toString());
		// The server's comment list now holds the text, checked by a request made directly from
		// the test.
		assertTrue(CisApi.getCommentList(4002, new com.torvevo.pandapartner.bean.Page(), null).contains("竹林里的声音真好听"));

		// Logged in now: an empty comment is refused
		detail.findViewById(R.id.detail_comment_add_btn).performClick();
		// The box is now empty, and with the user logged in, posting is refused locally.
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
	}


	private static int comments(ListView list) {
		// The list's adapter wraps the comment adapter with headers and footers, so the wrapped
		// one is counted to get comments only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
