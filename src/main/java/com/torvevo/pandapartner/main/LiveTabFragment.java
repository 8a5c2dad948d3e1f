package com.torvevo.pandapartner.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.api.MmsApi;
import com.torvevo.pandapartner.base.fragment.BaseTabFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.util.MyAsyncTask;

import java.util.List;

/**
 * 直播 tab: the first page is LiveIndexFragment (推荐), then one LiveListFragment per live channel
 * category from the server.
 */
public class LiveTabFragment extends BaseTabFragment {

	/**
	 * 直播频道分类列表
	 */
	private List<Category> categories = null;

	/**
	 * The index page last built by the adapter; its player is paused when another page is chosen.
	 */
	private LiveIndexFragment liveIndexFragment;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIndicator.setOnPageChangeListener(new OnLivePageChangeListener());
		this.loadCategoryTask();
	}

	/** 加载直播频道分类 */
	public void loadCategoryTask() {
		// A running load is cancelled first so that two tasks never both write categories and set
		// an adapter.
		cancelTask(task);
		task = new LoadCategoryTask();
		task.execute();
	}

	class LoadCategoryTask extends MyAsyncTask {

		@Override
		protected void onPreExecute() {
			// 显示加载视图
			mLoadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground() {
			try {
				reins.add(rein);
				String jsonString = MmsApi.getLiveChannelCategory(rein);
				// On failure, categories keeps its earlier value. If that is still null, getCount
				// gives 1 and only the 推荐 page shows.
				categories = JsonParser.parseLiveChannelCategoryList(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return categories;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				mLoadingView.setVisibility(View.GONE);
				// A new adapter is built on every load. It holds the same categories list
				// reference as this fragment.
				LiveTabPagerAdapter adapter = new LiveTabPagerAdapter(getChildFragmentManager());
				adapter.setCategories(categories);
				setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OnLivePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The index page stays resumed next to the selected page, so its player is paused here.
			if (position != 0 && liveIndexFragment != null) {
				liveIndexFragment.stopPlay();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Page 0 is the live index; page n is the channel list of category n-1.
	 */
	class LiveTabPagerAdapter extends FragmentStatePagerAdapter {

		private List<Category> categories;

		public LiveTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setCategories(List<Category> categories) {
			this.categories = categories;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// Kept so that page changes can pause it. FragmentStatePagerAdapter may call
				// getItem again after the page was destroyed, which replaces this reference.
				liveIndexFragment = new LiveIndexFragment();
				return liveIndexFragment;
			}
			// position - 1 because page 0 is the index page. For example, position 3 shows
			// category 2.
			Category category = categories.get(position - 1);
			Bundle bundle = new Bundle();
			bundle.putInt("categoryId", category.getId());
			bundle.putString("categoryName", category.getName());
			LiveListFragment fragment = new LiveListFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// A null list counts as no categories, leaving only the index page.
			return 1 + (categories != null ? categories.size() : 0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? "推荐" : categories.get(position - 1).getName();
		}
	}
}
