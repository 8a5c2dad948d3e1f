/*
 * Shows a pull-to-refresh grid of content related to one program, fetched page by page in the
 * background. Creating the view reads the "programId" argument and starts a refresh, which resets
 * the page and the adapter before the first fetch. Pulling down repeats that refresh, and pulling
 * up moves to the next page and fetches again. Each fetch runs in a CustomTask, and the field task
 * marks the newest one, whose results alone reach the adapter. Listeners set from outside hear
 * about taps and about each loaded list.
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
import com.torvevo.pandapartner.adapter.RelativeGridListNormalAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistNormalHandler;

import java.util.ArrayList;

// 相关列表
public class NormalVodDetailRelativeFragment extends BaseFragment {

	private TextView textView;
	private RelativeLayout loading;
	private PullToRefreshGridView refreshList;
	private ArrayList<Content> programList;
	/**
	 * Holds the newest task started; each task compares itself to this field to tell whether its
	 * result is stale.
	 */
	private CustomTask task;
	private RelativeGridListNormalAdapter adapter;
	/**
	 * Paging state sent with each request; it is replaced by the page parsed from each response
	 * and reset to a fresh Page by refresh().
	 */
	private Page page;
	private int programId;
	private OnRelativeSelectedListener selectedListener;
	private OnRelativeLoadedListener loadedListener;

	public interface OnRelativeSelectedListener {
		public void onRelativeSelected(Content program, int position);
	}

	public interface OnRelativeLoadedListener {
		public void onRelativeLoaded(ArrayList<Content> programs,
				BaseListAdapterInterface adapter);
	}

	public void setOnRelativeSelectedListener(OnRelativeSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
	
	public void setOnRelativeLoadedListener(OnRelativeLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
	}

	/**
	 * A value set here is overwritten in onCreateView by the "programId" argument, and fetches
	 * only start after that.
	 */
	public void setProgramId(int programId) {
		this.programId = programId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_detail_pull_to_refresh_gridview, null);
		// This read sits outside the try, so the fragment must have an arguments bundle or view
		// creation fails.
		programId = getArguments().getInt("programId");

		try {
			adapter = new RelativeGridListNormalAdapter(inflater, getActivity());
			textView = (TextView) v.findViewById(R.id.fragment_detail_textview);
			loading = (RelativeLayout) v
					.findViewById(R.id.loading_layout);
			refreshList = (PullToRefreshGridView) v.findViewById(R.id.fragment_detail_pulltorefreshgridview);
			// BOTH enables pull-down, which refreshes from the first page, and pull-up, which
			// loads the next page.
			refreshList.setMode(Mode.BOTH);
			refreshList.setOnRefreshListener(new onPullRefreshListener());
			refreshList.setOnItemClickListener(new OnCustomItemClickListener());
			refreshList.setAdapter(adapter);
			// Runs only after the views and adapter exist, since the task's callbacks use loading,
			// textView, refreshList and adapter.
			refresh();

		} catch (Exception e) {
			// Any setup failure is only logged; the inflated view is still returned, possibly
			// without listeners or data.
			e.printStackTrace();
		}

		return v;
	}

	class OnCustomItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowId) {
			if (selectedListener != null) {
				// Indexes the adapter's own list, so position must fall within the rows it holds;
				// a null entry is skipped below.
				Content program = adapter.getContentList().get(position);
				if (program != null) {
					selectedListener.onRelativeSelected(program, position);
				}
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
				// rein is added to reins before the request that takes it.
				reins.add(rein);
				// Cleared first, so a failed request leaves no earlier list to add again.
				programList = null;
				String jsonString = CisApi.getRelatedContentList(programId, page.getCurrentPage(), page.getPerPage(), rein);
				// A newer task has started since this one, so this response is dropped before it
				// can replace programList or page.
				if (task != this) return null;
				programList = JsonParser.parseContentRelativeList(jsonString);
				page = JsonParser.parsePage(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Same staleness check on the UI thread, so only the newest task touches the views.
			if (task != this) return;
			loading.setVisibility(View.GONE);
			refreshList.onRefreshComplete();
			// A failed request leaves programList null, so on failure the adapter keeps its old
			// rows. The adapter adds each page to its rows, and the listener gets all of them.
			if (programList != null) {
				adapter.setContentList(programList);
				adapter.notifyDataSetChanged();
				// If no rows remain after adding, for example when the first page returns zero
				// items, the empty-state text shows; onPreExecute hid it otherwise.
				if (adapter.getContentList() == null
						|| adapter.getContentList().size() < 1) {
					textView.setText("暂无节目");
					textView.setVisibility(View.VISIBLE);
				}

				if (loadedListener != null) {
					loadedListener.onRelativeLoaded(adapter.getContentList(), adapter);
				}
				
				// The base post-execute step runs only when a list arrived.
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
			// Advances from the page the last response reported, for example page 2 becomes 3,
			// then fetches it.
			page.setCurrentPage(page.getCurrentPage() + 1);
			getData();

		}

	}

	private void refresh() {
		// Clears VideoPlaylistNormalHandler before the list is rebuilt from the first page.
		VideoPlaylistNormalHandler.clear();
		adapter.clearList();
		// getData() reads page, so it must be replaced before the fetch starts.
		page = new Page();
		getData();

	}

	private void getData() {		
		// A running task is not cancelled here, so rapid pulls can run several requests at once;
		// only the newest one writes the list and page.
		task = new CustomTask();
		task.execute();
		
	}

}
