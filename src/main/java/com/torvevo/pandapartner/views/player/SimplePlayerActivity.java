/*
 * Runs a full-screen video player that reads the "playUrl" and "title" extras in onCreate, binds
 * views in findView and attaches listeners in init. Playback setup waits for the SurfaceView's
 * surface: HolderCallback.surfaceCreated gives the holder to mpHandler, registers this activity as
 * the MediaPlayer's completion, error, prepared and seek listener, and then onPlayerReady starts
 * the timers and loads the URL. Two Timers post messages to Handlers: stateTimer refreshes the
 * time labels, seek bar and play/pause icon every second, and ctrlTimer hides the control layout
 * three seconds after it appears while playback runs. The shared flags isPrepared, isPlaying,
 * isSeeking and isDraging coordinate those refreshes with user actions, lifecycle pauses and
 * incoming calls. Both the back key and playback completion finish the activity.
 */
package com.torvevo.pandapartner.views.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.views.handlers.ShareHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;
import com.torvevo.pandapartner.views.player.components.VolumeSeekBar;
import com.torvevo.pandapartner.views.player.handler.MediaPlayerHandlerNormal;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放基类
 */
public class SimplePlayerActivity extends BasePopActivity implements OnClickListener,OnCompletionListener,OnErrorListener,OnPreparedListener,OnSeekCompleteListener {
	//播放器
	protected MediaPlayerHandlerNormal mpHandler;
	/**
	 * Set true in onPlayerReady once the surface exists; setPlayURL, setPlayPause, onPause and the
	 * call listener act only after that.
	 */
	protected boolean isPrepared = false;
	/**
	 * Records whether playback was running when onPause or a ringing call paused it, so onResume
	 * restarts only in that case.
	 */
	protected boolean isPlaying = false;
	/**
	 * True from setSeek until onSeekComplete; meanwhile the state tick keeps the loading view
	 * visible.
	 */
	protected boolean isSeeking = false;

	//音量
	protected AudioManager audioManager;
	/**
	 * When true, setVolume writes 0 to the music stream while volBar keeps its position.
	 */
	protected boolean isMute = false;
	/**
	 * True while the user holds the seek bar; the state tick then skips rewriting the time labels.
	 */
	protected boolean isDraging = false;
	//view
	protected ImageButton  volBtn,shareBtn,playPauseBtn;
	protected SurfaceView surfaceView;
	protected RelativeLayout loading;
	protected RelativeLayout ctrlLayout;
	protected TextView durationView,currentView;
	protected SeekBar seekBar;
	protected VolumeSeekBar volBar;
	protected LinearLayout videoContainer;
	protected TextView  lastBtn,nextBtn;
	//view size
    protected int videoWidth;
    protected int videoHeight;
    //timer
    protected Timer ctrlTimer,stateTimer;
    /**
     * Timer tasks post empty messages to these handlers, so the view updates run on the thread
     * that created the handlers and not on the Timer threads.
     */
    protected Handler ctrlHandler,stateHandler;
    //video param
	protected String playURL,title;
	/**
	 * Kept so onDestroy can unregister this same instance with LISTEN_NONE.
	 */
	private PhoneStateListener phoneListener;

