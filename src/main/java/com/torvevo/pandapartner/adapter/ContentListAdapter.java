/*
 * Feeds a list view with content entries, each shown as a row with an image, title, hit count and
 * creation time. Entries build up through addContents and are emptied by clearData, and getCount
 * and getItem read that same backing list. getView recycles row views through a holder kept in
 * each view's tag. It binds the texts, then loads the image asynchronously with the inflater,
 * image loader and options it gets from its supertypes.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.AnimateFirstDisplayListener;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContentListAdapter extends MyBaseAdapter implements
		ImageLoaderInterface {
	/**
	 * Stays null until the first non-null batch arrives; getCount reports 0 and getItem returns
	 * null while it is null.
	 */
	private List<Content> contents;

	public ContentListAdapter(Context context) {
		super(context);
	}

	/**
	 * Appends to what is already held, so successive calls accumulate rows; a null argument
	 * changes nothing.
	 */
	public void addContents(List<Content> contents) {
		if (contents != null) {
			if (this.contents == null) {
				this.contents = new ArrayList<Content>();
			}
			this.contents.addAll(contents);
		}
	}

	/**
	 * Empties the list but keeps the same instance, so later addContents calls add to it again.
	 */
	public void clearData() {
		if (contents != null)
			contents.clear();
	}

	@Override
	public int getCount() {
		return contents != null ? contents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contents != null ? contents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.content_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.content_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.content_item_title);
			holder.hits = (TextView) convertView
					.findViewById(R.id.content_item_play_hits);
			holder.time = (TextView) convertView
					.findViewById(R.id.content_item_time);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its holder in the tag, so the findViewById lookups run once
			// per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		Content content = (Content) getItem(position);
		holder.title.setText(content.getTitle());
		holder.hits.setText(String.valueOf(content.getHits()));
		holder.time.setText(content.getCreated());
		imageLoader.displayImage(content.getImgUrl(), holder.image, options,
				new AnimateFirstDisplayListener());
		Utils.setViewRate(holder.image, 16, 9);
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView hits;
		public TextView time;
	}
}
