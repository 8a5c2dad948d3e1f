/*
 * Builds the home screen: a banner pager of recommended items that advances by itself every six
 * seconds, and below it one section per category that pages through that category's items two at a
 * time. loadHomeContent turns the category list into a comma-separated id string, cancels any
 * running HomeContentTask and starts a new one. The task fills recommendContentList and map in the
 * background, and its onPostExecute hides the loading view, ends the pull-to-refresh and rebuilds
 * both areas. Clicks from the banner and from the category grids both go through onClickContent,
 * which opens a web page or the detail screen. categoryIds is kept across saved instance state.
 */
package com.torvevo.pandapartner.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.listener.AnimateFirstDisplayListener;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.RecommendPagerAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.util.ViewUtils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.web.WebViewActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页推荐内容
 */
public class ContentHomeFragment extends BaseFragment implements ImageLoaderInterface, AdapterView.OnItemClickListener {

	/**
	 * Kept from onCreateView and reused by initGridViewList to inflate category sections, so that
	 * method can only run after the view has been created.
	 */
	private LayoutInflater inflater;

	private PullToRefreshScrollView pullToRefreshView;
	/** 大图推荐 */
	private ViewPager pager;
	/** 大图推荐下标 */
	private CirclePageIndicator mIndicator;
	/** 大图标题 */
	private TextView title;
	/** 大图描述 */
	private TextView commiedtitle;
	/** 大图推荐适配器 */
	private RecommendPagerAdapter pagerAdapter;
	/** 底部分类列表 */
	private ViewGroup contentLayout;
	/** 大图推荐列表 */
	private List<Content> recommendContentList = new ArrayList<Content>();
	/** 底部栏目分类 */
	private List<Category> categoryList;

	/** 加载中 */
	private View loadingView;
	/** 大图推荐父视图 */
	private ViewGroup recommendLayout;

	/**
	 * Comma-separated ids of the shown categories, e.g. ids 3 and 7 give "3,7". It is sent with
	 * the home request and saved under the key "categoryIds".
	 */
	private String categoryIds = "";

	/**
	 * Maps each category id to its parsed contents. It is written by HomeContentTask's background
	 * step and read by initGridViewList, and stays null until a load succeeds.
	 */
	private SparseArray<List<Content>> map;
	private MainActivity activity;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a MainActivity; its
		// mainTabFragment supplies the category list later.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_content_home, null);
		loadingView = v.findViewById(R.id.loading_layout);
		pager = (ViewPager) v.findViewById(R.id.home_recommend_pager);
		mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		title = (TextView) v.findViewById(R.id.recommend_title);
		commiedtitle = (TextView) v.findViewById(R.id.recommend_title_commid);
		// The listener is set on the indicator because setViewPager below makes the indicator the
		// pager's page-change listener, and the indicator forwards those events, so the banner
		// text follows the shown page.
		mIndicator.setOnPageChangeListener(onPageChangeListener);

		pagerAdapter = new RecommendPagerAdapter(activity);
		pagerAdapter.setOnClickListener(onClickRecommendItemListener);

		pager.setAdapter(pagerAdapter);
		// 关联创建的指示点
		mIndicator.setViewPager(pager);

		recommendLayout = (ViewGroup) v.findViewById(R.id.home_recommend_layout);
		contentLayout = (ViewGroup) v.findViewById(R.id.content_layout);

