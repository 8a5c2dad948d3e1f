/*
 * Covers the notice dialog and rotating notice bar, the banner's linked page and its auto-advance,
 * and the exit on a second back press, all on MainActivity. Before each test the server and
 * services are started and a fresh MainActivity is built; its controller is kept so a test can
 * pause, stop and destroy it. The banner and the notice bar are timed by advancing the main
 * looper's clock with idleFor, while the back-key window is timed with a real sleep.
 */
package com.torvevo.pandapartner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvevo.pandapartner.AppHost;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.activities.NoticeDetailActivity;
import com.torvevo.pandapartner.views.activities.NoticeWaiDetailActivity;
import com.torvevo.pandapartner.views.web.WebViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31 (the notice dialog and bar), 38, 39 and 40 on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	/**
	 * Kept so a test can end the activity's life and then check what still runs after it is
	 * destroyed.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void startMain() throws Exception {
		AppHost.server();
		AppHost.bindServices();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** The notices load after the update check in the same start-up steps, so it did not hold them up. */
	@Test
	public void theNoticeBarOpensTheNoticeShownThenTheNextOnesLink() throws Exception {
		final View bar = main.findViewById(R.id.main_notice_layout);
		final TextView title = (TextView) main.findViewById(R.id.main_notice_textview);
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String dialogTitle = ((TextView) dialog.findViewById(R.id.main_notice_dialog_titleview)).getText().toString();
		assertTrue(((TextView) dialog.findViewById(R.id.main_notice_dialog_contentview)).length() > 0);
		// The bar stays GONE while the dialog is showing.
		assertEquals(View.GONE, bar.getVisibility());
		// With no history, the dialog's button leads on to the bar, which starts at the same notice.
		dialog.findViewById(R.id.main_notice_dialog_button).performClick();
		assertFalse(dialog.isShowing());
		AppHost.waitFor(() -> bar.getVisibility() == View.VISIBLE && title.length() > 0);
		assertEquals(dialogTitle, title.getText().toString());
		bar.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), started.getComponent().getClassName());
		// The notice's id is read from the Content set as the bar's tag, so the tag follows
		// whichever notice is shown.
		assertEquals(((Content) bar.getTag()).getId(), started.getIntExtra("content_id", 0));

		String first = title.getText().toString();
		// Idling 4000 ms moves the bar on to the next notice. That notice opens
		// NoticeWaiDetailActivity with its link as linkurl, rather than NoticeDetailActivity with
		// content_id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertNotEquals(first, title.getText().toString());
		bar.performClick();
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeWaiDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(((Content) bar.getTag()).getLinkURL(), started.getStringExtra("linkurl"));
	}

	@Test
	public void aBannerWithALinkOpensItsPage() throws Exception {
		final ViewPager banner = (ViewPager) main.findViewById(R.id.home_recommend_pager);
		AppHost.waitFor(() -> banner.getAdapter().getCount() > 1);
		View link = null;
		// Walks the banner's pages until a shown image's Content tag has a non-empty url; drive()
		// lets each page's views be made before they are searched.
		for (int page = 0; link == null && page < banner.getAdapter().getCount(); page++) {
			banner.setCurrentItem(page, false);
			AppHost.drive();
			for (int i = 0; i < banner.getChildCount(); i++) {
				View image = banner.getChildAt(i).findViewById(R.id.recommend_image);
				Content item = (Content) image.getTag();
				if (item != null && !TextUtils.isEmpty(item.getUrl())) {
					link = image;
				}
			}
		}
		String url = ((Content) link.getTag()).getUrl();
		// The url must end in /page/game?id=1 on any http host.
		assertTrue(url, url.matches("http://.*/page/game\\?id=1"));
		link.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// The started intent is fed to a new WebViewActivity, which must load exactly that url.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// The banner switches every six seconds while the main screen is there, and stops when it goes.
		int shown = banner.getCurrentItem();
		// Seven seconds covers one six-second switch. After destroy, thirteen seconds would cover
		// two switches, yet the page stays the same.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNotEquals(shown, banner.getCurrentItem());
		controller.pause().stop().destroy();
		shown = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(shown, banner.getCurrentItem());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesOnceShowsTheToast() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int shown = ShadowToast.shownToastCount();
		// The first press only raises the toast and starts the two-second window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The screen times the presses by the wall clock.
		Thread.sleep(2100);
		// After 2.1 s the window has lapsed, so this press counts as a first press again: a second
		// toast and no finish.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		assertEquals(shown + 2, ShadowToast.shownToastCount());

		// This press comes right after the one before, well within two seconds, so the activity
		// finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
