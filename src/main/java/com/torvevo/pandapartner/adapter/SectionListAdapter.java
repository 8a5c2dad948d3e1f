/*
 * Lists TVProgramCategory entries in the shared content_item row layout, showing only the name and
 * image and hiding the hit-count and time views. Rows are recycled through a ViewHolder stored as
 * the view's tag. setCategoryList and clearData change the backing list without notifying, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.AnimateFirstDisplayListener;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter implements ImageLoaderInterface {
	class ViewHolder{
		public TextView hits,title,time;
		public ImageView image;
	}
	
    ArrayList<TVProgramCategory> list;
	LayoutInflater inflater;
	
	public SectionListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	
	/**
	 * Adopts the first list by reference and appends later ones into it, so the caller's first
	 * list grows with each further call.
	 */
	public void setCategoryList(ArrayList<TVProgramCategory> categoryList){
    	if (list == null) {
			list = categoryList;
		}else {
			list.addAll(categoryList);
		}
	}
	
	public ArrayList<TVProgramCategory> getCategoryList(){
    	return list;
	}
	
	/**
	 * Clears the adopted list before dropping it, so the list the caller originally passed in is
	 * emptied as well.
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
			list = null;
		}
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int location) {
		return list==null?null:list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, and 0 when no list is set.
		return list==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			
			//调用layout填充这个view
			convertView = inflater.inflate(R.layout.content_item, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.content_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.content_item_title);
			holder.hits = (TextView) convertView.findViewById(R.id.content_item_play_hits);
			holder.time = (TextView) convertView.findViewById(R.id.content_item_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getItem returns null without a list, but getView is reached only for positions below
		// getCount, which is 0 in that case.
		TVProgramCategory programCategory = (TVProgramCategory) getItem(position);
		
		holder.title.setText(programCategory.getName());
		// Both views are hidden on every bind, so recycled rows stay consistent.
		holder.hits.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		//使用imageLoader，显示图片
		imageLoader.displayImage(programCategory.getImageUrl(),holder.image, options, new AnimateFirstDisplayListener());
		//设置图片宽高比为16:9
		Utils.setViewRate(holder.image, 16, 9);
		
		return convertView;
	}
}
