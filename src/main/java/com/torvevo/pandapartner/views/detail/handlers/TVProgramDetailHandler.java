/*
 * Runs the detail screen for an on-demand TV programme. handle() starts a VodTask that fetches the
 * section detail in the background, then on the main thread builds the list adapter, parses the
 * programme category and takes its latest content. When the list fragment reports its loaded
 * items, OnLoadedListener stores them in the static VideoPlaylistHandler playlist, wires the
 * player's completion and next/last callbacks, and plays item 0. Navigation, praise, history,
 * count and download act on the shared `content` field, while favourite and share are guarded by
 * the category `cate`.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import com.torvevo.pandapartner.adapter.TVProgramDetailAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;
import com.torvevo.pandapartner.views.detail.fragments.TVProgramDetailListFragment;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;
import com.torvevo.pandapartner.views.handlers.PraiseHandler;
import com.torvevo.pandapartner.views.handlers.ShareHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.util.ArrayList;

/**
 * 电视节目点播详情
 */
public class TVProgramDetailHandler extends BaseDetailHandler{

	/**
	 * Whether `cate` is in the favourites; reloaded in setContentToPlayer and flipped by
	 * doFavorite.
	 */
	private boolean isFavorite = false;
	private boolean isZan = false;
	/**
	 * Kept in fields so doCount can cancel a count that is still running before it starts another.
	 */
	private VodTask task;
	private CountTask countTask;
	/**
	 * Item currently loaded into the player: set from the category's latest content, by a list
	 * tap, and by next/last navigation.
	 */
	private Content content;
	private TVProgramCategory cate;
	/**
	 * Created in VodTask.onPostExecute; setContentToPlayer and CountTask use it, so they must not
	 * run before the section detail has arrived.
	 */
	private TVProgramDetailAdapter adapter;
	

	public TVProgramDetailHandler(DetailPopActivity pop) {
		super(pop);
	}

	@Override
	public void handle() {
		super.handle();
		
		task = new VodTask();
		task.execute();
	}
	
	private void setFirst(){
		// getItem returns null on an empty or missing list, and setContentToPlayer then does
		// nothing.
		content = VideoPlaylistHandler.getItem(0);	
		VideoPlaylistHandler.setCurrentIndex(0);
		videoWebChannel = getPop().getVideoWebChannel();
		setContentToPlayer(false);
	}
	
