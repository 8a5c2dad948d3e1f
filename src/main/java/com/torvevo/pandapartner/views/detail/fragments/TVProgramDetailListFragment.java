/*
 * Shows a pull-to-refresh grid of a section's program list, fetched page by page for the
 * "programId" argument. A refresh passes nulls to the loaded listener, clears the adapter and
 * starts again from a fresh Page, while pulling up advances the page. Each fetch runs in a
 * CustomTask, and starting one first calls cancel() on the previous task. Parsed results go to the
 * adapter and then to the loaded listener, and taps go to the selected listener.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.RelativeGridListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;

import java.util.ArrayList;

// 节目列表
public class TVProgramDetailListFragment extends BaseFragment {

	private TextView textView;
	private RelativeLayout loading;
	private PullToRefreshGridView refreshList;

	/**
	 * Result of the latest fetch; null before any fetch and after a failed one.
	 */
	private ArrayList<Content> programList;
	private CustomTask task;
	private RelativeGridListAdapter adapter;
	/**
	 * Passed whole to CisApi.contents_list and replaced by the page parsed from each response.
	 */
	private Page page;
	private int programId;
	private OnContentSelectedListener listener;
	private OnContentLoadedListener loadedListener;

	public interface OnContentSelectedListener {
		public void onContentSelected(Content program, int position);
	}

	public interface OnContentLoadedListener {
		public void onContentLoaded(ArrayList<Content> programs,
				BaseListAdapterInterface adapter);
	}

	public void setOnContentSelectedListener(OnContentSelectedListener listener) {
		this.listener = listener;
	}
	
	public void setOnContentLoadedListener(OnContentLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_detail_pull_to_refresh_gridview, null);

		try {
			adapter = new RelativeGridListAdapter(inflater, getActivity());
			textView = (TextView) v.findViewById(R.id.fragment_detail_textview);
			loading = (RelativeLayout) v
					.findViewById(R.id.loading_layout);
			refreshList = (PullToRefreshGridView) v.findViewById(R.id.fragment_detail_pulltorefreshgridview);
			refreshList.setMode(Mode.BOTH);
			refreshList.setAdapter(adapter);
			refreshList.setOnRefreshListener(new onPullRefreshListener());
			refreshList.setOnItemClickListener(new OnCustomItemClickListener());

			// Read inside the try, so a missing bundle is only logged, refresh() never runs and
			// the grid stays empty.
			programId = getArguments().getInt("programId");
			// programList is null on first creation; on a later view it holds the last fetched
			// list, which refresh() below clears.
			adapter.setContentList(programList);
			adapter.notifyDataSetChanged();

			refresh();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	class OnCustomItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowId) {
			if (listener != null) {
				// Takes the item from the grid itself and passes it on without a null check.
				Content program = (Content) adapterView.getItemAtPosition(position);
				listener.onContentSelected(program, position);
			}
		}
	}

	class CustomTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);

		}

		@Override
		protected Object doInBackground() {

			try {
				reins.add(rein);
				// Cleared first, so a failed request leaves no earlier list to show again.
				programList = null;
				// The page object goes to the request as is, carrying the current page number.
				String jsonString = CisApi.contents_list(programId, page, rein);
				programList = JsonParser.parseSectionProgramList(jsonString);
				page = JsonParser.parsePage(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// This method does not compare itself against task, so each task that reaches it
			// updates the views.
			loading.setVisibility(View.GONE);
			refreshList.onRefreshComplete();
			// Only a non-null list updates the adapter and listener. On failure, the spinner and
			// pull state are still reset. The adapter adds each page to the rows it shows, and
			// the listener gets all of them, so its positions match the grid's.
			if (programList != null) {
				adapter.setContentList(programList);
				adapter.notifyDataSetChanged();
				// Shown only when no rows remain after adding this page, for example when the
				// first page returns zero items.
				if (adapter.getContentList() == null
						|| adapter.getContentList().size() < 1) {
					textView.setText("暂无节目");
					textView.setVisibility(View.VISIBLE);
				}
				
				if (loadedListener != null) {
					loadedListener.onContentLoaded(adapter.getContentList(), adapter);
				}

				super.onPostExecute(result);
			}
		}
	}

	class onPullRefreshListener implements OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Increments the page number from the last response, for example 1 becomes 2, then
			// fetches that page.
			page.setCurrentPage(page.getCurrentPage() + 1);
			getData();

		}

	}

	private void refresh() {
		// The listener gets null for both the list and the adapter before the rows are cleared.
		if (loadedListener != null) {
			loadedListener.onContentLoaded(null, null);
		}
		adapter.clearList();
		page = new Page();
		getData();

	}

	private void getData() {
		if (task != null) {
			// Cancels the earlier task before starting a new one, so a pull during a fetch starts
			// over with the current page.
			task.cancel();
		}
		task = new CustomTask();
		task.execute();
	}
}
