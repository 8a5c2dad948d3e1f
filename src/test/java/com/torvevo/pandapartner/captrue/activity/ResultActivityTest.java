/*
 * Builds ResultActivity with a "result" extra through setup, which runs create, start and resume
 * so the views are filled. The test reads the result text view, then clicks the copy or link
 * button. Toast text, clipboard content and the started intent are read back through Robolectric
 * shadows.
 */
package com.torvevo.pandapartner.captrue.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvevo.pandapartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 37: a scan result shows as text to copy, or as a link to open; an empty one says so. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	private static ResultActivity show(String result) {
		return Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("result", result)).setup().get();
	}

	private static String text(ResultActivity screen) {
		return ((TextView) screen.findViewById(R.id.code_result_textView)).getText().toString();
	}

	@Test
	public void textIsShownAndCopiedAndALinkOpens() {
		ResultActivity textResult = show("熊猫 123");
		// Plain text gets an ASCII-colon prefix, while the link label uses a full-width colon.
		assertEquals("文本:熊猫 123", text(textResult));
		textResult.findViewById(R.id.zxing_copy_button).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) textResult.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("熊猫 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// An upper-case scheme is still recognised as a link.
		ResultActivity link = show("HTTP://Example.com/Path?Q=1");
		assertEquals("网址：HTTP://Example.com/Path?Q=1", text(link));
		link.findViewById(R.id.zxing_link_button).performClick();
		Intent opened = shadowOf(link).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// only the scheme is lowercased
		assertEquals("http://Example.com/Path?Q=1", opened.getDataString());
	}

	@Test
	public void anEmptyResultSaysSoAndOffersNoCopy() {
		// An empty result shows the apology text, and the copy button is GONE.
		ResultActivity empty = show("");
		assertEquals("对不起，二维码没有结果", text(empty));
		assertEquals(View.GONE, empty.findViewById(R.id.zxing_copy_button).getVisibility());
	}
}
