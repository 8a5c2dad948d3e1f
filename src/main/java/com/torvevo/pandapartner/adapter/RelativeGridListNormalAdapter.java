/*
 * Feeds rows of related Content, each with creation time, hit count, title and an image loaded
 * through ImageLoaderInterface's imageLoader. It highlights the row whose object is the one
 * VideoPlaylistNormalHandler reports as selected. setContentList grows the backing list, clearList
 * releases it, and resetSelected triggers the rebind that recomputes the highlight. None of the
 * list setters notify, so callers must refresh after changing data.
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
import com.torvevo.pandapartner.views.detail.handlers.VideoPlaylistNormalHandler;

import java.util.ArrayList;

public class RelativeGridListNormalAdapter extends BaseAdapter implements ImageLoaderInterface,BaseListAdapterInterface {
    private ArrayList<Content> list;
	private LayoutInflater inflater;
	private Context context;
    /**
     * 保存每个item对应的view
     */
    private ArrayList<View> viewList;

	/**
	 * On the first call, or the first call after clearList, the argument list itself becomes the
	 * backing list. Later calls addAll into it, so the caller's first list is mutated. For
	 * example, lists of 4 and 2 items leave that first list with 6.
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
	    
	    /**
	     * Only the reference is cleared; the adopted list keeps its items.
	     */
	    public void clearList(){
	    	this.list = null;
	    }
	    
		public RelativeGridListNormalAdapter(LayoutInflater inflater,Context context) {
			this.context = context;
			this.inflater = inflater;
			
		}
		
		/**
		 * Notifying reruns getView for the visible rows, so the highlight follows the handler's
		 * current selection.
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
			// Returns the position as the id, and 0 when there is no list.
			return list == null?0:position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				Content program = list.get(position);

				final Holder holder;
				// New rows are inflated and tagged with a Holder; recycled rows reuse the Holder
				// from their tag, avoiding repeated findViewById calls.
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
	            if(VideoPlaylistNormalHandler.getSelectedContent()==program){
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
		 * Intentionally empty body; clearList is the method that releases the data.
		 */
		@Override
		public void clearLists() {
		}
	
}
