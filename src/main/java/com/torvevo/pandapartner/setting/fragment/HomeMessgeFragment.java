/*
 * Loads the current user's messages from the network and shows them in a pull-to-refresh list,
 * reusing the completed-downloads layout. findView fixes the user and a created time when the view
 * is built. Each load runs a LoadTask whose background step calls CisApi.message_list with the
 * user id, that time and rein, then parses the JSON into listContent. The UI step attaches the
 * adapter only when a non-empty list arrives, and otherwise shows an empty message. The click and
 * item-click handlers have no body, so rows do nothing when tapped.
 */
package com.torvevo.pandapartner.setting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.User;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.setting.adapter.MyMessageAdapter;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;

import java.util.Date;
import java.util.List;

public class HomeMessgeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	public String TAG = "";
	private View view;
	private PullToRefreshListView pullListView;
	private RelativeLayout progressBarLayout;
	private Content content;
	private List<Content> listContent;
	private List<DownloadInfo> infos;
	private MyMessageAdapter myMessageAdapter;
	private Activity activity;
	private User user;
	/**
	 * Set once in findView to the current date, so every pull-down refresh sends the same value.
	 */
	private String created = "";
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_downloadcomplete, null);
		findView(view);
		loadData();
		return view;
	}

	private void findView(View v) {
		user = User.getInstance();
		created = Utils.getDateOfNow();
		// Created here but attached to the list only in showList, so the list has no adapter until
		// a non-empty result arrives.
		myMessageAdapter = new MyMessageAdapter (context);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		progressBarLayout = (RelativeLayout) v
				.findViewById(R.id.loading_layout);
		pullListView.setOnRefreshListener(this);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullListView.setOnItemClickListener(this);
	}

	public void loadData() {
		// A previous load is cancelled first; its onPostExecute then skips showing results.
		cancelTask(task);
		task = new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		
	}
	class LoadTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				String json = CisApi.message_list(user.getUserId(),created,
						rein);
				// If the request or parsing throws, listContent keeps its value from the previous
				// load, which is then shown again.
				listContent = JsonParser.getJsonMessageList(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			try {
				// Runs before the cancel check so the pull header always resets.
				pullListView.onRefreshComplete();
				progressBarLayout.setVisibility(View.GONE);
				super.onPostExecute(result);
				if (!isCancelled()) {
					if (listContent != null && listContent.size() > 0) {
						showList();
					} else {
						setEmptyView(pullListView, "暂时无消息内容");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				setEmptyView(pullListView, "暂时无消息内容");
			}
		}
		private void showList() {
			myMessageAdapter.setListContent(listContent);
			// The adapter is set again on every successful load, which returns the list to the
			// top.
			pullListView.setAdapter(myMessageAdapter);
			myMessageAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The last-updated label shows month-day and hour:minute of this pull.
		String label = Utils.formatData(new Date(), "MM-dd HH:mm");
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
	}
}
