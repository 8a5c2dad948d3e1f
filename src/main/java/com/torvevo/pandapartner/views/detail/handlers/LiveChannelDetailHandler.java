/*
 * Shows a live channel's detail page: a background task fetches and parses the channel, then sets
 * up the title, player, pager tabs and favorite icon and starts the live stream. The parsed
 * channel is kept in a field that every later action reads, and each action does nothing until it
 * is set. Tab clicks come back through three listener classes: one returns to live play, one
 * fetches and plays a past programme's replay, and one toggles a programme appointment. isVodPre
 * records whether a replay was last picked, so sharing can label the page as on-demand or live.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import android.view.View;
import android.widget.ImageButton;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.LiveChannelDetailAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.bean.Stream;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.ShareHandler;

import java.util.ArrayList;

import org.json.JSONException;

public class LiveChannelDetailHandler extends BaseDetailHandler{
	private String jsonString;
	/**
	 * Set to true when a replay is picked and back to false by playLive; only doShare reads it.
	 */
	private boolean isVodPre = false;
	private LiveChannelDetailAdapter adapter;
	private LiveTask task;
	private CountTask countTask;
	private Channel channel;
	private boolean isFavorite = false;

	public LiveChannelDetailHandler(DetailPopActivity pop) {
		super(pop);
	}

	@Override
	public void handle() {
		super.handle();
		task = new LiveTask();
		task.execute();
	}
	
	class LiveTask extends MyAsyncTask{

		@Override
		protected Object doInBackground() {
			try {
				getPop().getReins().add(rein);
				// The JSON text and the parsed channel go into fields because doInBackground
				// returns null; onPostExecute reads channel from there.
				jsonString = MmsApi.getLiveChannelDetail(getPop().getDetailId(),rein);//获取json字符串
				channel = JsonParser.parseLiveChannelDetail(jsonString);//解析
				System.out.println("LiveChannelDetailHandler LiveTask jsonString = "+jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			System.out.println("LiveChannelDetailHandler LiveTask channel = "+channel);
			// If the fetch or parse gave no channel, the page is left unset and the base
			// onPostExecute is not called.
			if(channel != null){
				getPop().setTitleText(channel.getChannelName());
				getPop().getPlayer().setThumbnail(channel.getImgUrl());
				getPop().getPlayer().setLivePlay(true);
				getPop().getPlayer().hidSeekBar();
				adapter = new LiveChannelDetailAdapter(getPop().getSupportFragmentManager(),new AppointListener(),new LiveListener(),new ReviewListener());
				adapter.setDetailId(getPop().getDetailId());
				adapter.setChannelName(channel.getChannelName());
				getPop().getViewPager().setAdapter(adapter);
				getPop().getIndicator().setViewPager(getPop().getViewPager());
				// Opens the last tab: with 3 tabs, getCount()-1 selects index 2.
				getPop().getIndicator().setCurrentItem(adapter.getCount()-1);
				// The favorite flag is read once here; doFavorite then keeps it in step with each
				// toggle.
				isFavorite = FavoriteHandler.isLiveFavorite(channel);
				getPop().showFavorite(isFavorite);
				super.onPostExecute(result);
				getPop().getPlayer().showScreenBtn();
				playLive();
			}
		}
		
	}
	
	class LiveListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			playLive();
		}
		
	}
	
	/**
	 * Switches the player back to the channel's live streams, from the first stream at start time
	 * 0 without autoplay (in NormalVodDetailHandler the same two arguments are the start time and
	 * the autoplay flag).
	 */
	private void playLive(){
		System.out.println("LiveChannelDetailHandler playLive channel = "+channel);
		isVodPre = false;
		if(channel != null){
			try {
				// Resets the view count before the new play starts.
				resetCount();
				System.out.println("LiveChannelDetailHandler playLive channel.getStreams() = "+channel.getStreams());
				getPop().getPlayer().setVideoWebChannel(getPop().getVideoWebChannel());
				getPop().getPlayer().setChannel(channel);
				getPop().getPlayer().hidSeekBar();
				getPop().getPlayer().setPlayStreams(channel.getStreams(), 0, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ReviewTask extends MyAsyncTask{

		private Program program;
		private ArrayList<Stream> streams;
		
		public ReviewTask(Program program) {
			this.program = program;
		}
		
		@Override
		protected Object doInBackground() {
			try {
				getPop().getReins().add(rein);
				String reviewJson = MmsApi.getLiveReviewPlayURL(program.getProgramId(),program.getVideoId(),rein);
				System.out.println("LiveChannelDetailHandler ReviewTask : "+reviewJson);
				streams = JsonParser.parseLiveReviewStreams(reviewJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			try {
				// Without replay addresses the player is left as it was, and the user is told.
				if (streams == null || streams.size() < 1) {
					getPop().showToast("无播放地址");
					return;
				}
				Utils.onClickStatistics(program.getTitle(), "回看", "直播_"+program.getChannelName(), getPop());
				// Replaces the channel path used for this page with a fixed replay path before the
				// player is given it.
				videoWebChannel = "直播详情页/回看" + "///";
				getPop().getPlayer().setVideoWebChannel(videoWebChannel);
				getPop().getPlayer().setLivePlay(false);
				getPop().getPlayer().setReviewVod(true);
				getPop().getPlayer().setProgram(program);
				getPop().getPlayer().showSeekBar();
				// Unlike live play, a replay starts at once: the last argument is true.
				getPop().getPlayer().setPlayStreams(streams, 0, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	
	class ReviewListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The flag is set before the fetch, so a later share counts as on-demand even if no
			// replay address comes back.
			isVodPre = true;
			// Each programme row stores its Program in the view tag; the replay and appointment
			// listeners both rely on it.
			Program program = (Program) v.getTag();
			ReviewTask rt = new ReviewTask(program);
			rt.execute();
		}
		
	}
	
	class AppointListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The clicked view must be an ImageButton, since its icon is swapped to match the new
			// state.
			ImageButton btn = (ImageButton) v;
			Program program = (Program) v.getTag();
			if(AppointHandler.isAppointed(program)){
				AppointHandler.removeAppointment(program);//取消预约
				btn.setImageDrawable(getPop().getResources().getDrawable(R.drawable.icon_preview));
				getPop().showToast("取消预约成功");
			}else{
				// A false result means the appointment was not stored; the icon stays as it was
				// and a failure toast is shown.
				if(AppointHandler.addAppointment(program)){
					Utils.onClickStatistics(program.getTitle(), "预约", "直播_"+program.getChannelName(), getPop());
					btn.setImageDrawable(getPop().getResources().getDrawable(R.drawable.icon_preview_saved));
					getPop().showToast("添加预约成功");
				}else{
					getPop().showToast("添加预约失败，该节目可能已过期。");
				}
			}
		}
		
	}

	@Override
	public void doFavorite() {
		if(channel != null){
			if(isFavorite){
				FavoriteHandler.removeLiveFavorite(channel);
				isFavorite = false;
				getPop().showToast("取消当前直播频道收藏");
			}else{
				FavoriteHandler.addLiveFavorite(channel);
				isFavorite = true;
				getPop().showToast("直播频道收藏成功");
				Utils.onClickStatistics(channel.getChannelName(), "收藏", "直播_"+channel.getChannelName(), getPop());
			}
			getPop().showFavorite(isFavorite);
		}
	}

	@Override
	public void doShare() {
		if(channel != null){
			if(isVodPre){
				ShareHandler.setLiveOrVod("点播");
			}else{
				ShareHandler.setLiveOrVod("直播");
			}
			ShareHandler.ShowShareDialog(getPop(), channel.getChannelName(), channel.getImgUrl(), channel.getShareURL());
		}
	}

	@Override
	public void doCount() {
		if(channel != null){
			// Any earlier count task is cancelled before a new one is started.
			if(countTask != null)
				countTask.cancel();
			countTask = new CountTask();
			countTask.execute();
		}
	}

	class CountTask extends MyAsyncTask{

		@Override
		protected Object doInBackground() {
			getPop().getReins().add(rein);
			MmsApi.doLiveChannelCount(channel,rein);
			return null;
		}
		
	}
}
