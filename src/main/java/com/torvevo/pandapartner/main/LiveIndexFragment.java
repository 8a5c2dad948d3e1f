/*
 * Drives the live tab, which plays one recommended live channel at the top and shows a paged,
 * pull-to-refresh grid of program previews that can be appointed. onCreateView wires the grid and
 * registers a result listener with MainActivity. It then starts CustomTask for the preview pages
 * and PlayTask for the recommended channel. PlayTask sizes the player to 16:9, sets up its
 * favorite, share and playing listeners, and starts the streams once the player is ready. Each
 * time the player reports it is playing, a CountTask reports the channel through MmsApi. onPause
 * pauses playback and onResume sets the streams again. recommendedChannel, page and previewList
 * are written by background tasks and read by the UI-thread callbacks.
 */
package com.torvevo.pandapartner.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.LivePreviewAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.activity.BaseActivity;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;
import com.torvevo.pandapartner.views.handlers.ShareHandler;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import java.util.ArrayList;

public class LiveIndexFragment extends BaseFragment implements ImageLoaderInterface{

	private TextView playerCurrent;

	private PageVideoPlayer player;

	private LivePreviewAdapter adapter;

	private Page page;

	private PullToRefreshGridView gridView;

	private RelativeLayout loading;

	/**
	 * Replaced only when a preview parse succeeds; onPostExecute passes whatever value it holds to
	 * the adapter on every run.
	 */
	private ArrayList<Program> previewList;

	/**
	 * Null until PlayTask parses a channel; the resume, favorite, share and count paths all read
	 * it.
	 */
	private Channel recommendedChannel;

	private String recommendedJson;

	/**
	 * Holds the most recent count task so it can be cancelled before the next one starts.
	 */
	private CountTask countTask;

