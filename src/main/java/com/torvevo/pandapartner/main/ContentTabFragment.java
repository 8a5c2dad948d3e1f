/*
 * Shows the sub-categories of one category as pager tabs, each page being a ContentListFragment
 * for one sub-category. Every time the view is created, LoadCategoryTask fetches the sub-category
 * list for the current category id in the background. On the UI thread it then hides the loading
 * view and installs a new ContentTabPagerAdapter built on the child fragment manager. The category
 * must be set through setCategory before the view exists, or restored in onCreate from the
 * "category" entry that onSaveInstanceState writes.
 */
package com.torvevo.pandapartner.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseTabFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.util.MyAsyncTask;

import java.util.List;

public class ContentTabFragment extends BaseTabFragment {

	/**
	 * 分类对象, 此处只有id值是必须的
	 */
	private Category category;
	/**
	 * 子栏目列表
	 */
	private List<Category> categories = null;

	/**
	 * 设定 "分类对象"
	 * @param category 分类对象 id值必须
	 */
	public void setCategory(Category category) {
		this.category = category;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs each time a view is created, so a recreated view fetches the list again rather than
		// reusing the old adapter.
		this.loadCategoryTask();
	}

	/** 加载category_list数据*/
	public void loadCategoryTask() {
		// The earlier load held in task goes to cancelTask before the field is replaced, so task
		// always refers to the latest load.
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

				// category must be non-null here; otherwise the exception is caught below and
				// categories keeps its old value.
				String jsonString = CisApi.category_list(2,
						category.getId(), rein);

				categories = JsonParser.category_list(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// onPostExecute ignores this result and reads the categories field directly.
			return categories;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {

				mLoadingView.setVisibility(View.GONE);

				// The child fragment manager is used because the page fragments live inside this
				// fragment.
				ContentTabPagerAdapter adapter =
						new ContentTabPagerAdapter(getChildFragmentManager());
				adapter.setCategories(categories);
				setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * getItem is called lazily as pages come near the screen; the superclass saves and drops
	 * fragments for pages that go off screen.
	 */
	class ContentTabPagerAdapter extends FragmentStatePagerAdapter {

		private List<Category> categories;

		public void setCategories(List<Category> categories) {
			this.categories = categories;
		}

		/**
		 * Edits the list passed to setCategories in place; the pager sees the change only after
		 * notifyDataSetChanged is called.
		 */
		public boolean removeItem(Category category){
			return this.categories.remove(category);
		}

		public boolean addItem(Category category){
			return this.categories.add(category);
		}

		public ContentTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to getCount() - 1, and each call builds a new fragment from
			// that entry's id and name.
			Category category = categories.get(position);
			System.out.println("ContentTabFragmetn getItem position" +position+" , category:"+ category.getName());
			ContentListFragment fragment = new ContentListFragment();
			fragment.setCategoryId(category.getId());
			fragment.setCategoryName(category.getName());
			return fragment;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages, so a failed load shows an empty pager.
			return categories != null ? categories.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categories.get(position).getName();
		}


	}


	/** 生命周期日志，当前不输出 */
	private void log(String msg) {
	}

	@Override
	public void onAttach(Activity activity) {
		log("onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		// Restored before the view is created, since the load started there reads the category.
		if (savedInstanceState != null) {
			category = (Category) savedInstanceState.getSerializable("category");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		log("onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		log("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		log("onHiddenChanged " + hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		log("onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		log("onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		log("onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		log("onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Category must be Serializable for this; onCreate reads the same key back before the load
		// in onViewCreated needs the id.
		outState.putSerializable("category", category);

		log("onSaveInstanceState " + category.toString() + outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// This local shadows the field and is used only for the log message, so the field is not
		// changed here.
		Category category = null;
		if(savedInstanceState!=null) {
			category = (Category)savedInstanceState.getSerializable("category");
		}
		log("onViewStateRestored " + (category==null?"":category));
		super.onViewStateRestored(savedInstanceState);
	}

}
