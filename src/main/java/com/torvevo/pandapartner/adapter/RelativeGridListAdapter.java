/*
 * Feeds a list or grid of related Content rows, each showing the creation time, hit count, title
 * and an image loaded through ImageLoaderInterface's imageLoader. setContentList fills the backing
 * list and clearList drops it. resetSelected only notifies, so getView reruns its highlight check
 * against VideoPlaylistHandler's selected content. setContentList does not notify, so callers
 * refresh the view themselves afterwards.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistHandler;

import java.util.ArrayList;

public class RelativeGridListAdapter extends BaseAdapter implements ImageLoaderInterface,BaseListAdapterInterface {
    private ArrayList<Content> list;
	private LayoutInflater inflater;
	private Context context;
    /**
     * 保存每个item对应的view
     */
    private ArrayList<View> viewList;

    /**
     * The first call after construction or clearList keeps the caller's list object itself, and
     * later calls append into that same object, so the caller's original list grows too. Example:
     * setting A with 2 items and then B with 3 items leaves A holding 5 items.
     */
    public void setContentList(ArrayList<Content> list){
    	if (this.list == null) {
			this.list = list;
		}else {
			this.list.addAll(list);
		}
    }
    
    public ArrayList<Content> getContentList(){
    	return this.list;
    }
    
    public void clearList(){
    	// Drops the reference without clearing it, so a list adopted earlier stays intact for its
    	// owner, and the next setContentList adopts a new list.
    	this.list = null;
    }
    
	public RelativeGridListAdapter(LayoutInflater inflater,Context context) {
		this.context = context;
		this.inflater = inflater;
		
	}
	
	/**
	 * Makes every visible row rebind, which repaints the highlight after the selected content
	 * changes.
	 */
	public void resetSelected() {
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int location) {
		return list == null?null:list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions, so they are not stable across list changes.
		return list == null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Content program = list.get(position);

			final Holder holder;
			// A row is inflated only when the list view has none to recycle; a recycled row brings
			// its Holder back through the view tag.
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.content_item, null);
				holder.createdView = (TextView) convertView.findViewById(R.id.content_item_time);
				holder.hitView = (TextView) convertView.findViewById(R.id.content_item_play_hits);
				holder.imgView = (ImageView) convertView.findViewById(R.id.content_item_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.content_item_title);
				convertView.setTag(holder);
				if (viewList == null) {
					viewList = new ArrayList<View>();
				}
				//将新创建的View添加到list中保存起来
				viewList.add(convertView);
				
			} else {
				holder = (Holder) convertView.getTag();
				
			}
			//设置每个控件的值
			holder.createdView.setText(program.getCreated());
			holder.hitView.setText(program.getHits()+"");
			holder.titleView.setText(program.getTitle());
            //使用imageLoader，显示图片
			imageLoader.displayImage(program.getImgUrl(),holder.imgView, options);
			Utils.setViewRate(holder.imgView, 16, 9);
			//如果被选中的节目为此节目，则显示选中状态背景色
            if(VideoPlaylistHandler.getSelectedContent()==program){
				setSelected(convertView);
            }else{
				setNormal(convertView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void setNormal(View view) {
		view.setBackgroundColor(context.getResources().getColor(R.color.gray_f4f4f4));
	}
	
	private void setSelected(View view) {
		view.setBackgroundColor(context.getResources().getColor(R.color.pink_back));
	}

	class Holder{
		TextView createdView,titleView,hitView;
		ImageView imgView;
	}

	/**
	 * Does nothing; data is dropped through clearList instead.
	 */
	@Override
	public void clearLists() {
		
	}
	
}