	/**
	 * The holder is handed over on every call, but the URL is loaded only once isPrepared is true.
	 * Exceptions are caught and printed here, so the declared ones never reach the caller.
	 */
	public void setPlayURL(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		try {
			System.out.println("SimplePlayerActivity setPlayURL playURL = "+url);
			mpHandler.setHolder(surfaceView.getHolder());
			if(isPrepared){
				mpHandler.setPlayLocalURL(getApplicationContext(), url, true);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Cancels both timers and nulls them, which makes a repeated clear a no-op. A message a task
	 * has already posted to a handler is still delivered.
	 */
	public void clear() {
    	if (ctrlTimer!=null) {
    		ctrlTimer.cancel();
        	ctrlTimer = null;
    	}
    	if (stateTimer!=null) {
    		stateTimer.cancel();
    		stateTimer = null;
    	}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// 去除状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Pauses playback when a call rings; registered before super.onCreate and
			// unregistered in onDestroy.
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(phoneListener = new CustomPhoneStateListener(),PhoneStateListener.LISTEN_CALL_STATE);
			super.onCreate(savedInstanceState);
			// 设置view
			setContentView(R.layout.activity_video_simple_video);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

		
			playURL = getIntent().getStringExtra("playUrl");
			title = getIntent().getStringExtra("title");
			System.out.println("--playURL----------" + playURL);

			// 加载控件
			findView();
			// findView must run first, because init attaches listeners to the fields it fills.
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton)this.findViewById(R.id.video_player_back_button);
		titleView = (TextView)this.findViewById(R.id.video_player_title_text_view);
		lastBtn = (TextView)this.findViewById(R.id.video_player_last_button);
		nextBtn= (TextView)this.findViewById(R.id.video_player_next_button);
		

		loading = (RelativeLayout) this.findViewById(R.id.loading_layout);
		ctrlLayout = (RelativeLayout) this.findViewById(R.id.simple_video_ctrl_layout);
		playPauseBtn = (ImageButton) this.findViewById(R.id.simple_video_play_pause_button);
		
		shareBtn = (ImageButton) this.findViewById(R.id.simple_video_share_button);
		currentView = (TextView)this.findViewById(R.id.simple_video_current_textview);
		durationView = (TextView) this.findViewById(R.id.simple_video_duration_textview);
		seekBar = (SeekBar) this.findViewById(R.id.simple_video_seekbar);
		volBar =(VolumeSeekBar)this.findViewById(R.id.simple_video_vol_bar);
		volBtn = (ImageButton)this.findViewById(R.id.simple_video_vol_btn);
		surfaceView = (SurfaceView) this.findViewById(R.id.simple_video_surfaceview);
		videoContainer = (LinearLayout) this.findViewById(R.id.simple_video_container);
	}

	@Override
	protected void init() {
		// mpHandler is created before the surface callback is added below, because surfaceCreated
		// dereferences it.
		mpHandler = new MediaPlayerHandlerNormal();
		loading.setVisibility(View.GONE);
		//设置监听器
		playPauseBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		lastBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		volBtn.setOnClickListener(this);
		volBar.setOnSeekBarChangeListener(new OnVolBarChangeListener());
		seekBar.setOnSeekBarChangeListener(new OnProgressBarChangeListener());		

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Converts the stream level to a fraction of the bar: for example, level 7 of 15 gives
		// 0.4667, which is progress 46 on a bar whose max is 100.
		float progress = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volBar.setProgress((int)((float)volBar.getMax() * progress));

		// Added last: the rest of the playback setup waits for surfaceCreated.
		surfaceView.getHolder().addCallback(new HolderCallback());
		
		setTitleText(title);
	}
	
	protected void onPlayerReady() {
		try {
			// A surface created again runs this again; the timers it started before are stopped.
			clear();
			// The order matters: the timers start first, and isPrepared is set before setPlayURL
			// because that method loads the URL only when the flag is true.
			initHideBackLayout();
			initStateTimer();
			isPrepared = true;
			System.out.println("基础播放器初始化完毕");
			setPlayURL(playURL);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		// Compares ids in separate ifs. lastBtn and nextBtn are registered in init but have no
		// branch here.
		if (view.getId() == playPauseBtn.getId()) {
			setPlayPause();
		}
		if (view.getId() == volBtn.getId()) {
			setMute();
		}
		if (view.getId() == shareBtn.getId()) {
			setShare();
		}
		if (view.getId() == backBtn.getId()) {
			setBack();
		}
	}

	/**
	 * Toggles playback. The loading view shown on start is hidden by the next state tick once the
	 * player reports playing and no seek is pending.
	 */
	protected void setPlayPause() {
		System.out.println("========播放========"+isPrepared);
		if(isPrepared && mpHandler!=null){
			if (mpHandler.isPlaying()) {
				mpHandler.pause();
				loading.setVisibility(View.GONE);
			} else {
				mpHandler.start();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Flips the flag, swaps the button icon and applies the result through setVolume. Because
	 * volBar is untouched, unmuting restores the previous level.
	 */
	protected void setMute() {
		try {
			isMute = !isMute;
			if (isMute) {
				volBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_mute_button_selector));
			} else {
				volBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_volume_button_selector));
			}
			setVolume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setVolume() {
		try {
			if (audioManager != null) {
				int vol = 0;
				if (!isMute) {
					// Scales the bar position to stream steps and truncates: progress 50 of 100
					// with a maximum of 15 gives 7.5, stored as 7.
					vol = (int) ((float) volBar.getProgress() / (float) volBar.getMax() * (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_VIBRATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setShare() {
		ShareHandler.ShowShareDialog(this, title, null, null);
	}

	/**
	 * The timers are cleared before finish so no task posts to the handlers after leaving.
	 * onDestroy calls clear again as a no-op.
	 */
	protected void setBack() {
		try {
			clear();
			SimplePlayerActivity.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isSeeking is set after seekTo. onSeekComplete resets it and hides the loading view.
	 */
	protected void setSeek(int seekTime) {
		if (mpHandler != null) {
			mpHandler.seekTo(seekTime);
			isSeeking = true;
			if(loading!=null){
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setCurrentText(String currentTime) {

		// Appends " / " so this label and durationView read together as "current / total".
		currentView.setText(currentTime + " / ");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Whether playback starts here depends on mpHandler's auto-play flag. The surface size is
		// fitted now and again on every later video size change.
		mpHandler.setPrepared(true);
		if (mpHandler.getIsAutoPlay()) {
			mpHandler.start();
		}
		setVideoRatio();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mp.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					try {
						setVideoRatio();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the player, then finishes through setBack so the timers are cleared too.
		mpHandler.reset();
		setBack();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(loading!=null){
			loading.setVisibility(View.GONE);
		}
		showToast("播放出错");
		clear();
		// Returning false lets MediaPlayer go on to call onCompletion, which resets the player and
		// finishes the activity.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Playback resumes after every completed seek, as long as the loading view exists.
		isSeeking = false;
		if(loading!=null){
			loading.setVisibility(View.GONE);
			mpHandler.start();
		}
	}

	/**
	 * Scales the video by the larger of its width and height ratios to ctrlLayout so it fits
	 * inside while keeping its aspect. For example, 1280x720 in a 1080x1920 layout gives ratios
	 * 1.185 and 0.375; dividing by 1.185 gives about 1080x608. A zero video size skips the resize.
	 */
	public void setVideoRatio() {
		try {
			videoWidth = mpHandler.getVideoWidth();
			videoHeight = mpHandler.getVideoHeight();
			if(videoWidth!=0&&videoHeight!=0){
				float wRatio = (float) videoWidth / (float) ctrlLayout.getWidth();
				float hRatio = (float) videoHeight / (float) ctrlLayout.getHeight();
				float ratio = Math.max(wRatio, hRatio);
				videoWidth = (int) Math.ceil((float) videoWidth / ratio);
				videoHeight = (int) Math.ceil((float) videoHeight / ratio);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(videoWidth, videoHeight);
				params.gravity = Gravity.CENTER;
				surfaceView.setLayoutParams(params);
				surfaceView.requestLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initStateTimer(){
		stateHandler = new Handler() {
			@SuppressLint("HandlerLeak") 
			@Override
			public void handleMessage(Message msg) {
				try {
					if (mpHandler != null) {
						if (!isDraging) {
							// Positions are in milliseconds and divided by 1000 for TimeHandler,
							// so 95000 becomes 95 seconds.
							setCurrentText(TimeHandler.getHHMMSS(mpHandler.getCurrentPosition() / 1000));
							durationView.setText(TimeHandler.getHHMMSS(mpHandler.getDuration() / 1000));
						}
						// Progress is position over duration times the bar max: 30000 of 120000 ms
						// on a bar of 100 gives 25.
						float floatProgress = ((float) mpHandler.getCurrentPosition() / (float) mpHandler.getDuration()) * (float) seekBar.getMax();
						seekBar.setProgress((int) floatProgress);
						if (mpHandler.isPlaying()) {
							if (isSeeking) {
								loading.setVisibility(View.VISIBLE);
							} else {
								loading.setVisibility(View.GONE);
							}
							playPauseBtn.setBackgroundDrawable(SimplePlayerActivity.this.getResources().getDrawable(R.drawable.video_player_pause_button_selector));
						} else {
							playPauseBtn.setBackgroundDrawable(SimplePlayerActivity.this.getResources().getDrawable(R.drawable.video_player_play_button_selector));
						}						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		stateTimer = new Timer(); 
		// Runs the first tick immediately, then once every 1000 ms until clear cancels it.
		stateTimer.schedule( new StateTimerTask(), 0, 1000 );
	}
	
	@SuppressLint("HandlerLeak")
	private void initHideBackLayout(){
		videoContainer.setOnTouchListener(new OnContainerTouchListener());
		// Each firing cancels any pending hide timer. It hides the controls while playing;
		// otherwise it shows them and schedules another check, so the controls stay visible while
		// paused.
		ctrlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (ctrlLayout != null) {
						if (ctrlTimer != null) {
							ctrlTimer.cancel();
							ctrlTimer = null;
						}
						if (mpHandler != null) {
							if (mpHandler.isPlaying()) {
								ctrlLayout.setVisibility(View.GONE);
							} else {
								ctrlLayout.setVisibility(View.VISIBLE);
								startTimer();
							}
						} else {
							ctrlLayout.setVisibility(View.VISIBLE);
							startTimer();
						}
						super.handleMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}  
			}
		};
		startTimer();
	}
	
	
	/**
	 * Replaces ctrlTimer without cancelling it; the touch listener and ctrlHandler cancel the
	 * previous one before calling this.
	 */
	private void startTimer(){
		ctrlTimer = new Timer();
		ctrlTimer.schedule( new HideBackTask(), 3000 );
	}
	
	@Override
	public void onPause() {
		try {
			if (mpHandler != null) {
				if(isPrepared){
					// Saves the running state so onResume restarts only what this pause stopped.
					isPlaying = mpHandler.isPlaying();
					if (isPlaying) {
						mpHandler.pause();
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		try {
			if (isPlaying) {
				if (mpHandler != null) {
					mpHandler.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onResume();
		}
	}

	@Override
	public void onDestroy() {
		try {
			clear();
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			mpHandler.release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onDestroy();
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key goes through setBack so the timers are cancelled before finishing, and it
        // is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setBack();
        	handled = true;
        }else{
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Runs on the Timer thread and only posts a message; the view work happens in ctrlHandler.
     */
    class HideBackTask extends TimerTask {  
        public void run() {  
        	try{
	        	Message message = ctrlHandler.obtainMessage();
	        	message.sendToTarget();
        	} catch (Exception e) {
				e.printStackTrace();
			} 
        }  
  
    }  
    /**
     * Like HideBackTask, it only posts to stateHandler so the refresh happens on the handler's
     * thread.
     */
    class StateTimerTask extends TimerTask {  
        public void run() {  
        	try{
	        	Message message = stateHandler.obtainMessage();
	        	message.sendToTarget();
        	} catch (Exception e) {
				e.printStackTrace();
			} 
        }  
    } 
    
    class OnProgressBarChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isDraging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isDraging = false;
			if (mpHandler != null) {
				// Converts the bar position to milliseconds: progress 40 of 100 over a 200000 ms
				// duration gives a seek to 80000.
				float percent = ((float) seekBar.getProgress() / (float) seekBar.getMax());
				int seekTime = (int) (mpHandler.getDuration() * percent);
				setSeek(seekTime);
			}
		}
	}

	class OnVolBarChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Applies every change, including the setProgress in init, because this listener is
			// attached before that call.
			setVolume();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	class HolderCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			System.out.println("SurfaceHolder changed");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			System.out.println("SurfaceHolder destroyed");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				System.out.println("SurfaceHolder created");
				// Listeners are registered again on every surface creation, and onPlayerReady
				// restarts the timers each time.
				mpHandler.setHolder(surfaceView.getHolder());
				mpHandler.getMediaPlayer().setOnCompletionListener(SimplePlayerActivity.this);
				mpHandler.getMediaPlayer().setOnErrorListener(SimplePlayerActivity.this);
				mpHandler.getMediaPlayer().setOnPreparedListener(SimplePlayerActivity.this);
				mpHandler.getMediaPlayer().setOnSeekCompleteListener(SimplePlayerActivity.this);
				
				onPlayerReady();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("=======Exception==="+e.getMessage());
			}
		}
	}
	
	class OnContainerTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			// Only a touch-down shows the controls and restarts the three-second hide timer; other
			// actions are not consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (ctrlLayout != null) {
					ctrlLayout.setVisibility(View.VISIBLE);
					if (ctrlTimer != null) {
						ctrlTimer.cancel();
						ctrlTimer = null;
					}
					startTimer();
					handled = true;
				}
			}
			return handled;
		}
	}
	class CustomPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
		    super.onCallStateChanged(state, incomingNumber);
		    // Acts only on ringing and only once the player is prepared, recording isPlaying so a
		    // later onResume restarts playback.
		    if(state==TelephonyManager.CALL_STATE_RINGING&&mpHandler!=null&&isPrepared) {
				isPlaying = mpHandler.isPlaying();
				if (isPlaying) {
					mpHandler.pause();
				}
			}	
		}
	}
}
