/*
 * Shows a pull-to-refresh grid of topic items for the category id passed in the arguments, loading
 * them page by page. Pulling down replaces page and clears the adapter, and pulling up advances
 * page. Both then run CustomTask, which fetches and parses in the background and hands the batch
 * to the adapter on the UI thread. Tapping an item opens DetailPopActivity for it with detailType
 * 5.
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
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.SectionListAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;

import java.io.IOException;
import java.util.ArrayList;

public class SectionListFragment extends BaseFragment {
    private SectionListAdapter adapter;
    private PullToRefreshGridView gridView;
    private RelativeLayout loading;
    private int categoryId;
    private ArrayList<TVProgramCategory> categoryList;
    private Page page;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SectionTabAdapter always supplies this argument; without the key the id falls back to 0.
        this.categoryId = getArguments().getInt("categoryId", 0);
        View v = inflater.inflate(R.layout.fragment_content_list, null);
        adapter = new SectionListAdapter(inflater);
        gridView = (PullToRefreshGridView) v.findViewById(R.id.content_grid);
        // BOTH enables pull down for refresh and pull up for the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new OnRefresh());
        gridView.setOnItemClickListener(new OnItemClick());
        loading = (RelativeLayout) v.findViewById(R.id.loading_layout);

        // The first load starts as soon as the view is built.
        refresh();
        return v;
    }

    private void refresh() {
        // A new Page means the next request starts over, and the grid is emptied first.
        page = new Page();
        adapter.clearData();
        getData();
    }

    private void getNext() {
        // Advances page before fetching; a failed fetch steps the page number back by one.
        page.nextPage();
        getData();
    }

    private void getData() {
        task = new CustomTask();
        task.execute();
    }

    class OnRefresh implements PullToRefreshBase.OnRefreshListener2<GridView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            getNext();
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
                addRein(rein);
                String json = CisApi.section_list(categoryId, page, rein);
                // A failed request comes back as an empty reply.
                if (TextUtils.isEmpty(json)) {
                    throw new IOException("no reply");
                }
                categoryList = JsonParser.parseSectionList(json);
                Page newPage = JsonParser.parsePage(json);
                // If the reply reports a lower page than the one requested, this batch is emptied.
                // The reply's page then replaces the local one, so later requests continue from
                // the server's page number.
                if (page.getCurrentPage() > newPage.getCurrentPage()) {
                    categoryList.clear();
                }
                page = newPage;
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is added, and the next pull up asks for the page that failed.
                categoryList = new ArrayList<TVProgramCategory>();
                page.setCurrentPage(page.getCurrentPage() - 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            loading.setVisibility(View.GONE);
            // Runs on failure as well, so the pull indicator always stops. After a failure
            // categoryList is empty.
            gridView.onRefreshComplete();
            adapter.setCategoryList(categoryList);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
    class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Uses the row id reported by the adapter as the index into its list.
            TVProgramCategory c = adapter.getCategoryList().get((int)id);
            Utils.onClickStatistics(c.getName(), "", "专题",getActivity());
            // The channel string is 专题/// followed by the item name, and it is also sent with the
            // intent.
            videoWebChannel = "专题///"+c.getName();
            Intent intent = new Intent(getActivity(), DetailPopActivity.class);
            intent.putExtra("detailId", c.getId());
            intent.putExtra("detailTitle", c.getName());
            intent.putExtra("detailType", 5);
            intent.putExtra("videoWebChannel", videoWebChannel);
            intent.putExtra("videoTag", "专题");
            startActivity(intent);

        }

    }
}
