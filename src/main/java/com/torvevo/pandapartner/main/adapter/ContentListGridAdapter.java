/*
 * Backs a grid with an in-memory list of Content items and binds each item's title and hit count
 * into a recycled gridview_item cell. Callers fill or empty the list through the add and remove
 * methods, or through the list that getContentlist returns, which is the adapter's own list. None
 * of these methods notify the grid, so the caller must trigger the refresh.
 */
package com.torvevo.pandapartner.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;

import java.util.ArrayList;
import java.util.List;

public class ContentListGridAdapter extends BaseAdapter{

	/**
	 * Created here and never reassigned, so the null checks in the methods below always pass.
	 */
	private List<Content> newContentList = new ArrayList<Content>();
	private LayoutInflater inflater;
		
	public ContentListGridAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 往集合添加内容
	 * 其它方法以此类推，传数据过来
	 */
	public void addContent(Content mContent){
		if(newContentList != null){
			this.newContentList.add(mContent);
		}
	}
	
	/**
	 * Appends each element of list in order; passing a null list throws from addAll.
	 */
	public void addContentList(List<Content> list){
		if(newContentList != null){
			this.newContentList.addAll(list);
		}
	}
	
	/**
	 * 移除某一条数据
	 * @param content
	 */
	public void removeContent(Content content){
		// Removes only the first element equal to content by equals, so later duplicates stay.
		if(newContentList != null){
			this.newContentList.remove(content);
		}
	}
	
	public void removeContentList() {
		if(newContentList != null){
			this.newContentList.clear();
		}
	}
	
	public List<Content> getContentlist() {
		return newContentList;
	}

	@Override
	public int getCount() {
		return newContentList != null ? newContentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newContentList != null ? newContentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for an item whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			// A null convertView means no recycled cell is available, so the layout is inflated
			// once and its child views are cached in a ViewHolder stored as the tag; reused cells
			// then skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_item, null);
				
				holder.tv_title_content = (TextView) convertView.findViewById(R.id.tv_title_content);
				holder.tv_main_hits_content = (TextView) convertView.findViewById(R.id.tv_main_hits_content);
				holder.tv_content_time = (TextView) convertView.findViewById(R.id.tv_content_time);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_content_item);
				holder.iv_play = (ImageView) convertView.findViewById(R.id.tv_play_content);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Content mContent = newContentList.get(position);
			
			holder.tv_title_content.setText(mContent.getTitle());
			holder.tv_main_hits_content.setText(String.valueOf(mContent.getHits()));
			// The image URL is only stored as the ImageView's tag; this method does not load the
			// image.
			holder.imageView.setTag(mContent.getImgUrl());
			holder.imageView.setAdjustViewBounds(true);  
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		} catch (Exception e) {
		}
		// An exception during binding is dropped and the view is returned as far as it got, which
		// is null if inflation itself threw.
		return convertView;
	}

	/**
	 * Holds the child views that are looked up once per inflated cell.
	 */
	class ViewHolder{
		ImageView imageView;
		ImageView iv_play;
		TextView tv_title_content;
		TextView tv_main_hits_content;
		TextView tv_content_time;
	}
}
