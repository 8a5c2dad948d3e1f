/*
 * Builds the three detail pages for an on-demand video: position 0 an information fragment, 1 a
 * comment fragment and 2 a related-items fragment, in the same order as the tab titles set in
 * setDetailJsonString. Listeners passed to setDetailJsonString are stored and attached to each
 * fragment as getItem creates it, so they must be supplied before the pages are instantiated. The
 * info and related fragments last created are kept in fields, which lets setDetailId refresh the
 * info page in place.
 */
package com.torvevo.pandapartner.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.views.detail.fragments.CommentFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailInfomationFragment;
import com.torvevo.pandapartner.views.detail.fragments.NormalVodDetailRelativeFragment;

import java.util.ArrayList;

public class NormalVodDetailAdapter extends BaseDetailAdapter {
	private NormalVodDetailInfomationFragment infoFragment;
	private NormalVodDetailRelativeFragment listFragment;
	private NormalVodDetailRelativeFragment.OnRelativeSelectedListener selectedListener;
	private NormalVodDetailRelativeFragment.OnRelativeLoadedListener loadedListener;
	private NormalVodDetailInfomationFragment.OnPlayClickListener playClickListener; 
	
    public NormalVodDetailAdapter(FragmentManager fm) {
		super(fm);
	}
    
    public void setDetailJsonString(String jsonString,NormalVodDetailRelativeFragment.OnRelativeSelectedListener onSelectedListener,NormalVodDetailRelativeFragment.OnRelativeLoadedListener onLoadedListener,NormalVodDetailInfomationFragment.OnPlayClickListener onPlayClickListener) {
    	// Listeners are stored before the titles are set, so any page built after this call
    	// already sees them.
    	super.setDetailJsonString(jsonString);
    	this.selectedListener = onSelectedListener;
    	this.loadedListener = onLoadedListener;
    	this.playClickListener = onPlayClickListener;
    	ArrayList<String> list = new ArrayList<String>();
    	list.add("详情");
    	list.add("评论");
    	list.add("相关");
    	setTabTitleList(list);
	}
    
    @Override
	public void setDetailId(int detailId) {
		super.setDetailId(detailId);
		// Refreshes only an info page that getItem has already created, using detailId read after
		// the base call. Before that, nothing happens here and the bundle built in getItem carries
		// the id instead.
		if (infoFragment != null) {
			infoFragment.refresh(this.detailId);
		}
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
        // Returns null until setDetailJsonString has supplied the titles.
        if (tabTitleList == null) {
			return fragment;
		}
        System.out.println(tabTitleList.get(position));
        // Each page gets its own fresh bundle with the same values; detailId is stored under both
        // programId and detailId.
        Bundle bundle = new Bundle();
        bundle.putInt("programId",detailId);
        bundle.putInt("commentId", commentId);
        bundle.putInt("detailId",detailId);
        bundle.putString("commentTitle",detailTitle);
        bundle.putString("jsonString",jsonString);
        if (position == 0) {
	        infoFragment = new NormalVodDetailInfomationFragment();
	        infoFragment.setArguments(bundle);
	        // The listener is attached only when present, so a null listener leaves the fragment
	        // without one rather than clearing one.
	        if (playClickListener != null) {
	        	infoFragment.setOnPlayClickListener(playClickListener);
			}
			fragment = infoFragment;
		}else if(1 == position){
        	commentFragment = new CommentFragment();
            commentFragment.setArguments(bundle);
            fragment = commentFragment;
        }else if(2 == position){
        	listFragment = new NormalVodDetailRelativeFragment();
            listFragment.setArguments(bundle);
            if (selectedListener != null) {
            	listFragment.setOnRelativeSelectedListener(selectedListener);
    		}
            if (loadedListener != null) {
            	listFragment.setOnRelativeLoadedListener(loadedListener);
    		}
            fragment = listFragment;
        }
		return fragment;
	}

}
