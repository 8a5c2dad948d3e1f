/*
 * Builds the three pages of a TV programme detail screen: position 0 a list fragment, 1 an
 * information fragment and 2 a comment fragment, matching the title order given in
 * setDetailJsonString. Each getItem call creates a new fragment from a fresh bundle, and no
 * fragment is kept in a field, so this adapter cannot reach a page after creating it. The
 * selection and load listeners stored by setDetailJsonString are attached only to the list page,
 * when it is created.
 */
package com.torvevo.pandapartner.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.views.detail.fragments.CommentFragment;
import com.torvevo.pandapartner.views.detail.fragments.TVProgramDetailInfomationFragment;
import com.torvevo.pandapartner.views.detail.fragments.TVProgramDetailListFragment;

import java.util.ArrayList;

public class TVProgramDetailAdapter extends BaseDetailAdapter {
	private TVProgramDetailListFragment.OnContentSelectedListener selectedListener;
	private TVProgramDetailListFragment.OnContentLoadedListener loadedListener;
	
    public TVProgramDetailAdapter(FragmentManager fm) {
		super(fm);
	}
    
    public void setDetailJsonString(String jsonString,TVProgramDetailListFragment.OnContentSelectedListener onSelectedListener,TVProgramDetailListFragment.OnContentLoadedListener onLoadedListener) {
    	// Listeners are saved before the titles are set, so pages built after this call receive
    	// them.
    	super.setDetailJsonString(jsonString);
    	this.selectedListener = onSelectedListener;
    	this.loadedListener = onLoadedListener;
    	ArrayList<String> list = new ArrayList<String>();
    	list.add("节目列表");
    	list.add("专题简介");
    	list.add("评论");
    	setTabTitleList(list);
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
        // Returns null until setDetailJsonString has set the titles.
        if (tabTitleList == null) {
			return fragment;
		}
        System.out.println(tabTitleList.get(position));
        Bundle bundle = new Bundle();
        // The detail id is passed under the programId key only.
        bundle.putInt("programId",detailId);
        bundle.putInt("commentId", commentId);
        bundle.putString("jsonString",jsonString);
        bundle.putString("commentTitle",detailTitle);
        if (position == 0) {
        	TVProgramDetailListFragment listFragment = new TVProgramDetailListFragment();
			fragment = listFragment;
			listFragment.setArguments(bundle);
			// Only non-null listeners are attached, so omitted listeners leave the list page
			// without callbacks.
			if (selectedListener != null) {
				listFragment.setOnContentSelectedListener(selectedListener);
			}
			if (loadedListener != null) {
				listFragment.setOnContentLoadedListener(loadedListener);
			}
		}else if(1 == position){
        	TVProgramDetailInfomationFragment infomationFragment = new TVProgramDetailInfomationFragment();
        	fragment = infomationFragment;
            infomationFragment.setArguments(bundle);
        }else if(2 == position){
        	CommentFragment commentFragment = new CommentFragment();
            fragment = commentFragment;
        	commentFragment.setArguments(bundle);
        }
		return fragment;
	}

}
