/*
 * Shows a notice's external page. onCreate loads the URL from the "linkurl" extra into a WebView
 * with JavaScript enabled. The title-bar back button closes the screen, and the hardware Back key
 * first steps back through the pages opened inside the WebView.
 */
package com.torvevo.pandapartner.views.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BaseFinalActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 外链公告: shows the page of the notice's link ("linkurl") in a WebView.
 */
public class NoticeWaiDetailActivity extends BaseFinalActivity {

	@ViewInject(id = R.id.activity_title_text_view)
	TextView tv_title;
	/**
	 * The click attribute sends taps on this button to onclickView.
	 */
	@ViewInject(id = R.id.activity_back_button_user, click = "onclickView")
	ImageButton back;
	@ViewInject(id = R.id.notice_wai_webview)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The annotated views are only touched after this call, once the layout they refer to is
		// set.
		setContentView(R.layout.activity_notice_wai_detail);
		tv_title.setText("公告详情");
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView, as in WebViewActivity.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("linkurl"));
	}

	public void onclickView(View v) {
		// Back is the only view whose clicks are routed here.
		if (v == back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Returning true consumes the key, so the activity stays open. With no page history
			// left, Back gets the default handling instead.
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
