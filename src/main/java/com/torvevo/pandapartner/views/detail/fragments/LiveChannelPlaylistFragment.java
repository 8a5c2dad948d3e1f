/*
 * Shows one channel's programme schedule for one date. The host passes three click listeners to
 * the constructor, and they go to LiveChannelPlaylistAdapter as the appoint, live and review
 * handlers. The channel id, name and schedule date come from the arguments. onCreateView wires the
 * list with pulling disabled and calls refresh, which runs CustomTask. The task shows the loading
 * layout, fetches and parses that date's playlist through MmsApi, then hides the loading layout,
 * fills the adapter and shows an empty message when there are no programmes.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.LiveChannelPlaylistAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

/**
 * <p>
 * Title: LiveChannelPlaylistFragment.java
 * </p>
 * <p>
 * Description: 直播频道节目单
 * </p>
 */
@SuppressLint("ValidFragment")
public class LiveChannelPlaylistFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private RelativeLayout loading;
	private TextView textView;
	private int channelId;
	private String channelName;
	private String scheduleDate;
	private ArrayList<Program> programList;
	private CustomTask task;
	private LiveChannelPlaylistAdapter adapter;
	private View.OnClickListener appointListener;
	private View.OnClickListener liveListener;
	private View.OnClickListener reviewListener;
	@SuppressLint("ValidFragment")
	public LiveChannelPlaylistFragment(View.OnClickListener appointListener,
			View.OnClickListener liveListener, View.OnClickListener reviewListener) {
		super();
		this.appointListener = appointListener;
		this.liveListener = liveListener;
		this.reviewListener = reviewListener;
	}

	/**
	 * When the system recreates the fragment it uses this constructor, so the three listeners stay
	 * null and the adapter receives nulls.
	 */
	public LiveChannelPlaylistFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view =
					inflater.inflate(
							R.layout.fragment_detail_pull_to_refresh_listview, null);
			loading = (RelativeLayout) view.findViewById(R.id.loading_layout);
			textView = (TextView) view.findViewById(R.id.fragment_detail_textview);
			listView =
					(PullToRefreshListView) view
					.findViewById(R.id.fragment_detail_pulltorefreshlistview);
			channelId = getArguments().getInt("channelId");
			channelName = getArguments().getString("channelName");
			scheduleDate = getArguments().getString("scheduleDate");
			adapter =
					new LiveChannelPlaylistAdapter(inflater, appointListener,
							liveListener, reviewListener);
			listView.setAdapter(adapter);
			// Pulling is disabled, so the list reloads only through refresh.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the fragment returns no view.
			view = null;
		}
		return view;
	}

	private void refresh() {
		// Keeps one load at a time by cancelling the previous task before replacing it.
		if (task != null) {
			task.cancel();
		}
		task = new CustomTask();
		task.execute();
	}

	class CustomTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			// Hiding the message here means a later non-empty load does not leave an old empty
			// notice showing.
			textView.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground() {
			try {
				reins.add(rein);
				String jsonString =
						MmsApi.getLivePlaylistByDate(channelId, scheduleDate, rein);
				programList =
						JsonParser.parseLiveChannelPlaylist(jsonString, scheduleDate,
								channelName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// The flag is true only when scheduleDate equals today's date string from TimeHandler,
			// so the adapter can treat today's schedule differently.
			adapter.setProgramList(programList,
					scheduleDate.equals(TimeHandler.getTodayScheduleDateString()));
			adapter.notifyDataSetChanged();
			// A null or empty list both count as no programmes.
			if (adapter.getProgramList() == null
					|| adapter.getProgramList().size() < 1) {
				textView.setText("暂无节目单");
				textView.setVisibility(View.VISIBLE);
			}
			// The base handling runs only after the views are updated.
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-down reloads and pull-up does nothing.
	 */
	class OnPullRefresh implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		}
	}
}
