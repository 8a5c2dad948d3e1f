/*
 * Shows the page named by the launching intent's data URI in a WebView with JavaScript enabled,
 * under a title bar with a back button. The title starts as the app name and is replaced whenever
 * the chrome client or the page-finished callback reports a non-null page title. The progress bar
 * tracks load progress; it appears when a page starts and hides when it finishes. Links open in
 * the same WebView, and the Back key walks its history before leaving the activity.
 */
package com.torvevo.pandapartner.views.web;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView web;
	private WebSettings settings;
	private ProgressBar progressBar;
	private TextView titleText;
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Only a missing resource is caught here; that case closes the activity and shows a
		// failure toast.
		try {
			backBtn = (ImageButton) findViewById(R.id.activity_back_button);
			backBtn.setOnClickListener(this);
			titleText = (TextView) findViewById(R.id.activity_title_text_view);
			titleText.setText(getResources().getString(R.string.app_name));
			progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			web = (WebView) findViewById(R.id.webview);
			web.setWebChromeClient(new MyWebChromeClient());
			web.setWebViewClient(new MyWebViewClient());
			settings = web.getSettings();
			// 使支持javascript
			settings.setJavaScriptEnabled(true);

			// The intent must carry a data URI, which is loaded exactly as given.
			Uri uri = getIntent().getData();
			String url = uri.toString();
			web.loadUrl(url);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			finish();
			showToast("加载失败!");
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
		if (backBtn == v) {
			finish();
		}
	}

	/**
	 * Activity 类里面声明的这个虚函数可以让你观察和处理 所有的 KeyEvent。<br>
	 * 虚函数可以让父类的方法，在子类中有不同的实现。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// 如果点击返回键,webView 可以回退的话,webView 就回退
		if (keyCode == KeyEvent.KEYCODE_BACK && web != null && web.canGoBack()) {
			// 默认应用程序在它的栈里只有有限数量的 activity。当新的 Activity 登场时，它会进到 stack
			// 的顶部，用来接收用户输入。当用户按下 BACK 键，该activity 被弹出并销毁，
			// 前一个 activity 会恢复来接收输入。
			web.goBack(); // goBack()表示返回WebView的上一页面
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			System.out.println("onReceivedTitle " + title);
			if (titleText != null && title != null) {
				titleText.setText(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The WebView reports 0 to 100, which matches the ProgressBar's default maximum of
			// 100.
			progressBar.setProgress(newProgress);

			System.out.println("onProgressChanged " + newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("onPageStarted " + url);
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// When both callbacks fire, this title overwrites the one from onReceivedTitle; a null
			// title keeps the current text.
			progressBar.setVisibility(View.GONE);
			String title = view.getTitle();
			System.out.println("onPageFinished title: " + title + " url:" + url);
			if (titleText != null && title != null) {
				titleText.setText(title);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading " + url);
			// Loading the URL here and returning true keeps every navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}

	}

}
