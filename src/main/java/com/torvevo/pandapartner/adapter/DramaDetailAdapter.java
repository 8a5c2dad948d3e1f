/*
 * Builds the four tab pages of a drama detail screen: episode list, details, comments and related
 * items. setDetailJsonString stores the detail JSON and the episode listeners and sets the four
 * tab titles. getItem returns null while tabTitleList is null. Each page gets a fresh argument
 * bundle with the JSON and the detailId, commentId and detailTitle held by the base class. The
 * episode and related pages also get whichever listeners were set before they are built.
 */
package com.torvevo.pandapartner.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.views.detail.fragments.CommentFragment;
import com.torvevo.pandapartner.views.detail.fragments.DramaDetailVideosFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailInfomationFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailRelativeFragment;

import java.util.ArrayList;

public class DramaDetailAdapter extends BaseDetailAdapter {
	/**
	 * Points at the most recently built episode page; replaced every time position 0 is created.
	 */
	DramaDetailVideosFragment fragmentDramaDetail;
	private NormalVodDetailRelativeFragment.OnRelativeLoadedListener loadedListeners;
	private NormalVodDetailRelativeFragment.OnRelativeSelectedListener selectedListeners;
	private DramaDetailVideosFragment.OnDramaSelectedListener selectedListener;
	private DramaDetailVideosFragment.OnDramaLoadedListener loadedListener;

	/**
	 * Used only for the related page, and only if set before getItem builds position 3.
	 */
	public void setSelectedListeners(NormalVodDetailRelativeFragment.OnRelativeSelectedListener selectedListeners) {
		this.selectedListeners = selectedListeners;
	}

	public void setLoadedListeners(NormalVodDetailRelativeFragment.OnRelativeLoadedListener loadedListeners) {
		this.loadedListeners = loadedListeners;
	}

	private String jsonString;
	/**
	 * Points at the most recently built related page; replaced every time position 3 is created.
	 */
	NormalVodDetailRelativeFragment fragmentNormalVod;

	public DramaDetailAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 传入json字符串
	 * 
	 * @param detailJsonString
	 * @param onSelectedListener
	 * @param onLoadedListener
	 */
	public void setDetailJsonString(String detailJsonString, DramaDetailVideosFragment.OnDramaSelectedListener onSelectedListener, DramaDetailVideosFragment.OnDramaLoadedListener onLoadedListener) {
		this.selectedListener = onSelectedListener;
		this.loadedListener = onLoadedListener;
		this.jsonString = detailJsonString;
		// The titles, in order episodes, details, comments and related, line up with positions 0
		// to 3 in getItem; a title without a matching branch there would get a null page.
		ArrayList<String> tabTitles = new ArrayList<String>();
		tabTitles.add("选集");
		tabTitles.add("详情");
		tabTitles.add("评论");
		tabTitles.add("相关");
		this.setTabTitleList(tabTitles);
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		if (tabTitleList != null) {
			System.out.println(tabTitleList.get(position));
			Bundle bundle = new Bundle();
			bundle.putInt("detailId", detailId);
			// programId is filled from detailId as well, so both keys carry the same value.
			bundle.putInt("programId", detailId);
			bundle.putInt("commentId", commentId);
			// The same JSON string goes to every page, not just the episode page.
			bundle.putString("jsonString", jsonString);
			bundle.putString("commentTitle", detailTitle);
			// Positions above 3 match no branch and return null.
			if (position == 0) {
				fragmentDramaDetail = new DramaDetailVideosFragment();
				fragmentDramaDetail.setArguments(bundle);
				// Listeners are attached only when non-null, so a page built before
				// setDetailJsonString gets none.
				if (selectedListener != null) {
					fragmentDramaDetail.setOnDramaSelectedListener(selectedListener);
				}
				if (loadedListener != null) {
					fragmentDramaDetail.setOnDramaLoadedListener(loadedListener);
				}
				fragment = fragmentDramaDetail;
			} else if (1 == position) {
				fragment = new NormalVodDetailInfomationFragment();
				fragment.setArguments(bundle);
			} else if (2 == position) {
				fragment = new CommentFragment();
				fragment.setArguments(bundle);
			}
			else if (3 == position) {
				fragmentNormalVod = new NormalVodDetailRelativeFragment();
				fragmentNormalVod.setArguments(bundle);
				if (selectedListeners != null) {
					fragmentNormalVod.setOnRelativeSelectedListener(selectedListeners);
				}
				if (loadedListeners != null) {
					fragmentNormalVod.setOnRelativeLoadedListener(loadedListeners);
				}
				fragment = fragmentNormalVod;
			}
		}
		return fragment;
	}

}
