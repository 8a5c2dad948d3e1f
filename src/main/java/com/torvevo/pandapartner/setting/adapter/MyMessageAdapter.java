/*
 * Feeds a ListView with the user's messages, each row showing a Content's title and created time,
 * and reuses row views through a ViewHolder kept in the view's tag.
 */
package com.torvevo.pandapartner.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;

import java.util.List;

/**
 * Adapter for the user's messages: title and created time per row.
 */
public class MyMessageAdapter extends BaseAdapter {

	protected Context context;
	private List<Content> listContent;
	protected LayoutInflater inflater;

	public MyMessageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the shown list; every load of the message screen is a full reload.
	 */
	public void setListContent(List<Content> listContent) {
		// Keeps the caller's list itself, not a copy; call notifyDataSetChanged afterwards so the
		// list redraws.
		this.listContent = listContent;
	}

	public int getCount() {
		// A null list, before the first load, shows as zero rows.
		return listContent != null ? listContent.size() : 0;
	}

	public Object getItem(int position) {
		return listContent != null ? listContent.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Content content = (Content) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the XML root's layout parameters are not applied; the
			// holder stored as the tag lets recycled rows skip findViewById.
			convertView = inflater.inflate(R.layout.item_my_message, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.my_message_item_title);
			holder.txtTime = (TextView) convertView.findViewById(R.id.my_message_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtTitle.setText(content.getTitle());
		holder.txtTime.setText(content.getCreated());
		return convertView;
	}

	public class ViewHolder {
		TextView txtTitle;
		TextView txtTime;
	}
}
