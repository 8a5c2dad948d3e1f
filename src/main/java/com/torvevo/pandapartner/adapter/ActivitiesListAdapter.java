/*
 * Lists activity entries, one row per ActivityContent, with an image, title, start and end time, a
 * recommended badge and a share button. Data is appended with setActivityContentList and dropped
 * with clear; neither redraws, so the caller must call notifyDataSetChanged. Every share button
 * uses the one click listener given to the constructor and carries its item as its tag, which is
 * how the listener tells the rows apart.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.ActivityContent;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;

public class ActivitiesListAdapter extends BaseAdapter implements ImageLoaderInterface{
	
	private LayoutInflater inflater;
	private ArrayList<ActivityContent> list;
	private View.OnClickListener listener;
	
	public ActivitiesListAdapter(LayoutInflater inflater, View.OnClickListener shareListener){
		this.inflater = inflater;
		listener = shareListener;
	}
	
	/**
	 * The first list is kept itself rather than copied, so later calls add into the caller's own
	 * list.
	 */
	public void setActivityContentList(ArrayList<ActivityContent> contentList){
		if(list == null){
			list = contentList;
		}else{
			list.addAll(contentList);
		}
	}

	public void clear(){
		list = null;
	}
	@Override
	public int getCount() {
		return list == null ? 0: list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure is only printed, and the row is returned as far as it was bound.
		try{
			ActivityContent activityContent = list.get(position);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.activities_list_item, null);
				
			}

			convertView.setTag(activityContent);
			
			TextView flagView = (TextView)convertView.findViewById(R.id.activities_item_finishview);
			// The finish flag and the recommended badge are opposites: exactly one of the two is
			// visible.
			flagView.setVisibility(activityContent.isRecommended()? View.GONE:View.VISIBLE);
			
			TextView recommendedView = (TextView)convertView.findViewById(R.id.activities_item_recommendedview);
			recommendedView.setVisibility(activityContent.isRecommended()? View.VISIBLE:View.GONE);
			
			TextView titleView = (TextView)convertView.findViewById(R.id.activities_item_titleview);
			titleView.setText(activityContent.getTitle());
			

			TextView startView = (TextView)convertView.findViewById(R.id.activities_item_startview);
			startView.setText(activityContent.getStartTime());
			
			TextView endView = (TextView)convertView.findViewById(R.id.activities_item_endview);
			endView.setText(activityContent.getEndTime());
			
			convertView.findViewById(R.id.activities_item_share_btn).setTag(activityContent);
			
			if(listener != null){
				((LinearLayout)convertView.findViewById(R.id.activities_item_share_btn)).setOnClickListener(listener);
			}
			
			ImageView img = (ImageView)convertView.findViewById(R.id.activities_item_imageview);
			// imageLoader and options are the constants declared by ImageLoaderInterface.
			imageLoader.displayImage(activityContent.getImgURL(), img, options);
			
			int width = parent.getMeasuredWidth();
			// Rows are 4:3, and dividing first truncates: a width of 1082 gives 1082/4 = 270,
			// times 3 = 810. Before the parent is measured its width is 0, and so is the row
			// height.
			int height = width/4*3;
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
			convertView.setLayoutParams(params);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;
	}

}
