/*
 * Tab container fragment: onCreateView inflates a layout with a tab strip, a pager and a loading
 * view, and findView stores them in fields. setAdapter can succeed only after that, when it binds
 * the adapter to the pager and the tab indicator to the pager and refreshes both. The tab-layout
 * show, hide and query methods assume the view has been created.
 */
package com.torvevo.pandapartner.base.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torvevo.pandapartner.R;
import com.viewpagerindicator.TabPageIndicator;

public class BaseTabFragment extends BaseFragment {

	public View mView;
	public ViewGroup mLoadingView;
	public ViewGroup mTabLayout;
	public LinearLayout mSubscriptionLayout;
	public TabPageIndicator mIndicator;
	public ViewPager mViewPager;
	public ImageButton mTabEditButton;
	private FragmentStatePagerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so layout parameters on the root of the XML are not applied.
		mView = inflater.inflate(R.layout.include_tab_fragment, null);
		findView(mView);
		return mView;
	}
	
	protected void findView(View v) {
		mLoadingView = (ViewGroup) v.findViewById(R.id.loading_layout);
		mTabLayout = (ViewGroup) v.findViewById(R.id.tab_layout);
		mSubscriptionLayout = (LinearLayout) v.findViewById(R.id.subscription_layout);
		mIndicator = (TabPageIndicator) v.findViewById(R.id.tab_page_indicator);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mTabEditButton = (ImageButton) v.findViewById(R.id.tab_edit_button);
	}
	
	/**
	 * Returns false when the adapter is null, when the views are not created yet, or when binding
	 * throws.
	 */
	public boolean setAdapter(FragmentStatePagerAdapter adapter) {
		boolean result = false; 
		if (adapter != null && mViewPager != null && mIndicator != null) {
			try {
				mAdapter = adapter;
				mViewPager.setAdapter(adapter);
				// The pager must have its adapter before the indicator is attached, because
				// TabPageIndicator reads the pager's adapter when it is attached.
				mIndicator.setViewPager(mViewPager);
				notifyDataSetChanged();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void notifyDataSetChanged() {
		// Does nothing until setAdapter has stored an adapter.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mIndicator != null) {
				mIndicator.notifyDataSetChanged();
			}
		}
	}
	
	public boolean isShowTabLayout() {
		// mTabLayout is null before onCreateView, so this and the two methods below throw if
		// called earlier.
		return mTabLayout.getVisibility() == View.VISIBLE;
	}
	
	public void showTabLayout() {
		mTabLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideTabLayout() {
		mTabLayout.setVisibility(View.GONE);
	}
}
