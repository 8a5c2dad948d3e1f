/*
 * Backs the notice list: pages of Content rows are appended to one internal list, and each row
 * shows its title and created time through a recycled ViewHolder.
 */
package com.torvevo.pandapartner.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表的适配器: title and time per row; pages are appended.
 */
public class NoticeAdapter extends BaseAdapter {

	private ArrayList<Content> list = new ArrayList<Content>();
	private LayoutInflater inflater;

	public NoticeAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Appends one page of notices.
	 */
	public void setNoticeList(List<Content> noticeList) {
		// Appends rather than replaces, so reloading from the first page needs clearList first or
		// rows appear twice; passing null throws NullPointerException.
		list.addAll(noticeList);
	}

	public void clearList() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Content getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change once earlier rows are cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With no parent passed, the XML layout parameters of the row root are ignored.
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder.title = (TextView) convertView.findViewById(R.id.notice_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.notice_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Content c = getItem(position);
		holder.title.setText(c.getTitle());
		holder.time.setText(c.getCreated());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
	}
}
