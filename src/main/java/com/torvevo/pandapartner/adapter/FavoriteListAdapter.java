/*
 * Reuses HistoryListAdapter's row binding for favourites and replaces only the time text with an
 * episode count.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

public class FavoriteListAdapter extends HistoryListAdapter implements
		ImageLoaderInterface {
	public FavoriteListAdapter(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = super.getView(position, convertView, parent);
			Content item = super.getContentList().get(position);
			Holder holder = (Holder) convertView
					.getTag();
			// For example, a video length of 12 shows "共12集", meaning 12 episodes in total.
			holder.timeView.setText("共" + item.getVideoLength() + "集");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
