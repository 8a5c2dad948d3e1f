/*
 * Shows the episodes of a program in a grid and reports selections and loading to listeners set by
 * the host. onCreateView parses the "jsonString" argument with JsonParser.parseContentProgram and
 * feeds its videos to a DramaGridListAdapter. It calls the loaded listener once with nulls before
 * parsing and again with the list and adapter afterwards. Clicks on grid cells go through
 * OnCustomItemClickListener, which reads the video and position from the cell's Holder tag.
 * Listeners must be set before the view is created to receive the load callbacks.
 */
package com.torvevo.pandapartner.views.detail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.DramaGridListAdapter;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.bean.Video;

import java.util.ArrayList;

/**
 * <p>
 * Title: DramaDetailVideosFragment.java
 * </p>
 * <p>
 * Description: 显示剧集的列表
 * </p>
 */
public class DramaDetailVideosFragment extends BaseFragment{
	private String jsonString;
	private ArrayList<Video> videoList;
	private DramaGridListAdapter adapter;
	private GridView refreshList;
	private OnDramaSelectedListener selectedListener;
	private OnDramaLoadedListener loadedListener;

	public static interface OnRelativeSelectedListener {
		public void onRelativeSelected(Content content, int position);
	}
	public static interface OnRelativeLoadedListener {
		public void onRelativeLoaded(ArrayList<Content> list,
				BaseListAdapterInterface adapter);
	}
	/**
	 * The episode argument receives the position stored in the clicked cell's Holder.
	 */
	public static interface OnDramaSelectedListener {
		public void onDramaSelected(Video video, int episode);
	}

	public static interface OnDramaLoadedListener {
		public void onDramaLoaded(ArrayList<Video> videos,
				BaseListAdapterInterface adapter);
	}

	public void setOnDramaSelectedListener(
			OnDramaSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
	public void setOnDramaLoadedListener(
			OnDramaLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
	}

	class OnCustomItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			System.out.println("DramaDetailVideosFragment onItemClick selectedListener = " +
			String.valueOf(selectedListener));
				if (selectedListener != null) {
					// The cell's tag must be the DramaGridListAdapter.Holder the adapter set; any
					// other tag throws ClassCastException.
					DramaGridListAdapter.Holder holder = (DramaGridListAdapter.Holder) view.getTag();
					selectedListener.onDramaSelected(holder.video, holder.position);
				}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =
				inflater.inflate(R.layout.fragment_detail_drama_gridview, null);
		try {
			adapter = new DramaGridListAdapter(getActivity(), new OnCustomItemClickListener());
			if (adapter == null) {
				return null;
			}
			refreshList = (GridView) v
					.findViewById(R.id.fragment_detail_drama_gridview);
			refreshList.setAdapter(adapter);
			if (loadedListener != null) {
				// This first call passes nulls before any parsing, so the host is notified even if
				// parsing then throws and is caught below.
				loadedListener.onDramaLoaded(null, null);
			}
			jsonString = getArguments().getString("jsonString");
			videoList = JsonParser.parseContentProgram(jsonString).getVideos();
			System.out.println("DramaDetailVideosFragment onCreateView videoList is " + videoList);
			// When no videos are parsed, the grid stays empty and the loaded listener is not
			// called a second time.
			if (videoList != null) {
				adapter.setVideoList(videoList);
				adapter.notifyDataSetChanged();
				System.out.println("DramaDetailVideosFragment 共享列表初始化完成 loadedListener = " + loadedListener);
				System.out.println("DramaDetailVideosFragment 共享列表初始化完成 adapter = " + adapter);
				if (loadedListener != null) {
					loadedListener.onDramaLoaded(videoList, adapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

}
