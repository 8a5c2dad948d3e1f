/*
 * Runs the detail screen for multi-episode on-demand content, with each episode playing as its own
 * playlist item. handle() starts DramaTask, which fetches the detail JSON into the activity,
 * parses the Content, sets up the player and installs a DramaDetailAdapter with callback objects.
 * When the episode list loads, OnLoadedListener turns every video into a one-video Content in
 * VideoPlaylistHandler and starts at the episode saved in history. From then on getNext and
 * getLast move through the playlist, and the favorite, share, download, zan and count hooks act on
 * the shared content field and the playlist's current index.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import android.content.Intent;

import com.torvevo.pandapartner.adapter.DramaDetailAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Video;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.main.handler.OpenHandler;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;
import com.torvevo.pandapartner.views.detail.fragments.DramaDetailVideosFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailRelativeFragment;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;
import com.torvevo.pandapartner.views.handlers.PraiseHandler;
import com.torvevo.pandapartner.views.handlers.ShareHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.util.ArrayList;

public class DramaDetailHandler extends BaseDetailHandler {
	private DramaTask task;
	private CountTask countTask;

	/**
	 * Read from FavoriteHandler when the detail loads, then toggled locally by doFavorite.
	 */
	private boolean isFavorite = false;
	/**
	 * Set only when the detail loads; doZan asks PraiseHandler directly instead.
	 */
	private boolean isZan = false;
	private Content content;
	private DramaDetailAdapter adapter;
	
	public DramaDetailHandler(DetailPopActivity activity) {
		super(activity);
	}
	
	@Override
	public void handle() {
		super.handle();
		
	    task = new DramaTask();
	    task.execute();
	}
	
	/**
	 * Used when no other episode applies: selects playlist item 0 and loads it without autoplay.
	 */
	private void setFirst()
	{
		content = VideoPlaylistHandler.getItem(0);
		System.out.println("DramaDetailHandler setFirst content = " + content);
		VideoPlaylistHandler.setCurrentIndex(0);
		setContentToPlayer(false);
	}
	
	/**
	 * Loads the current content into the player. The start time comes from history for this
	 * content id and the playlist's current index. resetCount lets the new episode be counted.
	 * Only the first entry of getVideos() is played, because every playlist item holds one video.
	 * If there are no videos, a toast is shown instead.
	 */
	private void setContentToPlayer(boolean isAutoPlay)
	{
		if(content != null)
		{
			try {
				int startTime = HistoryHandler.getDramaStartTime(content.getId(), VideoPlaylistHandler.getCurrentIndex());
				resetCount();

				getPop().setTitleText(content.getTitle());
				adapter.setDetailId(getPop().getDetailId());
				adapter.setCommentId(getPop().getDetailId());
				getPop().getPlayer().setThumbnail(content.getImgUrl());
				
			    if(content.getVideos().size() < 1)
			    	getPop().showToast("无播放地址");
			    else {
			    	getPop().getPlayer().setVideoWebChannel(videoWebChannel);	    	
			    	getPop().getPlayer().setLivePlay(false);
	        		getPop().getPlayer().switchLastNextButton();
	        		getPop().getPlayer().setReviewVod(false);
	        		getPop().getPlayer().setContent(content);
	        		getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(), startTime, isAutoPlay);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * History is saved before the index moves, so the position in the episode being left is
	 * recorded. When getNextItem returns null at the end of the list, playback wraps to episode 0
	 * without autoplay.
	 */
	public void getNext()
	{
		addHistory();
		
		content = (Content) VideoPlaylistHandler.getNextItem();
		System.out.println("DramaDetailHandler getNext content = " + content);
		
		if(content == null) {
			setFirst();
			System.out.println("DramaDetailHandler getNext call setFirst ");
			
			getPop().ns();
		}else {
			System.out.println("DramaDetailHandler getNext playurl = " + content.getVideos().get(0).getVideoName());
			System.out.println("DramaDetailHandler getNext playurl = " + content.getVideos().get(0).getPlayURL());
			setContentToPlayer(true);
		}
	}
	
	public void getLast()
	{
		addHistory();
		
		// The local variable shadows the field, so the field is replaced only when a previous item
		// exists; at the first episode nothing changes.
		Content content = (Content) VideoPlaylistHandler.getLastItem();
		System.out.println("DramaDetailHandler getLast content = " + content);
		if(content != null) {
			this.content = content;
			setContentToPlayer(true);
		}
	}
	
	@Override
	public void doFavorite() {
		if(content != null) {
			if(isFavorite) {
				FavoriteHandler.removeVodFavorite(content);
				isFavorite = false;
				getPop().showToast("取消当前节目收藏");				
			}
			else {
				FavoriteHandler.addVodFavorite(content);
				Utils.onClickStatistics(content.getTitle(), "收藏", "点播", getPop());
				isFavorite = true;
				getPop().showToast("当前节目加入收藏");
			}

			getPop().showFavorite(isFavorite);
		}
	}
	
	@Override
	public void doShare() {
		if(content != null) {
    			// Adds the current episode index to the share link; for example, index 2 appends
    			// "&vidindex=2".
    			String shareURL = content.getShareURL() + "&vidindex=" + VideoPlaylistHandler.getCurrentIndex();
			System.out.println("DramaHandler doShare shareURL = " + shareURL);
        		ShareHandler.setLiveOrVod("点播");
        		ShareHandler.ShowShareDialog(getPop(), content.getTitle(), content.getImgUrl(), shareURL);
		}
	}
	
	@Override
	public void addHistory()
	{
		// Stores the episode index, the player position and the DRAMA type on the content itself,
		// then saves that object to history.
		try {
			if(content != null)
			{
				content.setVideoIndex(VideoPlaylistHandler.getCurrentIndex());
				content.setCurrentTime(getPop().getPlayer().getCurrentPosition());
				content.setDetailType(DetailPopActivity.DRAMA);
				HistoryHandler.addHistory(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void playHistory() {
		// Restarts the current episode at its stored start time and keeps the player's current
		// autoplay setting.
		try {
			if(content != null)
			{
		    		int startTime = HistoryHandler.getDramaStartTime(content.getId(), VideoPlaylistHandler.getCurrentIndex());
				getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(), startTime, getPop().getPlayer().getAutoPlay());			
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doCount() {
		if(content != null) {
			// A pending count request is cancelled so that at most one is in flight.
			if(countTask != null)
				countTask.cancel();
			
			countTask = new CountTask();
			countTask.execute();
		}
	}
	
	@Override
	public void doDownload()
	{
		if(content != null)
		{
			try {
				Utils.onClickStatistics(content.getTitle(), "下载", "点播", getPop());
				// A clone is used so the changed title and download URL don't alter the content
				// being shown. The episode number is 1-based: index 0 gives "第1集".
				Content c = content.clone();
				c.setTitle(content.getTitle() + " 第" + (VideoPlaylistHandler.getCurrentIndex() + 1) + "集");
				// Downloads the first stream of the episode's only video.
				c.setDownloadURL(c.getVideos().get(0).getStreamList().get(0).getDownloadURL());
				MainActivity.mDownloadService.loadNewsRadio(c, 0);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public void doZan()
	{
		if(content != null)
		{
			// Acts as a toggle: content already praised in PraiseHandler gets its zan removed
			// instead of added.
			if(PraiseHandler.isPraised(content.getId()))
				removeZan();
			else {
				try {
					if(zanTask != null)
						zanTask.cancel();
					
					zanTask = new ZanTask(content.getId());
					zanTask.execute();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	@Override
	public void OnZan(String jsonString) {
		// On success, the count returned in the JSON updates the player text, the content and its
		// playlist entry, and PraiseHandler records the id so the next doZan removes it.
		if(JsonParser.getSuccess(jsonString)) {
			Utils.onClickStatistics(content.getTitle(), "赞", "点播", getPop());
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content != null) {					
				PraiseHandler.addPraise(content.getId());
				getPop().showZan(true);
				content.setPraise(JsonParser.parsePraise(jsonString));
				VideoPlaylistHandler.setItemPraise(content);
			}
		}
		else
			getPop().showToast("点赞失败");
	}
	
	@Override
	public void removeZan() {
		if(content != null)
		{
			try {
				if(removeZanTask != null)
					removeZanTask.cancel();
				
				removeZanTask = new RemoveZanTask(content.getId());
				removeZanTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void OnRemoveZan(String jsonString) {
		// Mirrors OnZan, except that it clears the PraiseHandler record and the zan indicator.
		if(JsonParser.getSuccess(jsonString)) {
			Utils.onClickStatistics(content.getTitle(), "点赞", "点播", getPop());
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content != null) {					
				PraiseHandler.removePraise(content.getId());
				getPop().showZan(false);
				content.setPraise(JsonParser.parsePraise(jsonString));
				VideoPlaylistHandler.setItemPraise(content);
			}
		}
		else
			getPop().showToast("取消赞失败");
	}
	
	/**
	 * doInBackground stores the fetched detail JSON on the activity, and the adapter and
	 * OnLoadedListener later parse it again from there. onPostExecute configures the player for
	 * on-demand episodes, restores the favorite and zan state, and builds the pager adapter. If
	 * parsing gives null, none of this happens.
	 */
	class DramaTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {		
				getPop().getReins().add(rein);
				getPop().setJsonString(CisApi.getContentDetail(getPop().getDetailId(), rein));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				content = JsonParser.parseContentProgram(getPop().getJsonString());
				System.out.println("DramaDetailHandler DramaTask content = " + String.valueOf(content));
				if(content != null)
				{				
					getPop().setTitleText(content.getTitle());
					getPop().getPlayer().setThumbnail(content.getImgUrl());
					getPop().getPlayer().showDownloadBtn();
					getPop().getPlayer().showZanLayout();
					getPop().getPlayer().showSeekBar();
	    				getPop().getPlayer().showScreenBtn();
					getPop().getPlayer().setLivePlay(false);
	    				getPop().getPlayer().setLastLabel("上一集");
	    				getPop().getPlayer().setNextLabel("下一集");
					
					isFavorite = FavoriteHandler.isVodFavorite(content);
					getPop().showFavorite(isFavorite);
					
					isZan = PraiseHandler.isPraised(content.getId());
					getPop().showZan(isZan);
					getPop().getPlayer().setZanText(Integer.toString(content.getPraise()));
					
					adapter = new DramaDetailAdapter(getPop().getSupportFragmentManager());
					adapter.setDetailId(getPop().getDetailId());
					adapter.setCommentId(getPop().getDetailId());
					adapter.setDetailTitle(getPop().getDetail_Title());
					// The episode fragment reads this JSON and calls OnLoadedListener once its
					// list is loaded, which is where the playlist is built.
					adapter.setDetailJsonString(getPop().getJsonString(), new OnSelectedListener(), new OnLoadedListener());
					adapter.setLoadedListeners(new OnLoadedListeners());
					adapter.setSelectedListeners(new OnSelectedListeners());
					getPop().getViewPager().setAdapter(adapter);
					getPop().getIndicator().setViewPager(getPop().getViewPager());						
					// Reached only when content parsed, so the base task's post-step is skipped on
					// failure.
					super.onPostExecute(result);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports one hit for the current content id; it is started from doCount, which checks content
	 * first.
	 */
	class CountTask extends MyAsyncTask {		
		@Override
		protected Object doInBackground() {
			getPop().getReins().add(rein);
		    	CisApi.doStatisticsHit(content.getId(), rein);
			return null;
		}
	}	
	
	//CallBack Click
	class OnSelectedListener implements DramaDetailVideosFragment.OnDramaSelectedListener
	{
		@Override
	    public void onDramaSelected(Video video, int position) {
	    		try {
	    			System.out.println("DramaDetailHandler onDramaSelected ");
	    			if(OpenHandler.isAllowPlay(content.getIsProvince(), getPop(), true)) {
	    				VideoPlaylistHandler.setCurrentIndex(position);
	    				content = VideoPlaylistHandler.getItem(position);
	    				content.setVideoIndex(position);						
	    				Utils.onClickStatistics(content.getTitle(), "选集", "点播", getPop());									
	    				videoWebChannel = "点播详情页/选集" + "//" + content.getTitle();
	    				setContentToPlayer(true);
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    }	    
	}
	
	class OnSelectedListeners implements NormalVodDetailRelativeFragment.OnRelativeSelectedListener
	{
		@Override
		public void onRelativeSelected(Content content, int position) {
			try {	    				
    				Utils.onClickStatistics(content.getTitle(), "节目列表", "点播", getPop());
				Intent intent = new Intent(getPop(), DetailPopActivity.class);
				intent.putExtra("detailId", content.getId());
				// Content with more than one video opens as DRAMA and otherwise as NORMAL_VOD.
				// This screen finishes after starting the new one.
				intent.putExtra("detailType", content.getVideos().size() > 1 ? DetailPopActivity.DRAMA : DetailPopActivity.NORMAL_VOD);	
   				getPop().startActivity(intent);
				getPop().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	class OnLoadedListener implements DramaDetailVideosFragment.OnDramaLoadedListener
	{
		@Override
	    public void onDramaLoaded(ArrayList<Video> videoList, BaseListAdapterInterface adapter) {
	    		try {		
	    			// The JSON is parsed again for each episode, so every playlist item is a
	    			// separate Content. For example, 3 videos give 3 Contents, each holding one of
	    			// them.
	    			content = JsonParser.parseContentProgram(getPop().getJsonString());
	    			if(content != null) {
					ArrayList<Content> contentList = new ArrayList<Content>();
					for (int c=0;c<content.getVideos().size();c++) {
						ArrayList<Video> vl = new ArrayList<Video>();					
						vl.add(content.getVideos().get(c));
						Content cv = JsonParser.parseContentProgram(getPop().getJsonString());
						cv.setVideos(vl);						
						contentList.add(cv);
					}
					
					VideoPlaylistHandler.setList(contentList, adapter);
					System.out.println("DramaDetailHandler onDramaLoaded VideoPlaylistHandler.setList " + contentList.size() + ", adapter = " + adapter);
	    				getPop().getPlayer().switchLastNextButton();
	    				
	    				// When an episode ends, playback goes to the next one through getNext,
	    				// which also saves history and wraps at the end.
	    				getPop().getPlayer().setOnPageVideoCompleteListener(new PageVideoPlayer.OnPageVideoCompleteListener() {
						@Override
						public void onComplete() {
							getNext();					
						}
	    				});
	    				
	    				getPop().getPlayer().setOnPageVideoListListener(new PageVideoPlayer.OnPageVideoListListener() {
						@Override
						public void onNext() {
							getNext();
						}

						@Override
						public void onLast() {
							getLast();
						}
	    				});
					
					int videoIndex = HistoryHandler.getVideoIndex(content.getId());
					videoWebChannel = getPop().getVideoWebChannel();

					// A saved index above 0 resumes that episode without autoplay, while 0 or a
					// negative value starts at episode 0 through setFirst.
					if(videoIndex > 0) {
						content.setVideoIndex(videoIndex);						
						VideoPlaylistHandler.setCurrentIndex(videoIndex);
						content = VideoPlaylistHandler.getItem(videoIndex);
						System.out.println("DramaDetailHandler onDramaLoaded content = " + String.valueOf(content));
						setContentToPlayer(false);					
					}
					else {
						setFirst();
						System.out.println("DramaDetailHandler onDramaLoaded call setFirst ");
					}
	    			}	    				
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }	    
	}
	
	class OnLoadedListeners implements NormalVodDetailRelativeFragment.OnRelativeLoadedListener
	{
		@Override
		public void onRelativeLoaded(ArrayList<Content> contentList, BaseListAdapterInterface adapter) {
			try {
				VideoPlaylistNormalHandler.setList(contentList, adapter);
    				getPop().getPlayer().switchLastNextButton();
    				
    				getPop().getPlayer().setOnPageVideoCompleteListener(new PageVideoPlayer.OnPageVideoCompleteListener() {
					@Override
					public void onComplete() {
						getNext();					
					}
    				});
    				
    				getPop().getPlayer().setOnPageVideoListListener(new PageVideoPlayer.OnPageVideoListListener() {
					@Override
					public void onNext() {
						getNext();
					}

					@Override
					public void onLast() {
						getLast();
					}
    				});					
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }	    
	}
}
