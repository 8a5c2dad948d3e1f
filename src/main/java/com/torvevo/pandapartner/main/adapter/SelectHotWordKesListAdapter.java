/*
 * Adapts a list of Content search results to rows built from item_setting_down, showing each
 * item's title, image and creation time. The list is either the adapter's own empty list or one
 * handed in by setmListContent, which the adapter then shares with the caller rather than copying.
 * Row images are drawn through imageLoader and options, which the class gets from
 * ImageLoaderInterface. The constructor also builds a Volley ImageLoader over one request queue
 * shared by all instances.
 */
package com.torvevo.pandapartner.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.BitmapCache;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词搜索结果list 适配器
 * */
public class SelectHotWordKesListAdapter extends BaseAdapter implements
		ImageLoaderInterface {
	List<Content> mlist;
	private List<Content> mListContent;
	private LayoutInflater layoutInflater;
	private Context context;
	private ImageLoader mImageLoader;
	/** One request queue for all instances, so its dispatcher threads are started only once. */
	private static RequestQueue mQueue;

	public SelectHotWordKesListAdapter(Context mContext) {
		context = mContext;
		mListContent = new ArrayList<Content>();
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each adapter instance has its own bitmap cache; the Volley request queue is shared.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// This runs after the queue check, so mQueue is non-null here on every construction.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	/**
	 * Keeps the given reference, so a null list makes getCount and getView throw.
	 */
	public void setmListContent(List<Content> mListContent) {
		this.mListContent = mListContent;
	}

	/**
	 * Clears whatever list is currently held, including one passed to setmListContent, so the
	 * caller's list is emptied too.
	 */
	public void removeSelectContentList() {
		if (mListContent != null) {
			mListContent.clear();
		}
	}

	@Override
	public int getCount() {
		// This gives the same result as size(), because a size is never negative.
		return mListContent.size() > 0 ? mListContent.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return mListContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_setting_down,
					null, false);
			// 标题
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_left_title);
			// 图片
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_left_image);
			// 右下角图标
			viewHolder.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			// The arrow and time views are made visible only when a row is first inflated;
			// recycled rows keep that state because nothing here hides them.
			viewHolder.ivArrow.setVisibility(View.VISIBLE);
			// 时间/总条数
			viewHolder.tvTimeDate = (TextView) convertView
					.findViewById(R.id.tv_down_create_time);
			viewHolder.tvTimeDate.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// ------------set viewholder-----------------
		viewHolder.tvTitle.setText(mListContent.get(position).getTitle());
		// imageLoader and options are not declared in this class, so they come from
		// ImageLoaderInterface.
		imageLoader.displayImage(mListContent.get(position).getImgUrl(),
				viewHolder.ivImage, options);
		// Shows the created value exactly as Content returns it, with no formatting here.
		viewHolder.tvTimeDate.setText(mListContent.get(position).getCreated());
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;// 标题
		ImageView ivImage;// 图片
		ImageView ivArrow;// 右下角图标
		TextView tvTimeDate;// 时间/总条数
	}
}
