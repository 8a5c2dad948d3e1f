/*
 * Shows one category's contents in a pull-to-refresh grid that can be pulled at both ends. Pulling
 * down resets the page to the first one, pulling up advances it, and either way the running
 * ContentListTask is cancelled and a new one started. That task fetches the current page in the
 * background; a failure moves the page counter back. On completion, a successful first page
 * replaces the adapter's rows, while later pages are added to them. Clicks open the detail screen
 * labelled with the category name.
 */
package com.torvevo.pandapartner.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.ContentListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 栏目列表子页面
 */
public class ContentListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Sent with each list request, so a change takes effect on the next load.
	 */
	private int categoryId;
	/**
	 * Used as the statistics label, the start of the channel path and the detail tag when an item
	 * is clicked.
	 */
	private String categoryName;
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	private View loadingView;
	private PullToRefreshGridView gridView;
	private ContentListAdapter adapter;
	/**
	 * The paging cursor shared by the refresh listener and the task; it is moved before each load
	 * starts.
	 */
	private Page page = new Page();
	/**
	 * The last page's result, written in the background and read by onPostExecute; null after a
	 * failure.
	 */
	private List<Content> contents;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_content_list, null);
		loadingView = v.findViewById(R.id.loading_layout);
		gridView = (PullToRefreshGridView) v.findViewById(R.id.content_grid);
		
		// BOTH enables pull-down to refresh and pull-up to load the next page.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(onRefreshListener2);
		adapter = new ContentListAdapter(getActivity());
		gridView.setAdapter(adapter);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadContentList();
	}

	private void loadContentList() {
		// Cancelling first keeps an earlier task from delivering a stale page.
		cancelTask(task);
		task = new ContentListTask();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Content content = (Content) parent.getItemAtPosition((int) id);
		if(content != null){
			Utils.onClickStatistics(content.getTitle(), "", categoryName, getActivity());
			// The path starts with the category name and ends with the title, with empty parts
			// between them, and goes to the detail screen.
			videoWebChannel = categoryName+"///"+content.getTitle();
			System.out.println("ContentListFragment content = " + content.toString());
			Intent intent = new Intent(getActivity(), DetailPopActivity.class);
			intent.putExtra("detailId", content.getId());
			intent.putExtra("detailTitle", content.getTitle());
			intent.putExtra("videoWebChannel", videoWebChannel);
			intent.putExtra("videoTag", categoryName);
			// Type 4 for multiple items and 2 otherwise, the same choice the home screen makes.
			if (content.isMultiple()) {
				intent.putExtra("detailType", 4);
			}else {
				intent.putExtra("detailType", 2);
			}
			getActivity().startActivity(intent);
		}
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			String label = Utils.formatData(new Date(), "MM-dd HH:mm");
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resetting to the first page makes onPostExecute clear the old rows when this load
			// succeeds.
			page.setFirstPage();
			loadContentList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			page.nextPage();
			loadContentList();
		}
	};

	class ContentListTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground() {
			try {
				reins.add(rein);
				String json = CisApi.contents_list(categoryId, page, rein);
				// A failed request comes back as an empty reply.
				if (TextUtils.isEmpty(json)) {
					throw new IOException("no reply");
				}
				contents = JsonParser.content_list(json);
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing is added, and the next pull up asks for the page that failed.
				contents = null;
				page.setCurrentPage(page.getCurrentPage() - 1);
			}
			return contents;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Existing rows are cleared only when the first page arrives; later pages are appended to
			// them, and a failed request leaves them as they are.
			if(contents != null && page.isFirstPage()){
				adapter.clearData();
			}
			loadingView.setVisibility(View.GONE);
			gridView.onRefreshComplete();
			adapter.addContents(contents);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
}
