/*
 * Shows two tabs in a ViewPager linked to a TabPageIndicator, one for downloads in progress and
 * one for finished ones. onCreate applies the indicator style and inflates the layout. findview
 * then binds the header views and listeners, and init creates the adapter, attaches it to the
 * pager and the indicator, and gives it two Category entries whose ids are the DownloadInfo tags.
 * The adapter turns each Category id into a new fragment. The back button finishes the activity,
 * and the edit button is hidden.
 */
package com.torvevo.pandapartner.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BaseActivity;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.setting.fragment.DownloadedFragment;
import com.torvevo.pandapartner.setting.fragment.DownloadingFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyDownLoadeActivity extends BaseActivity implements View.OnClickListener{


	private Context mContext;
	private ImageButton back;
	private TextView tv_title;
	private ImageButton btnEdit;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private TabPageIndicator tabPageIndicator;
	private DownloadedFragment downloadedFragment; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the indicator's styled tabs apply to the
		// inflated views.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_my_down_loade);
		mContext = this;
		findview();
		init();
	}
	private void findview() {
		back = (ImageButton) findViewById(R.id.activity_back_button_user);
		btnEdit = (ImageButton) findViewById(R.id.activity_edit_text_view);
		tv_title = (TextView) findViewById(R.id.activity_title_text_view);
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.activity_download_indicator);
		viewPager = (ViewPager) findViewById(R.id.activity_download_viewpager);
		back.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}
	private void init() {
		tv_title.setText("我的下载");
		btnEdit.setVisibility(View.GONE);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The indicator is bound while the adapter still has no categories, so getCategoriesList
		// must notify both the adapter and the indicator afterwards.
		tabPageIndicator.setViewPager(viewPager);
		getCategoriesList();
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Builds the fixed tab list with the downloading entry first, so page 0 is the downloading tab
	 * and page 1 the downloaded tab. It then notifies the pager adapter and the indicator so the
	 * pages and tab titles are rebuilt.
	 */
	private void getCategoriesList(){
		List<Category> categories = new ArrayList<Category>();
		Category cloaded = new Category();
		Category cloading = new Category();
		cloading.setName("正在下载");
		cloading.setId(DownloadInfo.TAG_DOWNLOADING);
		cloaded.setName("已经下载");
		cloaded.setId(DownloadInfo.TAG_DOWNLOADED);
		categories.add(cloading);
		categories.add(cloaded);
		adapter.setCategoryList(categories);
		adapter.notifyDataSetChanged();
		tabPageIndicator.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}
	}
	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Category> categoryList;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setCategoryList(List<Category> categoryList) {
			this.categoryList = categoryList;
		}
		@Override
		public int getCount() {
			// Reports 0 pages until setCategoryList has run, so the pager stays empty before init
			// supplies the two categories.
			return categoryList != null ? categoryList.size() : 0;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return categoryList != null ? categoryList.get(position).getName() : "";
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// An id that matches neither DownloadInfo tag leaves fragment null.
			int id = categoryList.get(position).getId();
			if (id==DownloadInfo.TAG_DOWNLOADING) {
				fragment = new DownloadingFragment();
			}
			if (id==DownloadInfo.TAG_DOWNLOADED) {
				// Each call replaces downloadedFragment with the newest instance, so the field
				// always points at the latest one created.
				downloadedFragment= new DownloadedFragment();
				fragment = downloadedFragment;
			}

			return fragment;
		}
		// Pages are kept rather than destroyed
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}


}
