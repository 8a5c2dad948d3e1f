/*
 * Hosts the detail page for one content item: a video player on top and a tabbed ViewPager below.
 * A handler, chosen from the detail type in the launching intent, fills the page content. onCreate
 * reads the id, type, title, web channel and tag extras, sets up the window and a phone-state
 * listener, then binds the views. init sizes the player to a 16:9 strip, hooks up its full-screen
 * and back callbacks, and hands control to the handler through handle(). Full screen is entered by
 * requesting landscape orientation; onConfigurationChanged then hides the title bar, tabs and
 * pager and stretches the player, and portrait restores them. Viewing history goes through the
 * handler on pause, when the player is prepared, and on finish.
 */
package com.torvevo.pandapartner.views.detail;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.util.Rein;
import com.torvevo.pandapartner.views.detail.handlers.BaseDetailHandler;
import com.torvevo.pandapartner.views.detail.handlers.DramaDetailHandler;
import com.torvevo.pandapartner.views.detail.handlers.LiveChannelDetailHandler;
import com.torvevo.pandapartner.views.detail.handlers.NormalVodDetailHandler;
import com.torvevo.pandapartner.views.detail.handlers.TVProgramDetailHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class DetailPopActivity extends BasePopActivity {

	/**
	 * Intent extra keys through which a caller passes the item id, its title and its type, which
	 * is one of the five type constants below.
	 */
	public final static String DETAIL_ID = "detailId";
	public final static String DETAIL_TITLE = "detailTitle";
	public final static String DETAIL_TYPE = "detailType";
	
	// 五种类型
	public final static int LIVE_CHANNEL = 1;
	public final static int NORMAL_VOD = 2;
	public final static int MOVIE = 3;
	public final static int DRAMA = 4;
	public final static int TV_PROGRAMS = 5;
	
	private int detailId;
	private int detailType;
	private String detail_Title;
	
	// 两种状态
	private boolean isPaused = false;
	/**
	 * True while full screen has been requested; switchFS, the player's back callback and the back
	 * key all read it.
	 */
	private boolean isFS = false;
	
	private String videoWebChannel;
	private String jsonString;
	private String videoTag;
	
	private RelativeLayout titleBar;
	// 组件
	private PageVideoPlayer player;
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	
	private BaseDetailHandler handler;
	private CustomPhoneStateListener phoneListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);	// 全屏
			// 电话监听器
			TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			// Pauses the player when a call starts ringing; onDestroy stops listening.
			phoneListener = new CustomPhoneStateListener();
			mgr.listen(phoneListener, CustomPhoneStateListener.LISTEN_CALL_STATE);
			// 读取数据
			detailId = this.getIntent().getIntExtra(DETAIL_ID, 0);
			// A missing extra yields 0 for both id and type. Type 0 matches none of the constants,
			// so init falls through to the default handler.
			detailType = this.getIntent().getIntExtra(DETAIL_TYPE, 0);
			detail_Title = this.getIntent().getStringExtra(DETAIL_TITLE);
			videoWebChannel = getIntent().getStringExtra("videoWebChannel");
			videoTag = getIntent().getStringExtra("videoTag");
			// The theme is set before the content view is inflated, so that it takes effect for
			// the live-channel layout.
			if (detailType == LIVE_CHANNEL) {
				// 直播频道使用单独的样式
				setTheme(R.style.DetailPlaylistIndicatorStyle); 
			}
	
			// Window features must be requested before the content view is set, or Android throws
			// an AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_base_detial_pop);
				
			findView();
			checkNetworkToInit(); // 检查网络后初始化
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	protected void findView() {
		super.findView();
		titleBar = (RelativeLayout) findViewById(R.id.base_detail_titlebar);
		player = (PageVideoPlayer) findViewById(R.id.base_detail_player);
		indicator = (TabPageIndicator) findViewById(R.id.base_detail_indicator);
		viewPager = (ViewPager) findViewById(R.id.base_detail_viewpager);
	}

	@Override
	protected void init() {
		try {
			super.init();
			// Keeps three pages on each side of the current tab alive, so swiping between tabs
			// does not rebuild them.
			viewPager.setOffscreenPageLimit(3);
			ViewGroup.LayoutParams params = getPlayer().getLayoutParams();
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			// The integer division runs first, so the height is rounded down to a multiple of 9.
			// For example, a 1080-pixel width gives 1080/16 = 67, and 67 times 9 = 603, not 607.5.
			params.height = params.width / 16 * 9;
			getPlayer().setLayoutParams(params);
			
			getPlayer().setOnPageVideoFullScreenListener(
					new PageVideoPlayer.OnPageVideoFullScreenListener() {
						@Override
						public void onFullScreen() {
							DetailPopActivity.this.switchFS();
						}
					});
			getPlayer().setOnPageVideoBackListener(
					new PageVideoPlayer.OnPageVideoBackListener() {
						@Override
						public void onBackClick() {
							// The player's back button only leaves full screen; outside full
							// screen it does nothing here.
							if (isFS) DetailPopActivity.this.switchFS();
						}
					});
			getPlayer().setVideoTag(videoTag);

			// NORMAL_VOD and MOVIE share one handler. Any unknown type, including the default 0,
			// also gets NormalVodDetailHandler.
			switch (getDetailType())
			{
				case LIVE_CHANNEL:
					handler = new LiveChannelDetailHandler(this);
					break;
				case NORMAL_VOD:
				case MOVIE:
					handler = new NormalVodDetailHandler(this);
					break;
				case DRAMA:
					handler = new DramaDetailHandler(this);
					break;
				case TV_PROGRAMS:
					handler = new TVProgramDetailHandler(this);
					break;
				default:
					handler = new NormalVodDetailHandler(this);
					break;
			}
			handler.handle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void finish() {
		
		System.out.println("DetailPopActivity finish ~~~~");
		// Records history through the handler, then clears the player and releases its media
		// handler before the activity closes.
		handler.addHistory();
		if (getPlayer() != null) {
			getPlayer().clear();
			getPlayer().mpHandler.release();
		}

		super.finish();
	}
	@Override
	public void onDestroy() {
		// Unregistering with LISTEN_NONE stops ringing events from reaching this activity after it
		// is gone. The null check covers an onCreate that failed before the listener was created.
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, CustomPhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		System.out.println("DetailPopActivity onStop ~~~~");
		if (this.getPlayer() != null) {
			super.onStop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("DetailPopActivity onPause ~~~~ handler = " + handler);
		// History is saved on pause only when the media handler reports the video as prepared and
		// a handler exists. A page left before playback was prepared therefore writes nothing
		// here.
		if (this.getPlayer() != null && getPlayer().mpHandler.getPrepared() && handler != null) 
			handler.addHistory();
		// Mirrors the pause state and is cleared again in onResume.
		isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("DetailPopActivity onResume ~~~~ handler = "
				+ handler + ", isPaused = " + isPaused);
		isPaused = false;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		System.out.println("DetailPopActivity onRestart ~~~~ handler = " + handler);
	}

	@Override
	public void setTitleText(String title) {
		super.setTitleText(title);
		// The title is also copied into the player's own title text. The null check covers calls
		// made before findView has bound the player.
		if (this.getPlayer() != null) {
			getPlayer().setTitleText(title);		
		}
	}

	public RelativeLayout getTitleBar() {
		return titleBar;
	}
	
	public PageVideoPlayer getPlayer() {
		return player;
	}

	public int getDetailId() {
		return detailId;
	}

	public int getDetailType() {
		return detailType;
	}

	public String getDetail_Title() {
		return detail_Title;
	}

	public String getVideoWebChannel() {
		return videoWebChannel;
	}

	public void setVideoWebChannel(String videoWebChannel) {
		this.videoWebChannel = videoWebChannel;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public TabPageIndicator getIndicator() {
		return indicator;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public List<Rein> getReins() {
		return reins;
	}
	
	/**
	 * Swaps the favourite button between its two selector drawables; the one with the 2 suffix
	 * marks the favourite state.
	 */
	public void showFavorite(boolean isFavorite) {
		if (isFavorite) {
			getPlayer().getFavoriteBtn().setImageResource(R.drawable.video_player_favorite2_button_selector);
		} else {
			getPlayer().getFavoriteBtn().setImageResource(R.drawable.video_player_favorite_button_selector);
		}
	}
	
	/**
	 * Same swap for the zan button; the 2-suffixed drawable is used when isZan is true.
	 */
	public void showZan(boolean isZan) {
		if (isZan) {
			getPlayer().getZanBtn().setImageResource(R.drawable.video_player_zan2_button_selector);
		} else {
			getPlayer().getZanBtn().setImageResource(R.drawable.video_player_zan_button_selector);
		}
	}
	
	/**
	 * Toggles on isFS. The layout change itself happens in onConfigurationChanged once the
	 * orientation switch arrives.
	 */
	public void switchFS() {
		if (isFS)
			ns();
		else
			fs();
	}

	// 进入全屏模式
	public void fs() {
		try {
			if (this.player != null) {
				isFS = true;
				// Requesting landscape leads to a configuration change, and onConfigurationChanged
				// does the actual resizing.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 退出全屏模式
	public void ns() {
		try {
			if (this.player != null) {
				isFS = false;
				// Requesting portrait sends the layout back through onConfigurationChanged's
				// portrait branch.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the current resources rather than from newConfig. Any
		// orientation other than landscape or portrait leaves the layout untouched.
		if (this.player != null) {
			ViewGroup.LayoutParams params = getPlayer().getLayoutParams();
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			// 切换为横屏
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				titleBar.setVisibility(View.GONE);
				indicator.setVisibility(View.GONE);
				this.viewPager.setVisibility(View.GONE);
				
				params.width = getWindowManager().getDefaultDisplay()
						.getWidth();
				// In landscape the player takes the whole display, for example 1920 by 1080, while
				// the title bar, tabs and pager are hidden.
				params.height = getWindowManager().getDefaultDisplay()
						.getHeight();
				getPlayer().setLayoutParams(params);
				getPlayer().setFullScreen();
			}
			// 切换为竖屏
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				titleBar.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.VISIBLE);
				this.viewPager.setVisibility(View.VISIBLE);
				
				params.width = getWindowManager().getDefaultDisplay()
						.getWidth();
				// Back in portrait, the 16:9 strip is recomputed from the new width with the same
				// rounding as in init.
				params.height = params.width / 16 * 9;
				getPlayer().setLayoutParams(params);
				getPlayer().setNormalScreen();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, the back key returns to portrait instead of leaving the page; otherwise
		// normal back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isFS) {
			switchFS();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	class CustomPhoneStateListener extends PhoneStateListener {
		public CustomPhoneStateListener() {
			super();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only the ringing state is acted on; answering or ending a call does not resume
			// playback.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
                if(DetailPopActivity.this.getPlayer() != null) {
                		DetailPopActivity.this.getPlayer().pause();
                }
			}
		}

	}
}
