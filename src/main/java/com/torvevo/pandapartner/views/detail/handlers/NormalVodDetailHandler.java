/*
 * Shows the detail page of an on-demand programme and steps playback through a list of related
 * items. VodTask fetches the detail JSON into the activity, builds the pager adapter from it,
 * parses the main programme and loads it into the player without autoplay. Two fields track what
 * plays: mainContent is the page's own programme, and content is whatever is playing now, either
 * mainContent or an item reached through the static VideoPlaylistNormalHandler list. Favorite,
 * share, history, praise, download and hit count all act on content. When the related list
 * arrives, OnLoadedListener wires video completion and the next/last buttons to getNext and
 * getLast, each of which records history before content changes.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import android.content.Intent;

import com.torvevo.pandapartner.adapter.NormalVodDetailAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailInfomationFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailRelativeFragment;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;
import com.torvevo.pandapartner.views.handlers.PraiseHandler;
import com.torvevo.pandapartner.views.handlers.ShareHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.util.ArrayList;

public class NormalVodDetailHandler extends BaseDetailHandler{
	
	private VodTask task;
	private NormalVodDetailAdapter adapter;
	/**
	 * mainContent is kept so the play button and the end of the list can always return to the
	 * page's own programme.
	 */
	private Content mainContent,//主页面的节目，用于立即播放按钮
					content;//正在播放的节目，用于切换下一个。即可以是主页面的节目，也可以是分集的某一集。
	private CountTask countTask;
	private boolean isFavorite = false,
					isZan = false;

	public NormalVodDetailHandler(DetailPopActivity pop) {
		super(pop);
	}

	@Override
	public void handle() {
		super.handle();
		// Cancels a load still running before starting a new one.
		if(task != null)task.cancel();
		task = new VodTask();
		task.execute();
	}
	
	public void getNext(){
		// History is written first, so the outgoing programme is stored with its playing position
		// before content is replaced.
		addHistory();
		content = (Content) VideoPlaylistNormalHandler.getNextItem();
		// At the end of the list, play returns to the main programme without autoplay and the
		// activity's ns() is called.
		if(content == null){
			setPlayMainContent(false);
			getPop().ns();
		}else{
			setContentToPlayer(true);
		}
	}
	
	public void getLast(){
		addHistory();
		// A local variable is used so that content keeps the current item when there is no
		// previous one.
		Content content = (Content) VideoPlaylistNormalHandler.getLastItem();
		if(content != null){
			this.content = content;
			setContentToPlayer(true);
		}
	}
	
	private void setPlayMainContent(boolean autoPlay){
		content = mainContent;
		// Resets the playlist's current index to -1 before the main programme is loaded.
		VideoPlaylistNormalHandler.setCurrentIndex(-1);
		setContentToPlayer(autoPlay);
	}
	
	private void setContentToPlayer(boolean isAutoPlay) {
		if(content != null){
			try {
				// Resumes where the history left off for this id.
				int startTime = HistoryHandler.getStartTime(content.getId());
				resetCount();
				getPop().setTitleText(content.getTitle());
				getPop().getPlayer().setThumbnail(content.getImgUrl());
				// With no videos only a toast is shown; the player, favorite and praise state and
				// the adapter id keep their earlier values.
				if(content.getVideos().size() < 1){
					getPop().showToast("无播放地址");
				}else{
					getPop().getPlayer().setReviewVod(false);
					getPop().getPlayer().setContent(content);
					// Only the first video's streams are played.
					getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(), startTime,isAutoPlay);
					getPop().getPlayer().switchLastNextNormalButton();
					isFavorite = FavoriteHandler.isVodFavorite(content);
					getPop().showFavorite(isFavorite);
					isZan = PraiseHandler.isPraised(content.getId());
					getPop().showZan(isZan);
					getPop().getPlayer().setZanText(Integer.toString(content.getPraise()));
					// Needs the adapter built in VodTask; a null adapter would throw here and be
					// caught, after the player was already set up.
					adapter.setDetailId(content.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doFavorite() {
		if(content != null){
			if(isFavorite){
				FavoriteHandler.removeVodFavorite(content);
				isFavorite = false;
				getPop().showToast("取消当前节目收藏");
			}else{
				FavoriteHandler.addVodFavorite(content);
				isFavorite = true;
				getPop().showToast("当前节目加入收藏");
				Utils.onClickStatistics(content.getTitle(), "收藏", "点播", getPop());
			}
			getPop().showFavorite(isFavorite);
		}
	}

	@Override
	public void doShare() {
		if(content != null){
			ShareHandler.setLiveOrVod("点播");
			ShareHandler.ShowShareDialog(getPop(), content.getTitle(), content.getImgUrl(), content.getShareURL());
		}
	}

	@Override
	public void addHistory() {
		try {
			if(content != null){
				// Stores the player's current position on content so getStartTime can resume from
				// it later.
				content.setCurrentTime(getPop().getPlayer().getCurrentPosition());
				content.setDetailType(DetailPopActivity.NORMAL_VOD);
				HistoryHandler.addHistory(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playHistory() {
		try {
			if(content != null){
				int startTime = HistoryHandler.getStartTime(content.getId());
				// Replays from the stored start time and keeps the player's present autoplay
				// setting instead of forcing one.
				getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(), startTime,getPop().getPlayer().getAutoPlay());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doCount() {
		if(content != null){
			if(countTask != null)
				countTask.cancel();
			countTask = new CountTask();
			countTask.execute();
		}
	}
	
	@Override
	public void doDownload() {
		if(content != null){
			try {
				Utils.onClickStatistics(content.getTitle(), "下载", "点播", getPop());
				MainActivity.mDownloadService.loadNewsRadio(content, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class VodTask extends MyAsyncTask{

		@Override
		protected Object doInBackground() {
			try {
				getPop().getReins().add(rein);
				// The JSON is stored on the activity rather than returned; a failed fetch is only
				// printed, and onPostExecute still builds the adapter from whatever JSON the
				// activity holds.
				getPop().setJsonString(CisApi.getContentDetail(getPop().getDetailId(),rein));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The adapter is created before setPlayMainContent runs, since setContentToPlayer
			// writes the detail id into it.
			adapter = new NormalVodDetailAdapter(getPop().getSupportFragmentManager());
			adapter.setDetailId(getPop().getDetailId());
			adapter.setDetailTitle(getPop().getDetail_Title());
			adapter.setDetailJsonString(getPop().getJsonString(),new OnSelectedListener(),new OnLoadedListener(),new onInfoPlayClickListener());
			getPop().getViewPager().setAdapter(adapter);
			getPop().getIndicator().setViewPager(getPop().getViewPager());
			try {
				// If parsing throws, the remaining player setup is skipped and the base
				// onPostExecute still runs.
				mainContent = JsonParser.parseContentProgram(getPop().getJsonString());
				getPop().getPlayer().setVideoWebChannel(getPop().getVideoWebChannel());
				setPlayMainContent(false);
				getPop().getPlayer().setLivePlay(false);
				getPop().getPlayer().showDownloadBtn();
				getPop().getPlayer().showSeekBar();
				getPop().getPlayer().showScreenBtn();
				getPop().getPlayer().showZanLayout();
				getPop().getPlayer().setLastLabel("上一节目");
				getPop().getPlayer().setNextLabel("下一节目");
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	class onInfoPlayClickListener implements NormalVodDetailInfomationFragment.OnPlayClickListener{

		@Override
		public void onPlayClick() {
			setPlayMainContent(true);
		}
		
	}
	
	class OnSelectedListener implements NormalVodDetailRelativeFragment.OnRelativeSelectedListener{

		@Override
		public void onRelativeSelected(Content content,int position) {
			try {
				Utils.onClickStatistics(content.getTitle(), "节目列表", "点播", getPop());
				// Stores the selection path in the inherited videoWebChannel field and passes it
				// to the new page.
				videoWebChannel = "点播详情页/节目列表" + "//"+content.getTitle();
				Intent intent = new Intent(getPop(),DetailPopActivity.class);
				intent.putExtra("detailId", content.getId());
				// Picks the page type by video count: a programme with 3 videos opens as DRAMA,
				// one with 1 video as NORMAL_VOD.
				int type = content.getVideos().size() > 1 ? DetailPopActivity.DRAMA : DetailPopActivity.NORMAL_VOD;
				intent.putExtra("detailType", type);
				intent.putExtra("videoWebChannel", videoWebChannel);
				getPop().startActivity(intent);
				// The current page is closed after the new detail page is started, so the two
				// pages do not stack.
				getPop().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class OnLoadedListener implements NormalVodDetailRelativeFragment.OnRelativeLoadedListener{

		@Override
		public void onRelativeLoaded(ArrayList<Content> contentList,BaseListAdapterInterface adapter) {
			try {
				// The playlist and its list adapter are stored together so praise changes can also
				// be shown in the list.
				VideoPlaylistNormalHandler.setList(contentList,adapter);
				getPop().getPlayer().switchLastNextNormalButton();
				//切换成自动播放下一个
				getPop().getPlayer().setOnPageVideoCompleteListener(new PageVideoPlayer.OnPageVideoCompleteListener() {
					@Override
					public void onComplete() {
						getNext();
					}
				});
				//切换为按键还是next/last。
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
	
	@Override
	public void doZan() {
		if (content != null) {
			// Praise works as a toggle: an id already praised is unpraised; otherwise any pending
			// praise task is cancelled and a new one is started for this id.
			if(PraiseHandler.isPraised(content.getId())){
				removeZan();
			}else{
				try {
					if(zanTask != null){
						zanTask.cancel();
					}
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
		if(JsonParser.getSuccess(jsonString)){
			Utils.onClickStatistics(content.getTitle(), "点赞", "点播", getPop());
			// The count shown comes from the server reply, not from adding one to the local count.
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content != null){
				PraiseHandler.addPraise(content.getId());
				getPop().showZan(true);
				// The new count is copied into content so that setContentToPlayer shows it again
				// when this item plays later.
				content.setPraise(JsonParser.parsePraise(jsonString));
				//因为要从listView的内容中找到当前点赞的内容，所以传递正在播放的内容。
				VideoPlaylistNormalHandler.setItemPraise(content);
			}
		}else{
			getPop().showToast("点赞失败");
		}
	}

	@Override
	public void removeZan() {
		if(content != null){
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
		if(JsonParser.getSuccess(jsonString)){
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content != null){
				// Mirrors OnZan: the id is dropped from the local praise store and the server's
				// new count is saved and shown.
				PraiseHandler.removePraise(content.getId());
				getPop().showZan(false);
				content.setPraise(JsonParser.parsePraise(jsonString));
				//因为要从listView的内容中找到当前点赞的内容，所以传递正在播放的内容。
				VideoPlaylistNormalHandler.setItemPraise(content);
			}
		}else{
			getPop().showToast("取消赞失败");
		}
	}

	class CountTask extends MyAsyncTask{

		@Override
		protected Object doInBackground() {
			getPop().getReins().add(rein);
			// Reads content when the task runs, so the hit goes to whichever programme is playing
			// at that moment.
			CisApi.doStatisticsHit(content.getId(),rein);
			return null;
		}
		
	}
	
}
