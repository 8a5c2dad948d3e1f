/*
 * Lists activity entries in a pull-to-refresh list that loads pages in the background, and opens
 * the detail screen or a share dialog for an entry. Pulling down resets the page and clears the
 * adapter, and pulling up advances the page; both start a Task, which cancels any task still
 * running. Task fetches and parses one page into the shared list field, and onPostExecute hands
 * that list to the adapter. The page, task and list fields are shared between the main thread and
 * the worker.
 */
package com.torvevo.pandapartner.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.ActivitiesListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.ActivityContent;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.ShareUtil;

import java.util.ArrayList;

public class ActivitiesPopActivity extends BasePopActivity{
	
	private PullToRefreshListView listView;
	private ActivitiesListAdapter adapter;
	private Page page;
	private Task task;
	private ArrayList<ActivityContent> list;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_pop);
		findView();
		init();
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.activities_backbtn);
		titleView = (TextView) findViewById(R.id.activities_titleview);
		listView = (PullToRefreshListView) findViewById(R.id.activities_listview);
	}

	@Override
	protected void init() {
		adapter = new ActivitiesListAdapter(getLayoutInflater(), new OnListItemShareClick());
		backBtn.setOnClickListener(new BasePopActivity.OnBackButtonClickListener());
		listView.setOnItemClickListener(new OnListItemClickListener());
		listView.setOnRefreshListener(new OnRefreshListener());
		// BOTH turns on pull-down and pull-up, which map to the two callbacks in
		// OnRefreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		setTitleText("活动专区");
		refresh();
	}
	
	private void refresh() {
		// A fresh Page and a cleared adapter make a pull-down reload start again from an empty
		// list.
		page = new Page();
		adapter.clear();
		getData();
	}
	
	private void getData() {
		// The task != this checks in Task rely on this field being replaced here, so only the
		// newest task applies its results.
		if (task != null) task.cancel();
		task = new Task();
		task.execute();
	}
	
	class Task extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				// Runs off the main thread and reads and replaces the shared page and list fields;
				// a task that a newer pull has replaced leaves them to that one.
				String jsonString = CisApi.getActivities(page, rein);
				if (task != this) return null;
				list = JsonParser.parseActivitier(jsonString);
				// A failed request gives back the page the pull-up moved to, so the next pull asks
				// for it again instead of skipping it or starting over.
				if (!JsonParser.getSuccess(jsonString)) {
					if (!page.isFirstPage()) page.setCurrentPage(page.getCurrentPage() - 1);
					return null;
				}
				Page newPage = JsonParser.parsePage(jsonString);
				// When the server reports a lower current page than the one asked for (for
				// example, asking for page 4 and getting back 3), paging is reset to the server's
				// page and an empty list is shown.
				if (page.getCurrentPage() > newPage.getCurrentPage()) {
					page = newPage;
					list = new ArrayList<ActivityContent>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A replaced task ends without touching the list view, so only the newer task
			// completes the refresh.
			if (task != this) return;
			listView.onRefreshComplete();
			adapter.setActivityContentList(list);
			adapter.notifyDataSetChanged();
			// Also shown when a load fails, not only at the end of the data.
			if (list == null || list.size() == 0) showToast("无更多数据");
		}
	}
	
	class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up moves the page forward before loading, and Task steps it back if the
			// response is not a success.
			page.nextPage();
			getData();
		}
	}
	
	class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int p, long id) {
			// The entry is read from the clicked row's tag rather than from the position. A row
			// without a tag opens nothing.
			ActivityContent ac = (ActivityContent) view.getTag();
			if (ac != null) {
				Intent intent = new Intent(ActivitiesPopActivity.this, ActivitiesDetailPopActivity.class);
				intent.putExtra("activitiesContent", ac);
				startActivity(intent);
			}
		}
		
	}
	
	class OnListItemShareClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ActivityContent ac = (ActivityContent) view.getTag();
			if (ac != null) {
				ShareUtil.showShare(getApplicationContext(), ac.getTitle(), ac.getImgURL(), ac.getUrl(), ac.getUrl(), "");
			}
		}
		
	}

}
