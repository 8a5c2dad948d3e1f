/*
 * Shows a pull-to-refresh list of live channels for the category passed in the fragment arguments,
 * loading them page by page in a background task. Pulling down starts over with a fresh Page and
 * an emptied adapter, and pulling up moves the shared Page forward; both routes start a new
 * CustomTask. The task writes channelList and page from its background step, and onPostExecute
 * hands channelList to the adapter. Tapping a row opens the channel's detail screen, and each
 * row's favorite button switches the channel in or out of the live favorites.
 */
package com.torvevo.pandapartner.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.ChanneListAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.bean.Page;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;

import java.util.ArrayList;

public class LiveListFragment extends BaseFragment{
	private ChanneListAdapter adapter; 
	
	private RelativeLayout loading;	
	
	private PullToRefreshListView listView;
	
	private ArrayList<Channel> channelList;
	
	private int categoryId;
	
	private String categoryName;
	
	/**
	 * Paging state shared by refresh, getNextData and the background task, which replaces it with
	 * the page info parsed from each response.
	 */
	private Page page = new Page();
	
	private CustomTask task; 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both argument keys must be set by whoever creates the fragment; categoryName is used
		// only as a label for click statistics and the detail screen's channel path.
		categoryId = getArguments().getInt("categoryId");
		categoryName = getArguments().getString("categoryName");
		
		View v = inflater.inflate(R.layout.fragment_detail_pull_to_refresh_listview, null);
		adapter = new ChanneListAdapter(getActivity().getApplicationContext(), new OnFavoriteClick());
		
		loading = (RelativeLayout)v.findViewById(R.id.loading_layout);
		listView = (PullToRefreshListView) v.findViewById(R.id.fragment_detail_pulltorefreshlistview);
		listView.setOnRefreshListener(new OnCustomRefreshListener());
		listView.setOnItemClickListener(new OnOpenClick());
		// BOTH turns on pull-down (refresh from page one) and pull-up (next page), which reach the
		// two methods below through OnCustomRefreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		refresh();
		return v;
	}
	
	private void refresh(){
		// The adapter is emptied before the request, so the old rows are gone even if the reload
		// fails.
		page = new Page();
		adapter.clearData();
		task = new CustomTask();
		task.execute();
	}
	
	private void getNextData(){		
		// Only the page number advances here; whether the new number is past the end is decided in
		// the task once the total is known.
		page.nextPage();
		task = new CustomTask(); 
		task.execute();
	}
	
	class CustomTask extends MyAsyncTask{
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Object doInBackground() {
			
			try{
				// Past the last known page no request is made: with a total of 3 and nextPage
				// having moved to 4, the number steps back to 3 and an empty list is given to the
				// adapter.
				if(page.getTotalPage()>0&&page.getCurrentPage()>page.getTotalPage()){
					page.setCurrentPage(page.getCurrentPage()-1);
					channelList=new ArrayList<>();
				}else{
					String jsonString = MmsApi.getLiveChannelListByCategoryId(categoryId, page.getCurrentPage(), page.getPerPage(), rein);
					System.out.println("LiveListFragment CustomTask doInBackground jsonString = " + jsonString);
					channelList = JsonParser.parseLiveChannelList(jsonString);
					Page newPage=JsonParser.parseMmsPage(jsonString);
					
					if(page.getCurrentPage()>newPage.getCurrentPage()){
						//当前页大于返回的页数时，清空列表
						channelList.clear();
					}
					// The paging state is taken from the server, so totalPage is known for the end
					// check on the next pull-up.
					page=newPage;
				}
				
				
			}catch(Exception e){
				// On a failure channelList and page keep whatever they held before this run.
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			listView.onRefreshComplete();
			
			// channelList is null only if no load has ever finished, yet the loading view and pull
			// indicator are cleared above in every case.
			if(channelList !=null){				
				adapter.setChanneList(channelList);
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);	
			}
		
		}
	}
	
	
	class OnCustomRefreshListener implements PullToRefreshBase.OnRefreshListener2{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			getNextData();
		}
		
	}
	
	
	class OnOpenClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			try{
				// The channel is looked up in the adapter's list by the row id the list view
				// reports.
				Channel channel = adapter.getChannelList().get((int)id);
				Utils.onClickStatistics(channel.getChannelName(), categoryName, "直播", getActivity());
				videoWebChannel = "直播/"+categoryName+"///";
				Intent intent = new Intent(getActivity(), DetailPopActivity.class);
				intent.putExtra("detailType", 1);
				intent.putExtra("detailId", channel.getChannelId());
				intent.putExtra("videoWebChannel", videoWebChannel);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	class OnFavoriteClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ImageView btn = (ImageView)v;
			// The row view carries its Channel as its tag, and the icon is swapped to show the
			// action the next tap will take.
			Channel channel = (Channel)v.getTag();
			if(FavoriteHandler.isLiveFavorite(channel)){
				FavoriteHandler.removeLiveFavorite(channel);
				btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.live_list_item_add));
				showToast("取消当前直播频道收藏");
			}else{
				FavoriteHandler.addLiveFavorite(channel);
				btn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.live_list_item_remove));
				showToast("直播频道收藏成功");
				Utils.onClickStatistics(channel.getChannelName(), "收藏", "直播", getActivity());
			}
		}
		
	}

}
