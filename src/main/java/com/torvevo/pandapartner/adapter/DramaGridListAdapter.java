/*
 * Shows a drama's episodes as a grid of buttons, each labelled with the episode's sort number. A
 * button is highlighted when its sort number matches the first video of the content currently
 * selected in VideoPlaylistHandler. setVideoList replaces the held list with a copy of the given
 * one, and clearLists drops it so the grid reports no items. Every new button shares the click
 * listener given at construction and carries a Holder tag with its current position and video.
 * resetSelected only asks the grid to rebind, so the highlight follows a new selection.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Video;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistHandler;

import java.util.ArrayList;

public class DramaGridListAdapter extends BaseAdapter implements
		BaseListAdapterInterface {
	private View.OnClickListener listener;
	private ArrayList<Video> list;
	private ArrayList<View> viewList;
	private Context context;

	public DramaGridListAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Copies into an adapter-owned list, so later changes to the caller's list do not show up;
	 * addAll throws on a null argument.
	 */
	public void setVideoList(ArrayList<Video> videoList) {
		if (list == null) {
			this.list = new ArrayList<Video>();
		} else {
			list.clear();
		}
		this.list.addAll(videoList);
		System.out.println("DramaGridListAdapter videoList.size() = "
				+ list.size());
	}

	/**
	 * 释放内存空间
	 */
	@Override
	public void clearLists() {
		if (list != null) {
			list = null;
		}
	}

	/**
	 * Attached as each button's tag so a click handler can tell which episode the button currently
	 * shows.
	 */
	public class Holder {
		public int position;
		public Video video;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int positon) {
		return list == null ? null : list.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder = null;
			if (convertView == null) {
				// Buttons are built in code rather than inflated; the video name set here is
				// replaced below by the sort number.
				convertView = new Button(parent.getContext());
				((Button) convertView)
						.setBackgroundDrawable(context.getResources()
								.getDrawable(
										R.drawable.detail_drama_btn_pressed_selector));
				((Button) convertView).setTextColor(context.getResources()
						.getColor(R.color.detail_drama_btn_text_selector));
				((Button) convertView).setText(list.get(position)
						.getVideoName());
				((Button) convertView).setOnClickListener(listener);
				holder = new Holder();
				convertView.setTag(holder);
				if (viewList == null) {
					viewList = new ArrayList<View>();
				}
				viewList.add(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Refreshed on every bind so a recycled button's tag follows the position it now
			// shows.
			holder.position = position;
			holder.video = list.get(position);
			((Button) convertView).setText(list.get(position).getSort() + "");
			// Compares sort numbers, not objects; any exception while reading the selection is
			// caught below, leaving the button with its earlier styling.
			if (VideoPlaylistHandler.getSelectedContent().getVideos().get(0)
					.getSort() == list.get(position).getSort()) {
				setSelected(convertView);
			} else {
				setNormal(convertView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void clearList() {

	}

	@Override
	public void resetSelected() {
		this.notifyDataSetChanged();
	}

	/**
	 * Restores the selector drawable and text colour list, undoing the flat pink background and
	 * white text that setSelected applies.
	 */
	private void setNormal(View convertView) {
		((Button) convertView).setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.detail_drama_btn_pressed_selector));
		((Button) convertView).setTextColor(context.getResources().getColor(
				R.color.detail_drama_btn_text_selector));
	}

	private void setSelected(View convertView) {
		((Button) convertView).setBackgroundColor(context.getResources()
				.getColor(R.color.pink_button_back));
		((Button) convertView).setTextColor(context.getResources().getColor(
				R.color.white));
	}
}
