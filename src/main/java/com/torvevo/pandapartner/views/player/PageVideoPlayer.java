/*
 * Embeds a video player in a detail page: it inflates its own layout, wires the control buttons,
 * and drives playback through a MediaPlayerHandler that holds the MediaPlayer. A host first sets
 * the live, review, channel, content and program values and its listeners, then passes a stream
 * list to setPlayStreams. That call builds the tracking info and either opens the first stream or
 * shows the centre play button, but a URL is opened only once the SurfaceHolder callback has
 * marked the surface ready. After the player prepares, a one-second state timer refreshes the time
 * labels and seek bar, and a three-second timer hides the control bar. Seeking and stream
 * switching reopen the URL with a start offset, so startTime is added to the player's own position
 * and duration wherever times are shown.
 */
package com.torvevo.pandapartner.views.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.bean.Stream;
import com.torvevo.pandapartner.main.handler.OpenHandler;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistHandler;
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistNormalHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;
import com.torvevo.pandapartner.views.player.components.VolumeSeekBar;
import com.torvevo.pandapartner.views.player.handler.MediaPlayerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PageVideoPlayer extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		ImageLoaderInterface {
	
	// VideoTracker
	private VideoTracker vt;
	/**
	 * Metadata for the tracker, rebuilt on each setPlayStreams from the channel, the program or
	 * the content, depending on isLivePlay and isReviewVod.
	 */
	private VideoInfo videoInfo;
	
	// Context
	private Context context;
	
	// 监听器
	private OnPageVideoReadyListener readyListener;
	/**
	 * Each listener is optional: every place that fires one checks it for null first, so an unset
	 * listener just drops the event.
	 */
	private OnPageVideoBackListener backClickListener;
	private OnPageVideoFullScreenListener fsListener;
	private OnPageVideoShareListener shareListener;
	private OnPageVideoErrorListener errorListener;
	private OnPageVideoFavoriteListener favoriteListener;
	private OnPageVideoDownloadListener downloadListener;
	private OnPageVideoCompleteListener completeListener;
	private OnPageVideoListListener listListener;
	private OnPageVideoZanListener zanListener;
	private OnPlayingListener playingListener;
	
	
	// 构建控件
	protected ScrollView streamScrollView;
	protected SurfaceView surfaceView;
	protected ImageView thumbView;
	protected LinearLayout videoContainer;
	protected RelativeLayout titleBar;
	protected ImageButton backBtn;
	protected TextView titleView;
	protected TextView lastBtn;
	protected TextView nextBtn;
	protected RelativeLayout loading;
	protected RelativeLayout ctrlLayout;
	protected ImageButton playBtn;
	protected ImageButton playPauseBtn;
	protected ImageButton favoriteBtn;
	protected ImageButton shareBtn;
	protected ImageButton downloadBtn;
	protected ImageButton screenBtn;
	protected ImageButton zanBtn;
	protected LinearLayout zanLayout;
	protected TextView zanView;
	protected TextView currentView;
	protected TextView durationView;
	protected SeekBar seekBar;
	protected VolumeSeekBar volBar;
	protected ImageButton volBtn;
	protected LinearLayout volLayout;
	protected Button streamBtn;
	protected ListView streamListView;
	// 流列表
	private StreamListAdapter streamAdapter;
	
	/**
	 * True only between onPrepared and the next gotoPlay, setSeekPlay, onError or clear; it guards
	 * pause, seek, resume, completion and the state tick.
	 */
	public boolean isPlayerPrepared = false;
	/**
	 * isHolderPrepared becomes true in surfaceCreated, and gotoPlay and setSeekPlay return early
	 * until it does; isDraging stops the state tick from moving the seek bar while the user drags
	 * it.
	 */
	protected boolean isHolderPrepared = false, isPlaying = false, isSeeking = false, isMute = false, isDraging = false;
	protected AudioManager audioManager;
	/**
	 * Scratch values for setVideoRatio; after it runs, one of them is -1, which is MATCH_PARENT
	 * for the surface's layout params.
	 */
	protected int videoWidth, videoHeight; // 视频实际宽高
	public MediaPlayerHandler mpHandler;
	public int eventId = 0;
   
	// 定时器
	protected Timer ctrlTimer, stateTimer;// 定时器
	protected Handler stateHandler, ctrlHandler;// 状态定时处理器
	protected HideBackTask hideBackTask;
	protected StateTimerTask stateTimerTask;
	
	// 播放相关
	private boolean isChangeVideo;
	private boolean isAutoPlay = false;
	private boolean isLivePlay = false;
	/**
	 * Set when the surface is destroyed during playback, so that onPrepared seeks back to position
	 * after the surface returns.
	 */
	private boolean isBackHome = false;
	private boolean isReviewVod;
	private ArrayList<Stream> streams;
	/**
	 * startTime is the offset in milliseconds the current URL was opened at, sent as whole seconds
	 * in the start query; position is the programme time, in milliseconds, that the state tick
	 * last showed.
	 */
	private int startTime, position;
	private String playURL,nextLabel ,lastLabel;
	public String videoWebChannel;
	private String videoTag;
	private Channel channel;
	private Content content;
	private Program program;
	/**
	 * The last toast, cancelled before a new one is shown so messages replace each other instead
	 * of queueing.
	 */
	private Toast toast = null;
	/**
	 * Stores the context only; the child views are inflated and wired solely by the constructor
	 * that takes an AttributeSet.
	 */
	public PageVideoPlayer(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Used when the view comes from XML: it inflates the player layout into this view and looks up
	 * every child by id before init runs, because init dereferences each of these fields.
	 */
	public PageVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.simple_video_in_detail_page, this);
		titleBar = (RelativeLayout)findViewById(R.id.page_player_titlebar);
		backBtn = (ImageButton)findViewById(R.id.video_player_back_button);
		titleView = (TextView)findViewById(R.id.video_player_title_text_view);
		lastBtn = (TextView)findViewById(R.id.video_player_last_button);
		nextBtn = (TextView)findViewById(R.id.video_player_next_button);
		loading = (RelativeLayout) findViewById(R.id.loading_layout);
		ctrlLayout = (RelativeLayout)findViewById(R.id.page_player_ctrl_layout);
		backBtn = (ImageButton)findViewById(R.id.video_player_back_button);
		playBtn = (ImageButton) findViewById(R.id.page_player_center_play_button);
		playPauseBtn = (ImageButton) findViewById(R.id.page_player_play_pause_button);
		favoriteBtn = (ImageButton) findViewById(R.id.page_player_favorite_button);
		shareBtn = (ImageButton) findViewById(R.id.page_player_share_button);
		downloadBtn = (ImageButton) findViewById(R.id.page_player_download_button);
		screenBtn = (ImageButton) findViewById(R.id.page_player_screen_button);
		zanBtn = (ImageButton) findViewById(R.id.page_player_zan_button);
		zanLayout = (LinearLayout) findViewById(R.id.page_player_zan_layout);
		zanView = (TextView) findViewById(R.id.page_player_zan_textview);
		currentView = (TextView) findViewById(R.id.page_player_current_textview);
		durationView = (TextView) findViewById(R.id.page_player_duration_textview);
		seekBar = (SeekBar) findViewById(R.id.page_player_seekbar);
		volBar = (VolumeSeekBar) findViewById(R.id.page_player_vol_bar);
		volBtn = (ImageButton) findViewById(R.id.page_player_vol_btn);
		volLayout = (LinearLayout) findViewById(R.id.page_player_vol_layout);
		streamBtn = (Button)findViewById(R.id.page_player_stream_button);
		streamListView = (ListView)findViewById(R.id.page_player_stream_listview);
		surfaceView = (SurfaceView) findViewById(R.id.page_player_surfaceview);
		videoContainer = (LinearLayout) findViewById(R.id.page_player_container);
		thumbView = (ImageView) findViewById(R.id.page_player_thumb_imageview);

		// Must follow the lookups above; init registers listeners on the found views and creates
		// mpHandler and the stream adapter.
		init(); // 初始化所有控件
	}
	
	
	/**
	 * Like the one-argument constructor, it stores the context and builds no child views.
	 */
	public PageVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * These flags and the channel, content and program below are read only in initVideoTracker, so
	 * they take effect for the next setPlayStreams call.
	 */
	public void setLivePlay(boolean isLivePlay) {
		this.isLivePlay = isLivePlay;
	}
	
	public void setContent(Content content){
		this.content = content;
	}
	
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
	
	public void setReviewVod(boolean isReviewVod) {
		this.isReviewVod = isReviewVod;
	}
	public void setVideoWebChannel(String videoWebChannel) {
		this.videoWebChannel = videoWebChannel;
	}
	public void setVideoTag(String videoTag) {
        this.videoTag = videoTag;
	}
	//******************************监听器设置方法******************************//
	/**
	 * 视频窗口准备就绪，可以传递数据源和自动播放动作
	 * 
	 * @param listener
	 */
	public void setOnPageVideoReadyListener(OnPageVideoReadyListener listener) {
		this.readyListener = listener;
	}

	public void setOnPageVideoBackListener(OnPageVideoBackListener listener) {
		this.backClickListener = listener;
	}

	public void setOnPageVideoFullScreenListener(OnPageVideoFullScreenListener listener) {
		this.fsListener = listener;
	}

	public void setOnPageVideoShareListener(OnPageVideoShareListener listener) {
		this.shareListener = listener;
	}

	public void setOnPageVideoErrorListener(OnPageVideoErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnPageVideoFavoriteListener(OnPageVideoFavoriteListener listener) {
		this.favoriteListener = listener;
	}

	public void setOnPageVideoDownloadListener(OnPageVideoDownloadListener listener) {
		this.downloadListener = listener;
	}

	public void setOnPageVideoCompleteListener(OnPageVideoCompleteListener listener) {
		this.completeListener = listener;
	}
	public void setOnPageVideoListListener(OnPageVideoListListener listener) {
		this.listListener = listener;
	}
	public void setOnPlayingListener(OnPlayingListener listener) {
        this.playingListener = listener;
	}
	public void setOnPageVideoZanListener(OnPageVideoZanListener listener) {
		this.zanListener = listener;
	}
	
	//******************************其他方法******************************//

	public void setThumbnail(String imgPath) {
		// A null path or a missing thumbView does nothing; a blank path shows the default image;
		// otherwise the shared imageLoader loads the path into thumbView using options. Any
		// exception is only printed.
		try {
			if (imgPath != null && thumbView != null) {
				if (!"".equals(imgPath.trim())) {
					imageLoader.displayImage(imgPath, thumbView, options);
				}else{
					thumbView.setImageResource(R.drawable.player_default_img);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point for new media. It stores the list, the start offset and the auto-play flag, then
	 * either opens the first stream or leaves the centre play button waiting. The declared
	 * exceptions are all caught and printed, so callers never see them.
	 */
	public void setPlayStreams(ArrayList<Stream> streamList, int startTime, boolean isAutoPlay) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		try {
			System.out.println("PageVideoPlayer setPlayStreams streamList = " + streamList + ", startTime = " + startTime + ", isAutoPlay = " + isAutoPlay);
			isChangeVideo = true;
			this.startTime = startTime;
			this.isAutoPlay = isAutoPlay;
			this.streams = streamList;
			// The refresh comes before the empty check, so a null or empty list still clears the
			// stream menu, while the old player is left as it was.
			streamAdapter.notifyDataSetChanged();
			
			if (streams == null || streams.size() < 1)
				return;
			// The previous stream's player is reset and released before any new URL is set up.
			if (mpHandler.mediaPlayer != null) {
				mpHandler.reset();
				mpHandler.release();
			}
			// Cleared so a position from the previous video is not reused by the isBackHome seek
			// in onPrepared.
			position = 0;
			// The tracking info always describes the first stream; choosing another stream from
			// the menu does not rebuild it.
			initVideoTracker(streams.get(0).getPlayURL());
			// The stream button is shown only when there is more than one stream to choose from.
			if(streams.size( )>1){
				showStreamButton();
				createStreamList();
			}
			// Without auto-play, the centre play button is shown, and a tap on it later opens the
			// first stream through onClick.
			if (isAutoPlay) {
				setPlay(streams.get(0));
			} else {
				playBtn.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isChangeVideo is true only right after setPlayStreams; a switch from the stream menu keeps
	 * the listeners already attached and goes straight to gotoPlay.
	 */
	private void setPlay(Stream stream) {
		if (isChangeVideo) { // 下一节目或者上一节目
			setMediaPlayerListener();
			mpHandler.mediaPlayer.setScreenOnWhilePlaying(true); // 设置保持屏幕长亮
		}
		gotoPlay(stream);
	}

	

	/**
	 * The button label and the menu selection are updated even when the surface is not ready yet;
	 * playURL is kept so surfaceCreated can open it later.
	 */
	private void gotoPlay(Stream stream) {
		isChangeVideo = false;
		playURL = stream.getPlayURL();
		setStreamButtonText(stream.getStreamName());
		streamAdapter.setSelectedStream(stream);
		try {
			// When the surface is not ready this stops here, and surfaceCreated later opens
			// playURL itself with startTime reset to 0.
			if (surfaceView == null || !isHolderPrepared)
				return;
			// The offset is sent in whole seconds: a startTime of 95500 ms gives "?start=95".
			String url = playURL + "?start=" + (startTime / 1000);
			System.out.println("PageVideoPlayer 型号：" + Build.MODEL);
			if (Build.MODEL.indexOf("SM-N") > -1) {
				String[] arr = playURL.split("/");
				// Fewer than four parts means there is no path after the host, so nothing is
				// opened.
				if (arr.length < 4)
					return;
				int index = arr[0].length() + 1 + arr[1].length() + 1 + arr[2].length() + 1;
				url = "http://m3u8.media.example:51935/share/_definst_/mp4:" + playURL.substring(index) + "/playlist.m3u8";
			}
			// Opens the URL; isPlayerPrepared stays false and the spinner stays visible until
			// onPrepared.
			mpHandler.setPlayURL(context, url, isAutoPlay);
			isPlayerPrepared = false;
			loading.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
			thumbView.setVisibility(View.GONE);
			showToast("正在连接服务器");
			System.out.println("PageVideoPlayer setPlay url = " + url + ", isAutoPlay = "+ isAutoPlay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Seeks by reopening the URL at a new start offset. It works like gotoPlay but without the
	 * device rewrite, the toast or the selection update, and the caller must set startTime first.
	 */
	private void setSeekPlay(String playURL) {
		this.playURL = playURL;
		try {
			if (surfaceView == null || !isHolderPrepared)
				return;
			String url = playURL + "?start=" + (startTime / 1000);
			System.out.println("PageVideoPlayer setSeekPlay url = " + url
					+ ", isAutoPlay = " + isAutoPlay);
			mpHandler.setPlayURL(context, url, isAutoPlay);
			isPlayerPrepared = false;
			loading.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.GONE);
			thumbView.setVisibility(GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wires every button to this view's onClick, creates mpHandler, registers the surface callback
	 * and the stream adapter, and starts the volume bar at the current system volume.
	 */
	private void init() {
		setNormalScreen();
		ctrlLayout.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);
		// Starts with the play icon; the state tick swaps it to the pause icon while playback
		// runs.
		playPauseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_play_button_selector)); // 图片切换	
		backBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		screenBtn.setOnClickListener(this);
		lastBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		volBtn.setOnClickListener(this);
		volBar.setOnSeekBarChangeListener(new OnVolBarChangeListener());
		seekBar.setOnSeekBarChangeListener(new OnProgressBarChangeListener());
		// onPrepared later replaces this with OnContainerClickListener; until then a tap on the
		// container goes to onClick.
		videoContainer.setOnClickListener(this);
		zanBtn.setOnClickListener(this);
		streamBtn.setOnClickListener(this);
		
		// Created here, before any surface callback, because those callbacks read
		// mpHandler.mediaPlayer.
		mpHandler = new MediaPlayerHandler();
		surfaceView.getHolder().addCallback(new HolderCallback());
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // Surface类型
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Maps the system music volume to the bar: volume 6 of 15 with a bar max of 100 gives 0.4,
		// so the bar is set to 40.
		float progress = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取当前音量
		volBar.setProgress((int) (progress * volBar.getMax()));
		
	
		// The adapter reads the outer streams field directly, so setPlayStreams only has to notify
		// it.
		streamAdapter = new StreamListAdapter();
		streamListView.setAdapter(streamAdapter);
		streamListView.setOnItemClickListener(new OnStreamListItemClickListener());
	}
	/**
	 * Builds the tracker and a VideoInfo for the URL and hands both to mpHandler together with the
	 * context and the play type.
	 */
	private void initVideoTracker(String playUrl){
		// VideoTracker
		vt = VideoTracker.getInstance("YOUR_TRACKER_ID", "YOUR_TRACKER_ID", context);
		
		String version_release = android.os.Build.VERSION.RELEASE;
		String device = android.os.Build.DEVICE;
		
        VideoTracker.setChip("android"+version_release);
        VideoTracker.setDevice("android");
        VideoTracker.setMfrs(device);
        mpHandler.setVt(vt);
        mpHandler.setContext(context);
      

        // VideoInfo
        if (isLivePlay) { //直播频道
            mpHandler.setType("lvpl");
            if(channel != null) {
				videoInfo = new VideoInfo(channel.getChannelId() + "");
				videoInfo.VideoName =channel.getChannelName();
				videoInfo.VideoTVChannel = channel.getChannelName();
				videoInfo.VideoOriginalName= channel.getChannelName();
				videoInfo.VideoTag = "";
            }
        } else { //点播节目
            mpHandler.setType("vopl");
            if (isReviewVod) { //节目回顾
            	if(program != null) {
					 videoInfo = new VideoInfo(program.getVideoId()+ "");
					 videoInfo.VideoName =program.getTitle();
					 videoInfo.VideoOriginalName= program.getTitle();
					 videoInfo.VideoTVChannel = "点播";
					 videoInfo.VideoTag="回顾";
                } 
            } else { //节目点播
                if(content != null) {
					 videoInfo = new VideoInfo(content.getId() + "");
					 videoInfo.VideoName = content.getTitle();
					 videoInfo.VideoOriginalName =content.getTitle();
					 videoInfo.VideoTVChannel = "点播";
					 videoInfo.VideoTag= videoTag;
                }
            }
        }
        // These fields go onto videoInfo as the branch above left it, which is the one from an
        // earlier call when that branch's source object was null.
        videoInfo.VideoUrl = playUrl;
        videoInfo.Cdn = "";
        videoInfo.VideoWebChannel = videoWebChannel;

		/*
         *应用名称 extendProperty1	APPNAME(应用名称) 
       		extendProperty2	APPVERSION(应用名称+版本号) 	
          	extendProperty3	NETWORKTYPE(网络连接方式) 
      */
        String extendProperty1 = getResources().getString(R.string.app_name) + "_"+"Android";
        // Composed as the app name, then "_Android_", then the version name from Utils.
        String extendProperty2 = extendProperty1 + "_" + Utils.getAppVersionName(context);
        String extendProperty3 = Utils.getNetType(context);
        videoInfo.extendProperty1 = extendProperty1;
        videoInfo.extendProperty2 = extendProperty2;
        videoInfo.extendProperty3 = extendProperty3;
        mpHandler.setVideoInfo(videoInfo);
	}
	/**
	 * This view receives every player callback it implements, and the holder is attached so the
	 * video renders on surfaceView.
	 */
	private void setMediaPlayerListener() {
		mpHandler.getMediaPlayer().setOnCompletionListener(this);
		mpHandler.setHolder(surfaceView.getHolder());
		mpHandler.mediaPlayer.setOnErrorListener(this);
		mpHandler.mediaPlayer.setOnPreparedListener(this);
		mpHandler.mediaPlayer.setOnSeekCompleteListener(this);
		mpHandler.mediaPlayer.setOnInfoListener(this);
		mpHandler.mediaPlayer.setOnBufferingUpdateListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// The ids are tested one after another rather than with else-if, so each click runs every
		// branch whose id matches.
		if (v.getId() == backBtn.getId())
			setBack();
		if (v.getId() == playPauseBtn.getId())
			setPlayPause();
		// The centre button first checks OpenHandler.isAllowPlay when content is set and returns
		// if play is refused. If auto-play is already on it just toggles; otherwise the first tap
		// turns auto-play on and opens the first stream.
		if (v.getId() == playBtn.getId()) {
			if (content != null  
					&& !OpenHandler.isAllowPlay(content.getIsProvince(), context, true)) {
				return;
			}
			if (isAutoPlay)
				setPlayPause();
			else {
				isAutoPlay = true;
				setPlay(streams.get(0));
				thumbView.setVisibility(View.GONE);
			}
		}
		if (v.getId() == volBtn.getId())
			setMute();
		if (v.getId() == shareBtn.getId())
			setShare();
		if (v.getId() == favoriteBtn.getId())
			setFavorite();
		if (v.getId() == downloadBtn.getId())
			setDownload();
		// Either the like button or its layout triggers the like callback.
		if (v.getId() == zanLayout.getId() || v.getId() == zanBtn.getId())
			setZan();
		if (v.getId() == screenBtn.getId())
			setSwitchScreen();

		if (v.getId() == lastBtn.getId()) 
			setLast();
		if (v.getId() == nextBtn.getId()) 
			setNext();
		
		if (v.getId() == streamBtn.getId()) 
			showStreamList();
	}

	/**
	 * Does nothing until the surface is ready. It pauses only a prepared, playing player; in every
	 * other case it calls start and shows the spinner, which the state tick hides once playback
	 * runs.
	 */
	private void setPlayPause() {
		if (isHolderPrepared) {
			if (mpHandler.isPlaying() && isPlayerPrepared) {
				mpHandler.pause();
				thumbView.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				showToast("暂停播放");
			} else {
				mpHandler.start();
				thumbView.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				showToast("节目播放中");
			}
		}
	}

	/**
	 * This view only notifies the host; the layout change itself comes from setFullScreen or
	 * setNormalScreen.
	 */
	private void setSwitchScreen() {
		try {
			if (fsListener != null)
				fsListener.onFullScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the title bar and volume controls and refits the video to this view's layout params,
	 * so the host should update those params before calling.
	 */
	public void setFullScreen() {
		titleBar.setVisibility(View.VISIBLE);
		volLayout.setVisibility(View.VISIBLE);
		
		if(getLayoutParams() != null)
			setVideoRatio(getLayoutParams().width, getLayoutParams().height);
	}
	public void setNormalScreen() {
		titleBar.setVisibility(View.GONE);
		volLayout.setVisibility(View.GONE);
		if(getLayoutParams() != null)
			setVideoRatio(getLayoutParams().width, getLayoutParams().height);
	}

	/**
	 * Flips the mute flag, swaps the volume icon to match, and writes the resulting volume to the
	 * system.
	 */
	protected void setMute() {
		try {
			isMute = !isMute;
			if (isMute)
				volBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_mute_button_selector));
			else
				volBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_volume_button_selector));
			setVolume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When muted the volume is 0; otherwise the bar fraction is scaled to the music stream maximum
	 * and truncated, so progress 50 of 100 with a maximum of 15 gives 7.
	 */
	protected void setVolume() {
		try {
			if (audioManager != null) {
				int volume = 0;
				if (!isMute)
					volume = (int) (((float) volBar.getProgress() / volBar.getMax() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_VIBRATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setBack() {
		if (backClickListener != null)
			backClickListener.onBackClick();
	}
	private void setShare() {
		if (shareListener != null)
			shareListener.onShare();
	}
	private void setFavorite() {
		if (favoriteListener != null)
			favoriteListener.onFavorite();
	}
	private void setDownload() {
		if (downloadListener != null)
			downloadListener.onDownload();
	}
	private void setZan() {
		if (zanListener != null)
			zanListener.onZan();
	}
	protected void setLast() {
		if (listListener != null)
			listListener.onLast();
	}
	protected void setNext() {
		if (listListener != null)
			listListener.onNext();
	}
	/**
	 * Cancels both timers and their tasks, stops a prepared player that is playing, shows the
	 * thumbnail again and marks the player unprepared. An exception at any step is printed and
	 * skips the steps after it.
	 */
	public void clear() {
		try {
			if (hideBackTask != null) {
				hideBackTask.cancel();
				hideBackTask = null;
			}
			if (ctrlTimer != null) {
				ctrlTimer.cancel();
				ctrlTimer.purge();
				ctrlTimer = null;
			}
			if (stateTimerTask != null) {
				stateTimerTask.cancel();
				stateTimerTask = null;
			}
			if (stateTimer != null) {
				stateTimer.cancel();
				stateTimer.purge();
				stateTimer = null;
			}

			if (mpHandler.isPlaying() && isPlayerPrepared) {
				mpHandler.stop();
			}
			thumbView.setVisibility(View.VISIBLE);
			// Without a prepared listener, a prepare already in progress no longer reaches
			// onPrepared, so it cannot restart the timers or auto-start playback.
			mpHandler.mediaPlayer.setOnPreparedListener(null);            // 重置MediaPlayer准备状态
			isPlayerPrepared = false;
			showToast("停止播放");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only works once the player is prepared. On "SM-N" models it seeks inside the open stream;
	 * elsewhere it reopens the URL at the new offset. Either way the spinner shows until
	 * onSeekComplete or onPrepared hides it.
	 */
	private void setSeek(int currentTime) {
		if (isPlayerPrepared) {
			if(Build.MODEL.indexOf("SM-N")>-1){
				mpHandler.seekTo(currentTime);
			}else{
			startTime = currentTime;
			setSeekPlay(playURL);
			}
			if (loading != null)
				loading.setVisibility(View.VISIBLE);
		}
	}

	private void setCurrentText(String currentTime) {
		currentView.setText(currentTime);
	}

	private void setDurationText(String durationTime) {
		durationView.setText(durationTime);
	}

	

	@Override
	public void onPrepared(MediaPlayer mp) {
		// required to set Surface as it's display for the video to be displayed
		// this sets the display of the player
		mpHandler.mediaPlayer.setDisplay(surfaceView.getHolder());
		System.out.println("PageVideoPlayer onPrepared MediaPlayer就绪 !!!!!!!!!!!!!!!!!!!");
		// Marks both this view and mpHandler as prepared, then starts the hide timer and the state
		// timer, each replacing any earlier one.
		isPlayerPrepared = true;
		mpHandler.setPrepared(true);
		loading.setVisibility(View.GONE);
		playPauseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_play_button_selector));
		initHideBackLayout();
		initStateTimer();

		// Fits the video to this view's current size; the listener below refits it when the player
		// reports new video dimensions.
		setVideoRatio(getWidth(), getHeight());

		// Uses the auto-play flag given to mpHandler.setPlayURL, not the field on this view.
		if (mpHandler.getIsAutoPlay()) {
			thumbView.setVisibility(View.GONE);
			mpHandler.start();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				try {
						setVideoRatio(getWidth(), getHeight());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		}
		// 成功连接提示
		showToast("连接服务器成功");
		showToast("节目播放中");
		
		// After the surface was destroyed during playback, this resumes at the programme time the
		// state tick last showed.
		if (position > 0 && isBackHome) {
			mpHandler.mediaPlayer.seekTo(position);
			position = 0;
			isBackHome = false;
		}
		// On "SM-N" models the URL carries no start query, so playback seeks to startTime here.
		// startTime is then cleared so getCurrentPosition does not add the offset twice. With
		// startTime 0 the seek still runs, and onSeekComplete starts playback.
		if(Build.MODEL.indexOf("SM-N")>-1){
			System.out.println("PageVideoPlayer HLS 开始续播 startTime = " + startTime);
			setSeek(startTime);
			startTime = 0;
		}
	}


	/**
	 * Reacts only for a prepared player: it restores the play icon, clears startTime so the next
	 * open starts from the beginning, then tells the host.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (isPlayerPrepared) {
			playPauseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_play_button_selector));
			startTime = 0;
			if (completeListener != null && isPlayerPrepared) {
				completeListener.onComplete();
			}
			showToast("节目播放完成");
		}
	}

	/**
	 * Returning false leaves every info event unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion. The player reset runs in ResetTask's doInBackground after the host has been
	 * told.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showToast("连接服务器失败，请稍后再试");
		// Whether it fails while connecting or while playing, the player is reset and the centre
		// play button is shown again; a tap on it opens the stream anew.
		System.out.println("PageVideoPlayer onError");
		isPlayerPrepared = false;
		isAutoPlay = false;
		playBtn.setVisibility(View.VISIBLE);
		if (loading != null)
			loading.setVisibility(View.GONE);
		if (errorListener != null)
			errorListener.onError();
		if (mpHandler != null) {
			ResetTask task = new ResetTask();
			task.execute();
		}
		return true;
	}

	/**
	 * 设置视频比例 优先级：宽度大于屏幕宽度，高度大于播放器高度(除掉标题栏、声音控制栏等)
	 * 
	 * @param width
	 * @param height
	 */
	public void setVideoRatio(int width, int height) {
		// Fits the video inside width by height while keeping its aspect ratio, taking the video
		// size from mpHandler and falling back to the box when a dimension is 0. A video wider
		// than the box keeps full width with a scaled height; otherwise the height stays full.
		// Example: a 1280x720 video in a 1080x600 box has 1.778, which is not above 1.8, so the
		// width becomes 600*1280/720 = 1066 and the height becomes -1.
		try {
			if (mpHandler == null) {
				videoWidth = width;
				videoHeight = height;
			} else {
				videoWidth = mpHandler.getVideoWidth();
				videoHeight = mpHandler.getVideoHeight();
			}
			if (videoWidth == 0)
				videoWidth = width;
			if (videoHeight == 0)
				videoHeight = height;
			// The surface buffer keeps the box size, while the layout params below size the view
			// itself.
			surfaceView.getHolder().setFixedSize(width, height);// 保证surfaceView的宽高不变
			
			if (((float) videoWidth / videoHeight) > ((float) width / height)) { // 如果视频宽高比大于屏幕宽高比
				videoHeight = (int) (((float) videoHeight * width / videoWidth));
				videoWidth = -1;
			} else {
				videoWidth = (int) (((float) height * videoWidth / videoHeight));
				videoHeight = -1;
			}

			System.out.println("PageVideoPlayer setVideoRatio final videoWidth = " + videoWidth + ", videoHeight = " + videoHeight);
			// The cast requires surfaceView to sit in a LinearLayout; CENTER gravity centres it
			// inside the unused space.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			params.width = videoWidth;
			params.height = videoHeight;
			params.gravity = Gravity.CENTER;
			surfaceView.setLayoutParams(params);
			surfaceView.getHolder().setSizeFromLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		System.out.println("PageVideoPlayer onSeekComplete");
		if (isPlayerPrepared && loading != null) {
			loading.setVisibility(View.GONE);
			mpHandler.start();
		}
	}
	
	/**
	 * Does nothing until the player is prepared.
	 */
	public void resume(){
		if(isPlayerPrepared){
			mpHandler.start();
		}
	}
	
	/**
	 * A new handler is built on each prepare. Each tick that finds the player running notifies the
	 * host, shows the pause icon, hides the centre button and spinner, and moves the labels and
	 * seek bar unless a drag is in progress.
	 */
	private void initStateTimer() {
		stateHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				try {
					if (mpHandler.isPlaying() && isPlayerPrepared) {
						//回调
						   if(playingListener!=null){
							   playingListener.onPlaying();
				            }
						
						playBtn.setVisibility(View.GONE);
						playPauseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_player_pause_button_selector));
						//播放中隐藏loading页面
						loading.setVisibility(View.GONE);

						if (!isDraging) { // 若没有进行拖动操作则更新时间显示
							int current = getCurrentPosition();
							position = current;
							// Both times include startTime, so they read as positions in the whole
							// programme. With an offset of 600000 ms, a player at 30000 of 1200000
							// gives 630000 of 1800000; 630 s and 1800 s go to
							// TimeHandler.getHHMMSS, and the bar sits at 0.35 of its max.
							int duration = mpHandler.getDuration() + startTime;
							setCurrentText(TimeHandler.getHHMMSS(current / 1000));
							setDurationText(TimeHandler.getHHMMSS(duration / 1000));
							float floatProgress = ((float) current / duration) * seekBar.getMax();
							seekBar.setProgress((int) floatProgress);
						}
					} else {
						playPauseBtn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.video_player_play_button_selector));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Any earlier timer is cancelled before the replacement starts, so only one state timer
		// ticks at a time.
		stateTimerTask = new StateTimerTask();
		if (stateTimer != null)
			stateTimer.cancel();
		stateTimer = new Timer();
		// This ticks every second from the moment of preparing, until a later prepare replaces it
		// or clear cancels it.
		stateTimer.schedule(stateTimerTask, 0, 1000);
	}
	
	/**
	 * Takes over container taps for showing the controls and builds the handler that cancels
	 * ctrlTimer and hides the control bar. It then starts the three-second hide countdown.
	 */
	private void initHideBackLayout() {
		videoContainer.setOnClickListener(new OnContainerClickListener());
		ctrlHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				try {
					if (ctrlLayout != null) {
						if (ctrlTimer != null) {
							ctrlTimer.cancel();
							ctrlTimer = null;
						}
						ctrlLayout.setVisibility(View.GONE);
						super.handleMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (ctrlTimer != null)
			ctrlTimer.cancel();
		startTimer();
	}

	/**
	 * A new Timer is made for each countdown, since a cancelled Timer cannot schedule again. The
	 * task fires once after 3000 ms.
	 */
	private void startTimer() {
		hideBackTask = new HideBackTask();
		ctrlTimer = new Timer();
		ctrlTimer.schedule(hideBackTask, 3000);
	}
	public ImageButton getFavoriteBtn() {
		return favoriteBtn;
	}
	/**
	 * Replaces only the reference this class uses; the view in the layout keeps its place and its
	 * click listener.
	 */
	public void setFavoriteBtn(ImageButton favoriteBtn) {
		this.favoriteBtn = favoriteBtn;
	}
	public ImageButton getZanBtn() {
		return zanBtn;
	}
	public void setZanBtn(ImageButton zanBtn) {
		this.zanBtn = zanBtn;
	}
	public Button getStreamButton(){
		return streamBtn;
	}
	public void setStreamButton(Button streamBtn){
		this.streamBtn = streamBtn;
	}
	public void showStreamButton() {
		System.out.println("PageVideoPlayer showStreamButton streamBtn = " + streamBtn);
		if(streamBtn!=null){
			streamBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void setStreamButtonText(String label){
		System.out.println("PageVideoPlayer setStreamButtonText label = " + label);
		if(streamBtn!=null)
			streamBtn.setText(label);
	}
	public void showSeekBar() {
		if(seekBar!=null)
			seekBar.setVisibility(VISIBLE);
	}
	public void hidSeekBar() {
		if(seekBar!=null)
		seekBar.setVisibility(GONE);
	}
	public void showDownloadBtn() {
		if(downloadBtn!=null)
			downloadBtn.setVisibility(VISIBLE);
	}
	public void showZanLayout() {
		if(zanLayout!=null)
			zanLayout.setVisibility(VISIBLE);
	}
	public void showScreenBtn() {
		if(screenBtn!=null)
			screenBtn.setVisibility(VISIBLE);
	}
	public void setTitleText(String title) {
		if(titleView!=null)
			titleView.setText(title);
	}
	
	public void setZanText(String zanNum) {
		if(zanView!=null)
			zanView.setText(zanNum);
	}
	/**
	 * Programme time in milliseconds: the player's position plus the offset the URL was opened at.
	 */
	public int getCurrentPosition(){
		return mpHandler.getCurrentPosition()+startTime;
	}
	/**
	 * True once the surface exists and a URL can be opened.
	 */
	public boolean getReady() {
		return isHolderPrepared;
	}
	/**
	 * Ignored until the player is prepared.
	 */
	public void pause() {
		if (isPlayerPrepared) 
			mpHandler.pause();
	}
	
	/**
	 * Next is shown while the index is below total minus one, and previous while it is above 0.
	 * With 3 items, index 0 shows only next and index 2 shows only previous; an empty list hides
	 * both.
	 */
	public void switchLastNextButton(){
		int listIndex = VideoPlaylistHandler.getCurrentIndex();
		int total = VideoPlaylistHandler.getSize();
		if (total==0){
			nextBtn.setVisibility(View.GONE);
			lastBtn.setVisibility(View.GONE);
		}else{
			if(listIndex<total-1){
				nextBtn.setVisibility(View.VISIBLE);
			}else{
				nextBtn.setVisibility(View.GONE);
			}
			if(listIndex>0){
				lastBtn.setVisibility(View.VISIBLE);
			}else{
				lastBtn.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Same rule as switchLastNextButton, but it reads VideoPlaylistNormalHandler.
	 */
	public void switchLastNextNormalButton(){
		int listIndex = VideoPlaylistNormalHandler.getCurrentIndex();
		int total = VideoPlaylistNormalHandler.getSize();
		if (total==0){
			nextBtn.setVisibility(View.GONE);
			lastBtn.setVisibility(View.GONE);
		}else{
			if(listIndex<total-1){
				nextBtn.setVisibility(View.VISIBLE);
			}else{
				nextBtn.setVisibility(View.GONE);
			}
			if(listIndex>0){
				lastBtn.setVisibility(View.VISIBLE);
			}else{
				lastBtn.setVisibility(View.GONE);
			}
		}
	}
	public boolean getAutoPlay() {
		return isAutoPlay;
	}
	
	//******************************内部类******************************//
	/**
	 * SurfaceHolder回调函数，需要处理SurfaceView的播放状态
	 * 
	 */
	class HolderCallback implements android.view.SurfaceHolder.Callback {
		/**
		 * Only logs; a size change does not refit the video here.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			System.out.println("PageVideoPlayer SurfaceHolder changed");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mpHandler.mediaPlayer != null) {
				if (mpHandler.mediaPlayer.isPlaying()) {
					mpHandler.mediaPlayer.stop();
					isBackHome = true;
				}
				mpHandler.reset(); // 通知MediaPlayer释放相关的播放资源
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			System.out.println("PageVideoPlayer SurfaceHolder created");
			// Reopens playURL from its start with startTime 0 and prepares it asynchronously. Any
			// exception from this is printed, and readiness is still signalled below.
			if (position >= 0) {
				if (mpHandler.mediaPlayer != null) {
					try {
						startTime = 0;
						mpHandler.mediaPlayer.setDataSource(playURL);
						mpHandler.setHolder(surfaceView.getHolder());
						mpHandler.mediaPlayer.prepareAsync();
						loading.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Set before the host is told, so a setPlayStreams call made from onReady can open its
			// URL at once.
			isHolderPrepared = true;
			if (readyListener != null) {
				readyListener.onReady();
			}
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	class OnContainerClickListener implements OnClickListener {
		
		/**
		 * Starts at 0, so the first tap can never count as a double tap.
		 */
		private long lastClickTime = 0;
		@Override
		public void onClick(View v) {
			try {
				long clickTime = System.currentTimeMillis();
				// Two taps less than 500 ms apart switch the screen mode: taps at 1000 and 1400 ms
				// differ by 400, so the second one switches.
				if (clickTime - lastClickTime < 500)
					setSwitchScreen();
				lastClickTime = clickTime;

				// While the centre play button is visible the controls stay hidden; otherwise each
				// tap shows them and restarts the three-second hide countdown.
				if (ctrlLayout != null && playBtn.getVisibility() != View.VISIBLE) {
					if (ctrlTimer != null) {
						ctrlTimer.cancel();
						ctrlTimer = null;
					}
					ctrlLayout.setVisibility(View.VISIBLE);
					startTimer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OnVolBarChangeListener implements SeekBar.OnSeekBarChangeListener { // 音量调节的实现
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// progress / seekBar.getMax() = currentVolume /
			// maxVolume
			setVolume();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class OnProgressBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the state tick from overwriting the bar and labels during the drag.
			isDraging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isDraging = false;
			// Maps the released bar to programme time: progress 25 of 100 with a player duration
			// of 1200000 and startTime 600000 gives 450000 ms.
			float percent = (float) seekBar.getProgress() / seekBar.getMax();
			int duration = mpHandler.getDuration() + startTime;
			int currentTime = (int) (duration * percent);
			setSeek(currentTime);
			showToast("节目缓冲中");
		}
	}

	class HideBackTask extends TimerTask {
		@Override
		public void run() {
			try {
				Message message = ctrlHandler.obtainMessage();
				message.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StateTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				Message message = stateHandler.obtainMessage();
				message.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ResetTask extends MyAsyncTask {
		@Override
      protected Object doInBackground() {
        if (mpHandler != null) {
          mpHandler.reset();
        }
        return null;
      }
    }
	
	/**
	 * Called from surfaceCreated once the surface is ready, which is the point where streams can
	 * be played.
	 */
	public interface OnPageVideoReadyListener {
		public void onReady();
	}

	public interface OnPageVideoBackListener {
		public void onBackClick();
	}

	/**
	 * Fired by the screen button or by a double tap on the video container.
	 */
	public interface OnPageVideoFullScreenListener {
		public void onFullScreen();
	}
	public interface OnPageVideoShareListener {
		public void onShare();
	}

	/**
	 * Called after onError has shown the centre play button, and before the player reset task
	 * starts.
	 */
	public interface OnPageVideoErrorListener {
		public void onError();
	}
	public interface OnPageVideoFavoriteListener {
		public void onFavorite();
	}
	public interface OnPageVideoDownloadListener {
		public void onDownload();
	}
	/**
	 * Called when a prepared player reaches the end.
	 */
	public interface OnPageVideoCompleteListener {
		public void onComplete();
	}
	/**
	 * onLast and onNext come from the previous and next buttons; the host chooses and loads the
	 * item.
	 */
	public interface OnPageVideoListListener {
		public void onLast();
		public void onNext();
	}
	/**
	 * Fired on each state tick, about once a second, while a prepared player is playing.
	 */
	public interface OnPlayingListener {
		public void onPlaying();
	}
	public interface OnPageVideoZanListener {
		public void onZan();
	}
	/**
	 * A null label is stored, but the button keeps its current text.
	 */
	public void setNextLabel(String nextLabel) {
		this.nextLabel = nextLabel;
		if(nextBtn!=null&&nextLabel!=null){
			nextBtn.setText(nextLabel);
		}
	}
	public void setLastLabel(String lastLabel) {
		this.lastLabel = lastLabel;
		if(lastBtn!=null&&lastLabel!=null){
			lastBtn.setText(lastLabel);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Uses the view's context and the short duration.
	 */
	private void showToast(String txt) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// 流播放列表操作
	class StreamListAdapter extends BaseAdapter {
		/**
		 * Compared by reference in getView and in the item click listener.
		 */
		private Stream selectedStream;

		/**
		 * Redraws the list so the highlight moves to the new stream.
		 */
		public void setSelectedStream(Stream stream) {
			this.selectedStream = stream;
			this.notifyDataSetChanged();
		}

		public Stream getSelectedStream() {
			return selectedStream;
		}

		@Override
		public int getCount() {
			// Reads the outer streams field and reports 0 when it is null.
			return streams == null ? 0 : streams.size();
		}

		@Override
		public Object getItem(int position) {
			return streams == null ? null : streams.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			try {
				// Reuses convert when one is given. The tag carries the stream for the click
				// listener, and the selected stream gets pink text and a pink circle while the
				// others get gray ones.
				Stream stream = streams.get(position);
				if (convert == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convert = inflater.inflate(R.layout.simple_video_in_detail_stream_item, null);
				}
				convert.setTag(stream);
				((TextView) convert.findViewById(R.id.player_stream_item_textview)).setText(stream.getStreamName());

				if (stream == getSelectedStream()) {
					((TextView) convert.findViewById(R.id.player_stream_item_textview)).setTextColor(context.getResources().getColor(R.color.pink_text));
					convert.findViewById(R.id.player_stream_item_graycircle).setVisibility(View.GONE);
					convert.findViewById(R.id.player_stream_item_pinkcircle).setVisibility(View.VISIBLE);
				} else {
					((TextView) convert.findViewById(R.id.player_stream_item_textview)).setTextColor(context.getResources().getColor(R.color.gray_666));
					convert.findViewById(R.id.player_stream_item_graycircle).setVisibility(View.VISIBLE);
					convert.findViewById(R.id.player_stream_item_pinkcircle).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convert;
		}
	}
	/**
	 * Returns without doing further work; the list is filled by the adapter through
	 * notifyDataSetChanged.
	 */
	private void createStreamList() {
		if(streamListView==null)
			return;
	}
	
	class OnStreamListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (view != null) {
				streamListView.setVisibility(View.GONE);
				Stream stream = (Stream) view.getTag();
				if (stream == null || streamAdapter.selectedStream == stream)
					return;
				startTime = getCurrentPosition();
				setPlay(stream);
			}
		}
	}
	
	/**
	 * Toggles the menu between visible and gone each time the stream button is pressed.
	 */
	private void showStreamList() {
		if(streamListView!=null){
			streamListView.setVisibility(streamListView.getVisibility() ==  View.VISIBLE?View.GONE:View.VISIBLE);
		}
	}
}