		pullToRefreshView = (PullToRefreshScrollView) v.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnRefreshListener(onRefreshListener);
		return v;
	}

	/**
	 * Created with the fragment on the main thread, so the runnable changes pages on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * Moves the banner forward one page and wraps from the last page to the first: with 4 pages
	 * and page 3 shown, next is 4, which equals the count, so it becomes 0. It then posts itself
	 * again, so the loop runs until stopViewPagerAutoSwitch removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (pager != null && pager.getAdapter() != null) {
				int count = pager.getAdapter().getCount();
				int nextItem = pager.getCurrentItem() + 1;
				if (nextItem == count) {
					nextItem = 0;
				}
				pager.setCurrentItem(nextItem);
				startViewPagerAutoSwitch();
			}
		}
	};

	/**
	 * Each call queues one more run six seconds ahead, so callers stop the switching first to keep
	 * only one timer pending.
	 */
	private void startViewPagerAutoSwitch() {
		handler.postDelayed(runnable, 6 * 1000);
	}

	private void stopViewPagerAutoSwitch() {
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroy() {
		// The banner stops switching when the page is destroyed.
		stopViewPagerAutoSwitch();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load takes the activity's current category list, so mainTabFragment must
		// already be set up when this runs.
		loadHomeContent(activity.mainTabFragment.getShowDynamicCategories());
	}

	/**
	 * Fills the banner title and description from one item. Any exception, such as a null item, is
	 * printed and the text is left as it was.
	 */
	private void setContentInfo(Content c) {
		try {
			title.setText(c.getTitle());
			commiedtitle.setText(c.getCommendtitle());
			title.setVisibility(View.VISIBLE);
			commiedtitle.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("categoryIds", categoryIds);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String ids = savedInstanceState.getString("categoryIds");
			// An empty or missing saved value keeps the current ids.
			if (!TextUtils.isEmpty(ids)) {
				categoryIds = ids;
			}
		}
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * A null list, as passed by pull-to-refresh, keeps the previous categoryList and categoryIds
	 * and only reloads. A non-null list rebuilds the ids: ids 3 and 7 give "3,7," and the trailing
	 * comma is cut to "3,7", while an empty list leaves "" untouched. The banner list is replaced
	 * and any earlier task is cancelled before the new one starts.
	 */
	public void loadHomeContent(List<Category> categoryList) {
		if (categoryList != null) {
			this.categoryList = categoryList;
			categoryIds = "";
			System.out.println("ContentHomeFragment loadHomeContent ++++++++++++++++++++++++++++++ ");
			for (Category category : categoryList) {
				categoryIds += category.getId() + ",";
				System.out.println("ContentHomeFragment loadHomeContent category " + category.getName());
			}
			if (!TextUtils.isEmpty(categoryIds)) {
				categoryIds = categoryIds.substring(0, categoryIds.length() - 1);
			}
		}
		recommendContentList = new ArrayList<Content>();
		cancelTask(task);
		task = new HomeContentTask();
		task.execute();
	}

	/**
	 * Rebuilds the bottom area. It adds one inflated section per category, in list order, but only
	 * for categories that have an entry in map. An empty or null map clears the area.
	 */
	private void initGridViewList() {
		try {
			// With no list from a load, it falls back to the activity's list. If that list is also
			// empty, it returns and leaves the existing sections in place.
			if (categoryList == null) {
				categoryList = activity.mainTabFragment.getShowDynamicCategories();
				if (categoryList == null || categoryList.size() == 0) {
					return;
				}
			}
			if (map != null && map.size() > 0) {
				contentLayout.removeAllViews();
				for (int i = 0; i < categoryList.size(); i++) {
					Category category = categoryList.get(i);
					List<Content> list = map.get(category.getId());
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							// Stamps the category name on each item; clicks later use it for
							// statistics, the channel path and the detail tag.
							list.get(j).setCategoryName(category.getName());
						}
						View v = inflater.inflate(R.layout.content_home_list_item, null);
						TextView title = (TextView) v.findViewById(R.id.category_title);
						ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
						CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
						title.setText(category.getName());

						List<GridView> gridViews = new ArrayList<GridView>();
						// two items per page
						int page = (int) Math.ceil(list.size() / 2.0);
						if (page == 0 && list.size() > 0) {
							page = 1;
						}
						GridView grid;
						for (int j = 0; j < page; j++) {
							grid = (GridView) inflater.inflate(R.layout.home_gridview, null);
							// Each grid's adapter copies only its own page slice; the 2.0F per
							// page must match the divisor used for the page count.
							grid.setAdapter(new ContentAdapter(activity, list, j, 2.0F));
							grid.setOnItemClickListener(this);
							gridViews.add(grid);
						}
						pager.setAdapter(new ContentViewPagerAdapter(gridViews));
						indicator.setViewPager(pager);

						contentLayout.addView(v);
						contentLayout.invalidate();
					}
				}
			} else {
				contentLayout.removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If there are no banner items, it hides the banner. Otherwise it shows the first item's text,
	 * hands the list to the adapter, resets the indicator to page 0 and makes the banner visible.
	 * It stops the auto-switch before restarting it, so repeated loads never run two timers, and
	 * sizes the banner layout with a 16 by 9 ratio.
	 */
	private void initRecommendView() {
		try {
			if (recommendContentList == null || recommendContentList.size() == 0) {
				recommendLayout.setVisibility(View.GONE);
			} else {
				setContentInfo(recommendContentList.get(0));
				pagerAdapter.setContents(recommendContentList);
				pagerAdapter.notifyDataSetChanged();
				mIndicator.setCurrentItem(0);
				recommendLayout.setVisibility(View.VISIBLE);

				stopViewPagerAutoSwitch();
				startViewPagerAutoSwitch();

				ViewUtils.setViewRatio(context, recommendLayout, 16, 9, new ViewGroup.LayoutParams(0, 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads everything for the home screen. Errors are only printed; the result is always null,
	 * because onPostExecute reads the fragment's fields instead.
	 */
	class HomeContentTask extends MyAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				addRein(rein);
				String json = CisApi.home_page_contents(6, 8, categoryIds, rein);
				// The banner list is cleared before it is refilled, so repeated loads do not
				// duplicate banner items.
				recommendContentList.clear();
				String json2 = MmsApi.listRecommend(0, null);
				List<Content> channels = JsonParser.parseRecommendChannel(json2);
				if (channels != null && channels.size() > 0) {
					recommendContentList.addAll(channels);
				}
				
				// map is replaced only when every earlier step succeeded; an exception before this
				// line leaves the previous map.
				map = JsonParser.home_page_contents(json, recommendContentList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The loading view and the refresh spinner are reset even for a cancelled task, so
			// neither stays on screen.
			loadingView.setVisibility(View.GONE);
			pullToRefreshView.onRefreshComplete();
			// A cancelled task leaves the views alone; the task that replaced it rebuilds them.
			if (!isCancelled()) {
				initRecommendView();
				initGridViewList();
			}
		}
	}

	/**
	 * Each page is a prebuilt GridView, used both as the page view and as its key, so
	 * isViewFromObject compares identity.
	 */
	class ContentViewPagerAdapter extends PagerAdapter {
		private List<GridView> gridViews;

		public ContentViewPagerAdapter(List<GridView> gridViews) {
			this.gridViews = gridViews;
		}

		@Override
		public int getCount() {
			return gridViews == null ? 0 : gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(gridViews.get(position));
			return gridViews.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				// Errors while removing a page are swallowed.
				container.removeView(gridViews.get(position));
			} catch (Exception e) {
			}
		}
	}

	class ContentAdapter extends BaseAdapter {

		private Context context;
		private List<Content> contents;
		private LayoutInflater inflater;

		/**
		 * Copies the slice from page*perPage up to the next page start, clipped to the list size.
		 * With 5 items, page 2 and perPage 2, i runs from 4 and stops at 5, leaving one item.
		 */
		public ContentAdapter(Context context, List<Content> moduleList, int page, float perPage) {
			this.context = context;
			this.contents = new ArrayList<Content>();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = page * (int) perPage, k = i + (int) perPage; i < moduleList.size() && i < k; i++) {
				contents.add(moduleList.get(i));
			}
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					// New rows store their child views in a ViewHolder tag, so recycled rows skip
					// the lookups.
					convertView = inflater.inflate(R.layout.content_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.content_item_image);
					holder.title = (TextView) convertView.findViewById(R.id.content_item_title);
					holder.hits = (TextView) convertView.findViewById(R.id.content_item_play_hits);
					holder.time = (TextView) convertView.findViewById(R.id.content_item_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Content content = (Content) getItem(position);
				holder.title.setText(content.getTitle());
				holder.hits.setText(String.valueOf(content.getHits()));
				holder.time.setText(content.getCreated());
				imageLoader.displayImage(content.getImgUrl(), holder.image, options,
						new AnimateFirstDisplayListener());
				// Keeps each item image at a 16 by 9 ratio.
				Utils.setViewRate(holder.image, 16, 9);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView image;
			public TextView title;
			public TextView hits;
			public TextView time;
		}

	}

	/** 首页图片点击 */
	private View.OnClickListener onClickRecommendItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked banner view carries its Content as its tag. A view without a tag is
			// ignored.
			Content content = (Content) v.getTag();
			if (content != null) {
				Utils.onClickStatistics(content.getTitle(), "大图推荐", "首页", getActivity());
				// Set before onClickContent because that method reads this field and sends it to
				// the detail screen.
				videoWebChannel = "首页/大图推荐//" + content.getTitle();
				onClickContent(content, content.getCategoryName());
			}
		}
	};

	/** 首页图片获取焦点事件 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The size check skips positions that the current list does not cover, for example
			// after it was cleared for a refresh.
			if (recommendContentList != null && recommendContentList.size() > position) {
				Content c = recommendContentList.get(position);
				setContentInfo(c);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			String label = Utils.formatData(new Date(), "MM-dd HH:mm");
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Clearing the list here empties the banner data before reloading; the null argument
			// keeps the current category ids.
			recommendContentList.clear();
			loadHomeContent(null);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id serves as the position; ContentAdapter.getItemId returns the position, so both
		// are the same index within the clicked grid.
		Content content = (Content) parent.getItemAtPosition((int) id);
		if (content != null) {
			Utils.onClickStatistics(content.getTitle(), content.getCategoryName(), "首页", getActivity());
			videoWebChannel = "首页/" + content.getCategoryName() + "//" + content.getTitle();
			onClickContent(content, content.getCategoryName());
		}
	}

	/**
	 * Picks the destination: a non-empty URL opens the web view. Otherwise a channel opens the
	 * detail screen with type 1 and a fixed tag. Any other item opens it with type 4 if multiple
	 * or 2 if not, with the tag falling back to a default label when empty. Exceptions are printed
	 * and nothing opens.
	 */
	private void onClickContent(Content content, String tag) {
		try {
			System.out.println("ContentHomeFragment content = " + content.toString());
			if (!TextUtils.isEmpty(content.getUrl())) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.setData(Uri.parse(content.getUrl()));
				startActivity(intent);
			} else if (content.isChannel()) {
				Intent intent = new Intent(getActivity(), DetailPopActivity.class);
				intent.putExtra("detailType", 1);
				intent.putExtra("detailId", content.getId());
				intent.putExtra("videoWebChannel", videoWebChannel);
				intent.putExtra("videoTag", "直播");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), DetailPopActivity.class);
				intent.putExtra("detailId", content.getId());
				intent.putExtra("videoWebChannel", videoWebChannel);
				intent.putExtra("videoTag", TextUtils.isEmpty(tag) ? "首页推荐" : tag);
				if (content.isMultiple()) {
					intent.putExtra("detailType", 4);
				} else {
					intent.putExtra("detailType", 2);
				}
				getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