	/**
	 * Pushes `content` into the screen and player: praise state and count, comment id, title,
	 * thumbnail, then streams starting at the saved history position. Any exception is printed and
	 * the remaining steps are skipped.
	 */
	private void setContentToPlayer(boolean isAutoPlay){
		if(content!=null){
			try {
				isZan = PraiseHandler.isPraised(content.getId());
				getPop().showZan(isZan);
				getPop().getPlayer().setZanText(Integer.toString(content.getPraise()));
				adapter.setCommentId(content.getId());
				int startTime = HistoryHandler.getStartTime(content.getId());
				resetCount();
				getPop().setTitleText(content.getTitle());
				getPop().getPlayer().setThumbnail(content.getImgUrl());
				
				// With no videos the title and thumbnail still change, but the player keeps its
				// old streams and the favourite state is not refreshed.
				if (content.getVideos().size()<1){
					getPop().showToast("无播放地址");
				}else {
					getPop().getPlayer().setVideoWebChannel(videoWebChannel);
					getPop().getPlayer().setReviewVod(false);
					getPop().getPlayer().setContent(content);
					// Only the first video's streams are played.
					getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(),startTime,isAutoPlay);
					getPop().getPlayer().switchLastNextButton();
					isFavorite = FavoriteHandler.isTVFavorite(cate);
					getPop().showFavorite(isFavorite);
					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	public void getNext(){
		// History is saved before `content` is replaced, so the position recorded is that of the
		// item being left.
		addHistory();
		content = (Content)VideoPlaylistHandler.getNextItem();
		if(content==null){
			// End of list: with 3 items at index 2, getNextItem returns null, so playback wraps to
			// index 0 without auto-starting.
			setFirst();
			getPop().ns();
		}else {
			setContentToPlayer(true);
		}
	}
	
	public void getLast(){
		addHistory();
		// A local is used so that at the start of the list `this.content` keeps the current item
		// and nothing changes.
		Content content = (Content)VideoPlaylistHandler.getLastItem();
		if(content!=null){
			this.content = content;
			setContentToPlayer(true);
		}
	}

	@Override
	public void doFavorite() {
		if(cate!=null){	
			if(isFavorite){
				FavoriteHandler.removeTVProgramFavorite(cate);
				isFavorite = false;
				getPop().showToast("取消当前节目收藏");
			}else{
				FavoriteHandler.addTVProgramFavorite(cate);
				isFavorite = true;
				getPop().showToast("当前节目加入收藏");
				Utils.onClickStatistics(cate.getName(), "收藏","点播",getPop());
			}	
			getPop().showFavorite(isFavorite);
		}
	}

	@Override
	public void doShare() {
		if(cate!=null){
			// The link is the current item's share URL with vidindex=0 appended, while the
			// dialog's title and image come from the category.
			String shareURL = content.getShareURL() + "&vidindex=0";
			System.out.println("TVProgramDetailHandler doShare shareURL = "+shareURL);
			ShareHandler.setLiveOrVod("点播");
			ShareHandler.ShowShareDialog(getPop(), cate.getName(), cate.getImageUrl(),shareURL);
		}		
	}

	@Override
	public void addHistory() {
		try {
			if(content!=null){
				// The player position is stored on the item and it is tagged NORMAL_VOD so history
				// can later resume it at that point.
				content.setCurrentTime(getPop().getPlayer().getCurrentPosition());
				content.setDetailType(DetailPopActivity.NORMAL_VOD);
				//添加点播历史
				HistoryHandler.addHistory(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void playHistory() {
		try {
			if(content!=null){
				int startTime = HistoryHandler.getStartTime(content.getId());
				// Restarts the first video's streams at the stored start time and keeps the
				// player's current autoplay setting.
				getPop().getPlayer().setPlayStreams(content.getVideos().get(0).getStreams(), startTime,getPop().getPlayer().getAutoPlay());	
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doCount() {
		if(content!=null){
			if(countTask!=null){
				countTask.cancel();
			}
			countTask = new CountTask();
			countTask.execute();
		}		
	}

	@Override
	public void doDownload() {
		if(content!=null){
			try {
				Utils.onClickStatistics(content.getTitle(), "下载","点播",getPop());
				MainActivity.mDownloadService.loadNewsRadio(content,0);	
			} catch (Exception e) {
				e.printStackTrace();
			}							
		}
	}

	@Override
	public void doZan() {
		if(content!=null){	
			if(PraiseHandler.isPraised(content.getId())){
				removeZan();
			}else{
				try {
					if (zanTask != null) {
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
			Utils.onClickStatistics(content.getTitle(), "点赞","点播",getPop());
			// The count shown comes from the server reply, not from incrementing the local value.
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content!=null){
				PraiseHandler.addPraise(content.getId());	
				getPop().showZan(true);
				content.setPraise(JsonParser.parsePraise(jsonString));
				// The playlist copy is updated as well, so the new count shows when navigation
				// returns to this item.
				VideoPlaylistHandler.setItemPraise(content);
			}				
		}else{
			getPop().showToast("点赞失败");
		}
	}

	@Override
	public void removeZan() {
		if(content!=null){
			try {
				if (removeZanTask != null) {
					removeZanTask.cancel();
				}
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
			// As in OnZan, the displayed count is the one the server returns.
			getPop().getPlayer().setZanText(Integer.toString(JsonParser.parsePraise(jsonString)));
			if(content!=null){
				PraiseHandler.removePraise(content.getId());
				getPop().showZan(false);
				content.setPraise(JsonParser.parsePraise(jsonString));
				VideoPlaylistHandler.setItemPraise(content);
			}				
		}else{
			getPop().showToast("取消赞失败");
		}
	}
	
	class VodTask extends MyAsyncTask{
		@Override
		protected Object doInBackground() {
			try {
				getPop().getReins().add(rein);
				// The fetched JSON is stored on the activity and read back from there in
				// onPostExecute.
				getPop().setJsonString(CisApi.getSectionDetail(getPop().getDetailId(), 1, 10, rein));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {		
			// The adapter is built before parsing, so the pager is populated even if parsing below
			// throws.
			adapter = new TVProgramDetailAdapter(getPop().getSupportFragmentManager());
			adapter.setDetailId(getPop().getDetailId());
			adapter.setDetailTitle(getPop().getDetail_Title());
			adapter.setDetailJsonString(getPop().getJsonString(), new OnSelectedListener(),new OnLoadedListener());
			getPop().getViewPager().setAdapter(adapter);
			getPop().getIndicator().setViewPager(getPop().getViewPager());
			
			try {	
				cate = JsonParser.parseSectionDetail(getPop().getJsonString());
				// The latest content becomes `content` until the list loads and setFirst replaces
				// it with item 0.
				content = cate.getLatestContent();
				getPop().setTitleText(cate.getName());
				getPop().getPlayer().setThumbnail(cate.getImageUrl());
				getPop().getPlayer().showSeekBar();
				getPop().getPlayer().setLivePlay(false);
				getPop().getPlayer().showScreenBtn();
				getPop().getPlayer().showZanLayout();
				getPop().getPlayer().setLastLabel("上一期");
				getPop().getPlayer().setNextLabel("下一期");
				
			} catch (Exception e) {			
				e.printStackTrace();
			} 
			
			super.onPostExecute(result);
		}
		

	}
	
	/**
	 * Counts the item that was current when the count started, so a content switch during the
	 * request leaves the new item alone; the pages are refreshed on the main thread.
	 */
	class CountTask extends MyAsyncTask{
		/**
		 * Field initialisers run when doCount constructs the task, on the calling thread.
		 */
		private final Content counted = content;

		@Override
		protected Object doInBackground() {
			getPop().getReins().add(rein);
			String jsonString = CisApi.doStatisticsHit(counted.getId(), rein);
			// Hits are written onto the counted item itself; onPostExecute then redraws the list
			// so the new count appears.
			counted.setHits(JsonParser.parseHits(jsonString));
			return null;
		}	

		@Override
		protected void onPostExecute(Object result) {
			adapter.notifyDataSetChanged();
		}
	}
	
	class OnSelectedListener implements TVProgramDetailListFragment.OnContentSelectedListener{

		@Override
		public void onContentSelected(Content program, int position) {
			try {
				// The playlist index is moved to the tapped position so later next/last steps
				// continue from there.
				content = program;
				VideoPlaylistHandler.setCurrentIndex(position);
				Utils.onClickStatistics(program.getTitle(), "节目列表","点播",getPop());
				videoWebChannel = "点播详情页/节目列表//"+program.getTitle();
				// A tapped item starts playing at once.
				setContentToPlayer(true);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
	}
	
	class OnLoadedListener implements TVProgramDetailListFragment.OnContentLoadedListener{

		@Override
		public void onContentLoaded(ArrayList<Content> contentList,BaseListAdapterInterface adapter) {		
			try {
				// The list is kept in static state, shared with any other screen that uses
				// VideoPlaylistHandler.
				VideoPlaylistHandler.setList(contentList,adapter);
				getPop().getPlayer().switchLastNextButton();		
				//自动播放
				getPop().getPlayer().setOnPageVideoCompleteListener(new PageVideoPlayer.OnPageVideoCompleteListener(){
					@Override
					public void onComplete() {
						// When a video finishes, the next item starts, so the list plays
						// continuously and wraps at its end.
						getNext();
					}
				});
				
				getPop().getPlayer().setOnPageVideoListListener(new PageVideoPlayer.OnPageVideoListListener(){
					@Override
					public void onNext() {
						getNext();			
					}

					@Override
					public void onLast() {
						getLast();
					}
				});
				// Runs last so the list and adapter are already set when index 0 is selected.
				setFirst();	
			} catch (Exception e) {		
				e.printStackTrace();
			}				
		}	
	}




}
