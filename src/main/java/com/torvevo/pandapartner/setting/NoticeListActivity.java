/*
 * Lists notices in a pull-to-refresh list, loaded page by page from CisApi.getNoticeList and
 * parsed by JsonParser.parseNoticeList. onCreate binds the views, builds the NoticeAdapter, then
 * calls refresh, which clears the adapter and fetches the first page. Pulling down resets the
 * shared Page to the first page and pulling up advances it; both start a new NoticeListTask and
 * cancel any task still held. The task stores the parsed rows in the activity's list field, and
 * onPostExecute either hands them to the adapter or shows the empty view or a toast. Tapping a row
 * opens its detail through NoticeDetailHandler.
 */
package com.torvevo.pandapartner.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.setting.adapter.NoticeAdapter;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.handlers.NoticeDetailHandler;

import java.util.ArrayList;

public class NoticeListActivity extends BasePopActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private PullToRefreshListView listView;
	private TextView tv_title;
	private TextView textView;
	private ImageButton back;

	/**
	 * Holds the most recent task so getList can cancel it before starting the next one.
	 */
	private NoticeListTask task;
	/**
	 * Shared by the pull handlers and the task. refresh creates it, so it exists before any pull
	 * callback reads it.
	 */
	private Page page;
	private NoticeAdapter adapter;
	private ArrayList<Content> list;
	private RelativeLayout progresss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		findView();
		init();
		refresh();
	}

	/**
	 * Must run after init, because it uses the adapter that init creates.
	 */
	private void refresh() {
		adapter.clearList();
		page = new Page();
		getList();
	}

	@Override
	protected void findView() {
		super.findView();
		progresss = (RelativeLayout) findViewById(R.id.loading_layout);
		back = (ImageButton) findViewById(R.id.activity_back_button_user);
		back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.activity_title_text_view);
		listView = (PullToRefreshListView) findViewById(R.id.notice_listview);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new OnCustomItemClickListener());
		// BOTH enables pulling down and pulling up, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		textView = (TextView) findViewById(R.id.notice_textview);
	}

	@Override
	protected void init() {
		super.init();
		tv_title.setText(getResources().getString(
				R.string.title_activity_notice_pop));
		adapter = new NoticeAdapter(getLayoutInflater());
		listView.setAdapter(adapter);
	}

	private void getList() {
		if (task != null) {
			task.cancel();
		}
		task = new NoticeListTask();
		task.execute();
	}

	class NoticeListTask extends MyAsyncTask {

		@Override
		protected Object doInBackground() {
			try {
				reins.add(rein);
				String json = CisApi.getNoticeList(rein, page);
				// The list field is assigned only when the request and parsing succeed; an
				// exception leaves it as it was.
				list = JsonParser.parseNoticeList(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Ends the pull animation and hides the loading layout whether or not rows arrived.
			listView.onRefreshComplete();
			progresss.setVisibility(View.GONE);
			if (list != null && list.size() > 0) {
				textView.setVisibility(View.GONE);
				// On page 1 the adapter is cleared first, so a pull-down replaces the rows. On
				// later pages the rows go to setNoticeList without clearing.
				if (page.getCurrentPage() == 1) {
					adapter.clearList();
				}
				adapter.setNoticeList(list);
				adapter.notifyDataSetChanged();
			} else {
				// An empty result on page 1 shows the empty-list text. On a later page it shows a
				// no-more-data toast instead.
				if (page.getCurrentPage() == 1) {
					textView.setVisibility(View.VISIBLE);
				} else {
					showToast("无更多数据");
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page.setFirstPage();
		getList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page.nextPage();
		getList();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	class OnCustomItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowId) {
			// The item is cast to Content, so the adapter must return Content objects from its
			// items.
			Content c = (Content) adapterView.getItemAtPosition(position);
			NoticeDetailHandler.openDetailActivity(c, NoticeListActivity.this);
		}

	}
}
