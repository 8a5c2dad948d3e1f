/*
 * Shows a paged, pull-to-refresh list of hot contents. onCreateView wires the list, its adapter
 * and listeners, then calls refresh. Pulling down resets page to a new Page and clears the
 * adapter, while pulling up advances page. Both start CustomTask, which fetches that page through
 * CisApi, parses its contents and the page the server reports, and hands the contents to the
 * adapter on the UI thread. Tapping a row opens DetailPopActivity for the tapped content.
 */
package com.torvevo.pandapartner.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.HotTopListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import java.io.IOException;
import java.util.ArrayList;

public class HotTopFragment extends BaseFragment {

	private RelativeLayout loading;

	private PullToRefreshListView listView;

	/**
	 * Filled on the background thread for each request and set to null when a request fails, which
	 * tells onPostExecute to add nothing.
	 */
	private ArrayList<Content> contentList;

	private HotTopListAdapter adapter;

	/**
	 * Holds the page to request before a fetch and the server's reported page after a successful
	 * one.
	 */
	private Page page;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_detail_pull_to_refresh_listview,
				null);

		loading = (RelativeLayout) view.findViewById(R.id.loading_layout);

		listView = (PullToRefreshListView) view.findViewById(R.id.fragment_detail_pulltorefreshlistview);

		listView.setOnRefreshListener(new OnCustomRefreshListener());

		listView.setOnItemClickListener(new OnOpenClick());

		// 设置两种模式刷新以及加载更多
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new HotTopListAdapter(inflater);

		listView.setAdapter(adapter);

		// The first page is loaded as soon as the view is built, so every new view starts again
		// from a fresh Page.
		this.refresh();

		return view;
	}

	private void refresh() {
		page = new Page();
		// Clearing here keeps rows from earlier pages out of the list once the first page arrives.
		adapter.clearData();
		this.task = new CustomTask();
		this.task.execute();
	}

	private void getNextData() {
		// The page number is advanced before the request; the catch in doInBackground steps it
		// back if the request fails.
		page.nextPage();
		this.task = new CustomTask();
		this.task.execute();
	}

	class CustomTask extends MyAsyncTask {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(RelativeLayout.VISIBLE);
		}

		@Override
		protected Object doInBackground() {
			try {

				reins.add(rein);

				String jsonString = CisApi.hot_content_list(page, rein);

				// A failed request comes back as an empty reply.
				if (TextUtils.isEmpty(jsonString)) {
					throw new IOException("no reply");
				}

				contentList = JsonParser.parseContentRelativeList(jsonString);

				Page newPage = JsonParser.parsePage(jsonString);

				// 请求的页码超出返回的页码时，丢弃本次获取的数据
				if (page.getCurrentPage() > newPage.getCurrentPage()) {
					contentList.clear();
				}

				page = newPage;

			} catch (Exception e) {
				e.printStackTrace();
				// Nothing is shown again, and the next pull up asks for the page that failed.
				contentList = null;
				page.setCurrentPage(page.getCurrentPage() - 1);
			}
			// The result is unused; contentList and page carry the outcome to onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(RelativeLayout.GONE);
			// Runs on both success and failure, so the pull indicator always closes.
			listView.onRefreshComplete();

			// contentList is null after a failed request, so nothing is added.
			if (contentList != null) {
				System.out.println("HotTopFragment CustomTask onPostExecute contentList = "
						+ contentList);
				adapter.setContentList(contentList);
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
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
	 * 打开视频
	 */
	class OnOpenClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {

				// Rows without a Content tag are ignored.
				Content content = (Content) view.getTag();

				if(content!=null){
					// 统计视频点击事件信息(视频频道、自定义频道、视频名称）
					Utils.onClickStatistics(content.getTitle(), "", "热播排行", getActivity());
					Intent intent = new Intent(getActivity(), DetailPopActivity.class);

					intent.putExtra("detailId", content.getId());
					intent.putExtra("detailTitle", content.getTitle());
					intent.putExtra("videoTag", "热播排行");
					// videoWebChannel is a field inherited from the base class, rebuilt for each
					// click as the ranking label followed by the content title.
					videoWebChannel = "热播排行///" + content.getTitle();
					intent.putExtra("videoWebChannel", videoWebChannel);
					// A null list or exactly one video sends detailType 2, and any other count
					// sends 4, so three videos give 4 and an empty list also gives 4.
					if(content.getVideos()==null || content.getVideos().size()==1) {
						intent.putExtra("detailType", 2);
					} else {
						intent.putExtra("detailType", 4);
					}
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