	private OnResultListener resultListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_live_index, null);

		playerCurrent = (TextView) view.findViewById(R.id.page_player_current_textview);
		player = (PageVideoPlayer) view.findViewById(R.id.live_index_player);

		gridView = (PullToRefreshGridView) view.findViewById(R.id.live_index_pulltorefreshgridview);
		loading = (RelativeLayout)view.findViewById(R.id.loading_layout);

		adapter = new LivePreviewAdapter(inflater, context);
		adapter.setAppointListener(new OnAppointClickListener());
		adapter.setOpenListener(new OpenAppointListener());

		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new OnCustomRefreshListener());
		gridView.setAdapter(adapter);

		resultListener = new OnResultListener();

		// The result listener is registered only when the host is MainActivity; under any other
		// host, activity results do not refresh the grid.
		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).setOnResultListener(resultListener);
		}

		refresh();

		new PlayTask().execute();

		return view;
	}

	class OnResultListener implements MainActivity.OnMainActivtiResultListener{
		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			System.out.println("LiveIndexFragment onActivityResult");
			// Re-binds the grid rows after MainActivity passes an activity result on, without
			// fetching the preview list again.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		System.out.println("LiveIndexFragment onResume.");
		try {
			// Before PlayTask has parsed a channel, this does nothing and PlayTask's onPostExecute
			// starts playback instead; afterwards each resume restarts from stream index 0.
			if (player != null && recommendedChannel != null) {
				player.setPlayStreams(recommendedChannel.getStreams(), 0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		System.out.println("LiveIndexFragment onPause.");
		// Paused on every onPause, so playback stops whenever the fragment leaves the foreground.
		this.stopPlay();
		super.onPause();
	}

	public void stopPlay() {
		try {
			if (player != null) {
				player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refresh() {
		// Starts from a fresh Page and an empty adapter, so a pull down replaces the grid instead
		// of adding to it.
		page = new Page();
		adapter.clearData();
		this.task = new CustomTask();
		this.task.execute();
	}

	private void getNextData() {
		// Advances the page number before the request; the server's reported page replaces it once
		// the reply is parsed.
		page.nextPage();
		this.task = new CustomTask();
		this.task.execute();
	}

	class OnAppointClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			ImageButton appointBtn = (ImageButton) v;

			Program preview = (Program)v.getTag();

			if (preview != null) {
				System.out.println("LiveIndexFragment OnAppointClickListener isAppointed = "
						+ AppointHandler.isAppointed(preview));
				System.out.println("LiveIndexFragment OnAppointClickListener preview = " +preview.toString());
				// A tap toggles the state: an appointed preview is removed, otherwise an add is
				// attempted, and a false result from addAppointment shows the failure toast.
				if (AppointHandler.isAppointed(preview)) {
					AppointHandler.removeAppointment(preview);
					appointBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_preview));
					showToast("取消预约成功");
				} else if (AppointHandler.addAppointment(preview)) {
					appointBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_preview_saved));
					showToast("添加预约成功");

					// 统计视频预约信息(视频频道、自定义频道、视频名称）
					Utils.onClickStatistics(preview.getChannelName(), "预约", "直播", getActivity());

				} else {
					((BaseActivity)getActivity()).showToast("预约失败，可能该预告已过期");
				}
			}
		}
	}

	/**
	 * 预览列表项点击
	 */
	class OpenAppointListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// The Program comes from the clicked view's tag; the channel id is sent with
			// detailType 1 to open the live detail.
			Program preview = (Program)view.getTag();
			// 统计视频点击事件信息(视频频道、自定义频道、视频名称）
			Utils.onClickStatistics(preview.getChannelName(), "推荐", "直播", getActivity());
			videoWebChannel = "直播/推荐///";
			Intent intent = new Intent(getActivity(), DetailPopActivity.class);
			intent.putExtra("detailType", 1);
			intent.putExtra("detailId", preview.getChannelId());
			intent.putExtra("videoWebChannel", videoWebChannel);
			startActivity(intent);
		}
	}


	class CustomTask extends MyAsyncTask {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground() {
			try {

				reins.add(rein);

				// The MMS API takes the page number and per-page size separately rather than a
				// Page object.
				String jsonString = MmsApi.getLivePreviewList(page.getCurrentPage(),
						page.getPerPage(), rein);

				System.out.println("LiveIndexFragment CustomTask 获取预告列表: "+ jsonString);

				previewList = JsonParser.parseLivePreviewList(jsonString);

				Page newPage = JsonParser.parseMmsPage(jsonString);

				// 请求的页码超出返回的页码时，丢弃本次获取的数据
				if (page.getCurrentPage() > newPage.getCurrentPage()) {
					// For example, asking for page 3 when the reply reports page 2 empties the
					// list and sets page to 2, so the next pull up asks for page 3 again.
					previewList.clear();
				}

				page = newPage;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("LiveIndexFragment CustomTask 获取预告列表: onPostExecute");
			loading.setVisibility(View.GONE);
			gridView.onRefreshComplete();
			adapter.setPreviewList(previewList);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	class CountTask extends MyAsyncTask {

		@Override
		protected Object doInBackground() {
			reins.add(rein);
			// The reply is not read; the task only reports the current recommended channel.
			MmsApi.doLiveChannelCount(recommendedChannel, rein);
			return null;
		}
	}

	class OnPlaying implements PageVideoPlayer.OnPlayingListener {

		@Override
		public void onPlaying() {
			if (recommendedChannel != null) {
				// The previous count task is passed to cancel() before a new one is started, so
				// countTask always refers to the latest report.
				if (countTask != null) {
					countTask.cancel();
				}
				countTask = new CountTask();
				countTask.execute();
			}
		}
	}

	/**
	 * 刷新和加载
	 */
	class OnCustomRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			getNextData();
		}

	}

	/**
	 * 播放推荐频道
	 */
	class PlayTask extends MyAsyncTask {

		@Override
		protected Object doInBackground() {

			try {
				reins.add(rein);

				recommendedJson = MmsApi.getLiveRecommendedPlayURL(rein);

				System.out.println("LiveIndexFragment PlayTask doInbackground() jsonString = "
						+ recommendedJson);

				recommendedChannel = JsonParser.parseLiveRecommendedStreamList(recommendedJson);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Object result) {

			try {
				// The player is set up only for a channel with at least one stream; otherwise it
				// is left unconfigured.
				if (recommendedChannel != null && recommendedChannel.getStreamsCount() > 0) {

					// 处理播放器布局
					ViewGroup.LayoutParams params = player.getLayoutParams();
					params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					// The integer division runs first, so a width of 1080 gives 1080 / 16 = 67 and
					// a height of 67 * 9 = 603.
					params.height = params.width / 16 * 9;
					player.setLayoutParams(params);

					// The favorite icon starts out matching the stored state; OnFavoriteClick
					// updates it on each tap.
					if (FavoriteHandler.isLiveFavorite(recommendedChannel)) {
						player.getFavoriteBtn().setImageResource(
								R.drawable.video_player_favorite_saved_icon);
					} else {
						player.getFavoriteBtn().setImageResource(
								R.drawable.video_player_favorite_icon);
					}

					playerCurrent.setVisibility(View.GONE);
					player.setVisibility(View.VISIBLE);
					player.setThumbnail(recommendedChannel.getImgUrl());
					player.setLivePlay(true);
					player.setChannel(recommendedChannel);

					player.setOnPageVideoFavoriteListener(new OnFavoriteClick());
					player.setOnPageVideoFullScreenListener(new OnFullScreenClick());
					// Wired only after the stream count has been checked, so OnShareClick can read
					// the first stream.
					player.setOnPageVideoShareListener(new OnShareClick());
					player.setOnPlayingListener(new OnPlaying());

					// Both branches start the streams at index 0 with the same flag; they differ
					// only in when the call happens.
					if(player.getReady()){
						player.setPlayStreams(recommendedChannel.getStreams(), 0, false);
					} else {
						//确保mediaPlayer初始化完毕才设置播放URL
						player.setOnPageVideoReadyListener(new PageVideoPlayer.OnPageVideoReadyListener() {
							@Override
							public void onReady() {
								try {
									//播放直播视频
									player.setPlayStreams(recommendedChannel.getStreams(), 0, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

				}
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 直播点击[收藏]
	 */
	class OnFavoriteClick implements PageVideoPlayer.OnPageVideoFavoriteListener {

		@Override
		public void onFavorite() {
			// Toggles the live favorite and keeps the button icon and toast in step with the new
			// state.
			if (FavoriteHandler.isLiveFavorite(recommendedChannel)) {
				FavoriteHandler.removeLiveFavorite(recommendedChannel);
				player.getFavoriteBtn().setImageResource(R.drawable.video_player_favorite_icon);
				showToast("取消当前直播频道收藏");
			} else {
				FavoriteHandler.addLiveFavorite(recommendedChannel);
				player.getFavoriteBtn().setImageResource(
						R.drawable.video_player_favorite_saved_icon);
				showToast("直播频道收藏成功");
			}
		}
	}

	/**
	 * 直播点击[全屏]
	 */
	class OnFullScreenClick implements PageVideoPlayer.OnPageVideoFullScreenListener {

		@Override
		public void onFullScreen() {
			//do nothing
		}
	}

	/**
	 * 直播点击[分享]
	 */
	class OnShareClick implements PageVideoPlayer.OnPageVideoShareListener {

		@Override
		public void onShare() {
			String channelName = recommendedChannel.getChannelName();
			String channelImg = recommendedChannel.getImgUrl();
			// The share link is the first stream's play URL; the check in PlayTask guarantees that
			// at least one stream exists before this listener is installed.
			String playURL = recommendedChannel.getStreams().get(0).getPlayURL();
			ShareHandler.ShowShareDialog(getActivity(), channelName, channelImg, playURL);
		}
	}
}
