/*
 * Pager adapter base holding the tab titles, detail and comment ids, detail JSON and title used by
 * detail screens. The page count and page titles come from tabTitleList, and getItem here returns
 * null for every page.
 */
package com.torvevo.pandapartner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;

import com.torvevo.pandapartner.views.detail.fragments.CommentFragment;

import java.util.ArrayList;

public class BaseDetailAdapter extends FragmentStatePagerAdapter {

	protected LayoutInflater inflater;
	/**
	 * detailId is -1 until setDetailId runs, and commentId starts at 0.
	 */
	protected int detailId=-1,commentId;
	protected ArrayList<String> tabTitleList;
	protected CommentFragment commentFragment;
	protected String jsonString,detailTitle;
	
	/**
	 * Also overwrites commentId, so a different comment id needs setCommentId afterwards.
	 */
	public void setDetailId(int detailId){
		this.detailId = detailId;
		commentId = detailId;
	}
	
	public BaseDetailAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void setDetailJsonString(String jsonString){
		this.jsonString = jsonString;
	}
	
	/**
	 * A null list is ignored and the previous titles stay.
	 */
	public void setTabTitleList(ArrayList<String> tabTitleList){
		if(tabTitleList != null){
			this.tabTitleList = tabTitleList;
		}
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return tabTitleList == null ? 0 :tabTitleList.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitleList == null ? null:tabTitleList.get(position);
	}
	
	public void setCommentId(int commentId){
		this.commentId = commentId;
	}
	
	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String title) {
		this.detailTitle = title;
	}
}
