/*
 * Shows one activity entry's title and web page in a pop-up screen. onCreate inflates the layout,
 * findView binds the back button, title and web view, and init reads the entry passed in the
 * intent and loads its URL with JavaScript turned on.
 */
package com.torvevo.pandapartner.views.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.ActivityContent;

@SuppressLint("SetJavaScriptEnabled")
public class ActivitiesDetailPopActivity extends BasePopActivity{
	
	private WebView webView;
	private ActivityContent ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_detail_pop);
		findView();
		init();
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.activities_detail_backbtn);
		titleView = (TextView) findViewById(R.id.activities_detail_titleview);
		webView = (WebView) findViewById(R.id.activities_detail_webview);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(new BasePopActivity.OnBackButtonClickListener());
		Intent intent = getIntent();
		// The key must match the one the list screen stores the entry under. If the extra is
		// missing, the title and page stay empty.
		ac = (ActivityContent) intent.getSerializableExtra("activitiesContent");
		if (ac != null) {
			setTitleText(ac.getTitle());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(ac.getUrl());
		}
	}
}
