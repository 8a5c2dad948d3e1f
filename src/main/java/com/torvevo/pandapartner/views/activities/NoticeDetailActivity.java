/*
 * Shows one notice in a WebView built from a bundled HTML template. Once the template finishes
 * loading, a NoticeDetailTask fetches the notice for the content_id intent extra and parses it
 * into the content field. onPostExecute then hides the loading layout and calls showContent, which
 * pushes the title, date, intro, body and either an image or a video button into the page through
 * JavaScript calls. Page scripts can call back into the activity, under the name news, to get the
 * body text or start video playback. Each value passed into those script calls is escaped by
 * jsString.
 */
package com.torvevo.pandapartner.views.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseFinalActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.player.SimplePlayerActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoticeDetailActivity extends BaseFinalActivity implements ImageLoaderInterface{

	@ViewInject(id=R.id.activity_title_text_view)
	TextView tv_title;
	@ViewInject(id = R.id.activity_back_button_user, click = "onclickView")
	ImageButton back;
	private RelativeLayout progress;
	private WebView webView;
	private Content content;
	private NoticeDetailTask task;
	private int content_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		tv_title.setText("公告详情");
		findView();
	}
	
	@SuppressLint("JavascriptInterface")
	private void findView() {
		progress = (RelativeLayout) findViewById(R.id.loading_layout);
		
		webView = (WebView) findViewById(R.id.webView1);
		// Exposes the @JavascriptInterface methods (showContent, getContent and playVideo) to page
		// scripts as the object news.
		webView.addJavascriptInterface(this, "news");
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new NewsWebChromeClient());
		
		webView.loadUrl("file:///android_asset/shownews.html");
		webView.setWebChromeClient(new NewsWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("NewsDetailActivity onPageStarted");
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("NewsDetailActivity onPageFinished");
				super.onPageFinished(view, url);
				
				// Fetching only after onPageFinished means the template's JavaScript functions
				// exist before showContent calls them. A missing extra gives id 0.
				content_id = NoticeDetailActivity.this.getIntent().getIntExtra("content_id", 0);
				task = new NoticeDetailTask();
				task.execute();
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				String localUrl = null;
				
				if (localUrl != null) {
					webView.loadUrl("javascript:setLocalImg('" + jsString(url) + "', '" + jsString(localUrl) + "')");
					System.out.println("onLoadResource:" + url + " local:" +localUrl);
				}
				super.onLoadResource(view, localUrl);
			}
		});
	}

	class NewsWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alert messages from the page are also shown as a toast.
			showToast(message);
			return false;
		}
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			showContent();
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
		
	}
	
	@JavascriptInterface
	public void showContent() {
		try {
			if (content != null) {
				// Each loadUrl("javascript:...") call runs one template function. The calls are
				// posted to a Handler bound to the calling thread's looper instead of running
				// inline.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							webView.loadUrl("javascript:setTitle('" + jsString(String.valueOf(content.getTitle())) + "')");
							webView.loadUrl("javascript:setCreated('" + jsString(String.valueOf(content.getCreated())) + "')");
							if (!TextUtils.isEmpty(content.getIntroduce())) {
								// Intro and body are URL-encoded and then escaped with jsString, so
								// the template must decode them; "+" stands for a space.
								webView.loadUrl("javascript:setIntro('简介：" + jsString(java.net.URLEncoder.encode(content.getIntroduce(), "UTF-8")) + "')");
							}
							webView.loadUrl("javascript:setContent('" + jsString(java.net.URLEncoder.encode(content.getContent(), "UTF-8")) + "')");
							// Type 1 shows a video button, passing the image URL when one is set.
							// Any other type shows the image only if its URL is not empty.
							if (content.getType() == 1) {
								if (!"".equals(content.getImgUrl()) && content.getImgUrl() != null) {
									webView.loadUrl("javascript:showVideoBtn('" + jsString(content.getImgUrl()) + "')");
								} else {
									webView.loadUrl("javascript:showVideoBtn()");
								}
							} else {
								if (!TextUtils.isEmpty(content.getImgUrl())) {
									webView.loadUrl("javascript:setImg('" + jsString(content.getImgUrl()) + "')");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String jsString(String s) {
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters
			// such as Chinese characters, so without it they would pass through unescaped.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	@JavascriptInterface
	public String getContent() {
		// Returns an empty string until the task has parsed the notice.
		if (content == null) return "";
		return content.getContent();
	}
	
	@JavascriptInterface
	public void playVideo() {
		if (!TextUtils.isEmpty(content.getPath())) {
			Intent intent = new Intent(NoticeDetailActivity.this, SimplePlayerActivity.class);
			intent.putExtra("playUrl", content.getPath());
			startActivity(intent);
		} else {
			NoticeDetailActivity.this.showToast("没有播放资源");
		}
	}
	
	class NoticeDetailTask extends MyAsyncTask {
		
		@Override
		protected Object doInBackground() {
			try {
				reins.add(rein);
				String json = CisApi.getNoticeDetail(rein, content_id);
				// Writes the shared content field on the worker thread, and onPostExecute reads it
				// on the main thread after this returns. If the fetch or the parse throws, content
				// stays null and the toast reports that no details exist.
				content = JsonParser.parseNoticeDetail(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			if (content != null)
				showContent();
			else {
				showToast("暂无公告详情");
			}
		}
	}

	public void onclickView(View v) {
		// Only the back button, wired through the ViewInject click attribute, is handled here.
		if (v == back) {
			finish();
		}
	}
	
}
