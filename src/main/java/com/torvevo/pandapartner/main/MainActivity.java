/*
 * Hosts the main tab fragment under a title bar with search, history and user buttons, and binds a
 * download service and an appointment service whose instances are kept in static fields for other
 * code to reach. Creation sets off a startup chain: LatestNoticeTask fetches up to three notices
 * and shows the first in a dialog; its button, an empty or failed fetch leads to
 * alertLatestHistory. That offers to resume the last watched item; declining, or having no
 * history, leads to showLatestNotices, which rotates the notices through a banner. Activity
 * results are forwarded to one registered listener.
 */
package com.torvevo.pandapartner.main;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BaseActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.download.DownloadService;
import com.torvevo.pandapartner.service.AppointService;
import com.torvevo.pandapartner.user.UserCenterActivity;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;
import com.torvevo.pandapartner.views.handlers.NoticeDetailHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;
import com.torvevo.pandapartner.views.history.HistoryPopActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
	
	public TranslateAnimation noticeAnimation;
	public ArrayList<Content> noticeList;
	public LatestNoticeTask noticeTask;
	public Runnable noticeRunnable;
	public Handler noticeHandler;
	public MainTabFragment mainTabFragment;
	private OnMainActivtiResultListener resultListener;
	private TextView titleView;
	private ImageView titleIcon;
	private ImageButton searchButton;
	private ImageButton historyButton;
	private ImageButton userButton;
	private LinearLayout noticeLayout;
	private TextView noticeTextView; //滚动通知栏
	/**
	 * Static so it can be read without an activity reference; it is null until the binding
	 * connects and again after a disconnect.
	 */
	private static AppointService appointService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try{
			findView();  //初始化控件
			init();
			UmengUpdateAgent.setDefault(); 
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			MobileAppTracker.initialize(this);
	
			startDownloadService();	
			startAppointService();
			getLatestNotices();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static AppointService getAppointService(){
		return appointService;
	}
	
	/**
	 * Does nothing while the service is not bound, so callers need no null check of their own.
	 */
	public static void resetAppointService(){
		System.out.println("PandaPartnerApplication resetAppointService appointService = " + appointService);
		if(appointService!=null){
			appointService.reset();
		}
	}

	private ServiceConnection appointServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {		
			try{
				System.out.println("AppointServiceConnection onServiceConnected !!!");
				// A binder of another type is ignored and leaves appointService unset.
				if(service instanceof AppointService.AppointServiceBinder){					
					appointService = ((AppointService.AppointServiceBinder)service).getService();
					resetAppointService();				
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			appointService = null;
		}	
		
	};
	
	
	
	private void startAppointService(){
		try{
			Intent intent = new Intent(this, AppointService.class);
			bindService(intent, appointServiceConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void findView(){
		titleIcon = (ImageView)findViewById(R.id.main_title_icon);
		titleView = (TextView)findViewById(R.id.main_title_textview);
		searchButton = (ImageButton)findViewById(R.id.main_search_button);
		historyButton = (ImageButton)findViewById(R.id.main_history_button);
		userButton = (ImageButton)findViewById(R.id.main_user_button);
		noticeLayout = (LinearLayout)findViewById(R.id.main_notice_layout);
		noticeTextView = (TextView)findViewById(R.id.main_notice_textview);
	}
	
	private void init(){	
		titleView.setOnClickListener(new OnFoldClickListner());
		searchButton.setOnClickListener(new OnSearchClickListener());
		historyButton.setOnClickListener(new OnHistoryClickListener());
		userButton.setOnClickListener(new OnUserClickListener());
		mainTabFragment = new MainTabFragment();
		FragmentManager fManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		
		ft.add(R.id.main_content_layout, mainTabFragment, "maintab");
		ft.commit();
	}
	
	/**
	 * After hiding the tabs the title shows the expand icon, after showing them the collapse icon;
	 * setBounds is needed because setCompoundDrawables draws nothing for a drawable without
	 * bounds.
	 */
	public void toggleTab(){
		if(mainTabFragment.isShowTabLayout()){
			mainTabFragment.hideTabLayout();
			Drawable d = getResources().getDrawable(R.drawable.expand_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight() );
			titleView.setCompoundDrawables(null, null, d, null);
		}else{
			mainTabFragment.showTabLayout();
			Drawable d = getResources().getDrawable(R.drawable.collapse_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight() );
			titleView.setCompoundDrawables(null, null, d, null);
		}
	}
	
	
	public void setTitleText(String title){
		// The first fixed tab title swaps the text title for the image logo; the text is still
		// updated so it is right when shown again.
		if(MainTabFragment.fixed_tabs[0].equals(title)){
			showIcon();
		}else{
			hideIcon();
		}
		titleView.setText(title);
	}
	
	public void showIcon(){
		titleView.setVisibility(View.GONE);
		titleIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideIcon(){
		titleView.setVisibility(View.VISIBLE);
		titleIcon.setVisibility(View.GONE);
	}
	
	private long exitTime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first closes the subscription layout; otherwise two presses within 2000 ms exit.
		// With a press at 10000 ms showing the toast, one at 11500 (1500 apart) finishes, while
		// one at 12500 (2500 apart) toasts again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mainTabFragment.isShowSubscriptionLayout()){
				mainTabFragment.hideSubscriptionLayout();
			}else if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// true for back means the system's default back handling never runs.
		return flag;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		StatService.onResume(this);
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		StatService.onPause(this);
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}
	
	@Override
	public void onDestroy(){
		// Both connections bound during onCreate are released; any exception is caught so
		// super.onDestroy still runs.
		try{
			if(mConnectionDownloadService!=null){
				unbindService(mConnectionDownloadService);
			}
			if(appointServiceConnection!=null){
				unbindService(appointServiceConnection);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	public static DownloadService mDownloadService;
	private ServiceConnection mConnectionDownloadService = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {	
				System.out.println("MainActivity mConnectionDownloadService onServiceConnected !!!!");
				mDownloadService = ((DownloadService.LocalBinder) binder).getService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			try {	
				System.out.println("MainActivity mConnectionDownloadService onServiceDisconnected !!!!");
				mDownloadService = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void startDownloadService() {
		try {	
			System.out.println("MainActivity startDownloadService !!!!");
			Intent intent = new Intent(this, DownloadService.class);
			// Starting the service before binding keeps it running after onDestroy unbinds, until
			// stopDownloadService stops it.
			startService(intent);
			bindService(intent, mConnectionDownloadService, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopDownloadService(){
		try{
			Intent intent = new Intent(this, DownloadService.class);
			stopService(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	class OnFoldClickListner implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			toggleTab();
		}
	}
	
	class OnSearchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			try{
				 Utils.onClickStatistics("搜索", "", "导航按钮", MainActivity.this);
				 Intent intent = new Intent(MainActivity.this, SelectHotActivity.class);
				 startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
	
	class OnUserClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Utils.onClickStatistics("用户中心", "", "导航按钮", MainActivity.this);
			Intent mIntentUserCenter = new Intent(MainActivity.this, UserCenterActivity.class);
			startActivity(mIntentUserCenter);
		}	
	}
	
	
	class OnHistoryClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Utils.onClickStatistics("观看历史", "", "导航按钮", MainActivity.this);
			Intent intent = new Intent(MainActivity.this, HistoryPopActivity.class);
			startActivity(intent);
		}	
	}
	
	class OnHistoryAlertClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			alertLatestHistory();
		}	
	}
	
	/**
	 * Only one listener is kept; a new registration replaces the previous one.
	 */
	public void setOnResultListener(OnMainActivtiResultListener listener){
		this.resultListener = listener;
	}
	
	public interface  OnMainActivtiResultListener { 
		public void onResult(int requestCode, int resultCode, Intent data) ;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("MainActivity onActivityResult ");
		super.onActivityResult(requestCode, resultCode, data);
		if(resultListener!=null){
			resultListener.onResult(requestCode, resultCode, data);
		}
	}
	
	private void alertLatestHistory(){
		final Content content = HistoryHandler.getLatestHistory();
		if(content==null){
			showLatestNotices();
		}else{
			// The stored playback position is in milliseconds and is passed as seconds, so 3723000
			// becomes 3723.
			String time = TimeHandler.getHHMMSS(content.getCurrentTime()/1000);
			String txt = "您上次【"+content.getTitle()+"】观看到"+time+"，是否继续观看？";
			final Dialog dialog = new Dialog(MainActivity.this,R.style.mainNoticeDialogStyle);
			// Touching outside cannot dismiss the dialog, so the user goes on through one of its
			// two buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.main_history_dialog);
			dialog.findViewById(R.id.main_history_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					showLatestNotices();
				}
			});
			dialog.findViewById(R.id.main_history_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
				// Resuming opens the detail screen and skips the notice banner.
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent(MainActivity.this,DetailPopActivity.class);
					intent.putExtra("detailId", content.getId());
					intent.putExtra("detailType", content.getDetailType());
					startActivity(intent);
				}
				
			});
			TextView contentView = (TextView)dialog.findViewById(R.id.main_history_dialog_textview);
			contentView.setText(txt);
			dialog.show();
		}
	}
	
	private void getLatestNotices(){
		// Cleared first so a failed fetch leaves it null, which sends onPostExecute straight to
		// alertLatestHistory.
		noticeList = null;
		noticeTask = new LatestNoticeTask();
		noticeTask.execute();
	}
	
	private void showLatestNotices(){
		// The list still holds the notice already shown in the dialog, so the banner starts with
		// it too.
		if(noticeList!=null&&noticeList.size()!=0){
			noticeLayout.setVisibility(View.VISIBLE);
			noticeLayout.setOnClickListener(new OnNoticeClickListener());
			// Each new title slides up 100 pixels into place over 500 ms.
			noticeAnimation = new TranslateAnimation(0,0,100,0);
			noticeAnimation.setDuration(500);
			noticeRunnable = new Runnable() {
				@Override
				public void run() {
					if(noticeList.size()==0){					
						noticeTextView.setText("");
						noticeLayout.setVisibility(View.GONE);
					}else{
						Content content = noticeList.remove(0);
						noticeLayout.setTag(content);
						noticeTextView.setText(content.getTitle());
						noticeTextView.startAnimation(noticeAnimation);
						noticeHandler.postDelayed(noticeRunnable, 4000);
					}
				}
			};
			// The handler is bound to the looper of the thread calling this method, where the
			// runnable then runs.
			noticeHandler = new Handler();
			noticeHandler.postDelayed(noticeRunnable, 0);
		}				
	}
	
	class OnNoticeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v!=null){
				// The tag is the notice the rotation put on screen last; before any is set there
				// is nothing to open.
				Content content = (Content)v.getTag();
				if(content!=null){
					NoticeDetailHandler.openDetailActivity(content, MainActivity.this);
				}
			}
		}
		
	}
	
	class LatestNoticeTask extends MyAsyncTask{
		@Override
		protected Object doInBackground() {
			try{
				Page page = new Page();
				// Asks for at most three notices, from the page a new Page starts on.
				page.setPerPage(3);
				String jsonString = CisApi.getNoticeList(rein,page) ; 
				noticeList = JsonParser.parseNoticeList(jsonString);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(noticeList!=null){
				if(noticeList.size()!=0){
					// The first notice is shown in the dialog but not removed, so it stays at the
					// head for the banner.
					final Content content = noticeList.get(0);
					final Dialog dialog = new Dialog(MainActivity.this,R.style.mainNoticeDialogStyle);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setContentView(R.layout.main_notice_dialog);
					dialog.findViewById(R.id.main_notice_dialog_button).setOnClickListener(new View.OnClickListener() {	
						public void onClick(View v) {
							dialog.cancel();
							alertLatestHistory();
						}
					});
					TextView titleView = (TextView)dialog.findViewById(R.id.main_notice_dialog_titleview);
					TextView contentView = (TextView)dialog.findViewById(R.id.main_notice_dialog_contentview);
					titleView.setText(content.getTitle());
					contentView.setText(content.getIntroduce());
					dialog.show();
				}else{
					alertLatestHistory();
				}
			}else{
				alertLatestHistory();
			}
		}
	}	
	
}
