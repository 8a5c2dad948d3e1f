/*
 * Shows favourite channels in a grid with an image, a name and a checkbox that appears only in
 * edit mode. setChannelList must come first, since it creates the list of tracked item views;
 * setEdit and reset do nothing until it exists. In edit mode each checkbox change updates the
 * channel's selected flag and a removal list, then notifies the OnRemoveChangeListener. removeItem
 * takes every channel on that list out of the channel list and refreshes the grid. setEdit and
 * reset show or hide checkboxes by walking the tracked views directly, and getView applies the
 * current mode to newly inflated items.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;

public class FavoriteChannelListAdapter extends BaseAdapter implements
		ImageLoaderInterface {
	private LayoutInflater inflater;
	/**
	 * Adopted as given rather than copied, so removeItem also removes channels from the caller's
	 * list.
	 */
	private ArrayList<Channel> list;
	/**
	 * Each item view is added once, when inflated; recycled views are not added again.
	 */
	private ArrayList<View> viewList;
	/**
	 * Built afresh by setEdit from the channels already selected, and set back to null by
	 * removeItem.
	 */
	private ArrayList<Channel> removeList;
	private OnRemoveChangeListener listener;
	private boolean isEdit;

	public FavoriteChannelListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Keeps the tracked views, since the grid goes on reusing them for the new list.
	 */
	public void setChannelList(ArrayList<Channel> channelList) {
		if (this.viewList == null) {
			this.viewList = new ArrayList<View>();
		}
		this.list = channelList;
	}

	public ArrayList<Channel> getChannelList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Channel channel = list.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_favorite_live_grid_item, null);
				holder = new Holder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.favorite_live_grid_item_checkbox);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.favorite_live_grid_item_image_view);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.favorite_live_grid_item_channelname_view);
				convertView.setTag(holder);
				// Views inflated after setEdit need their checkbox shown here, because setEdit
				// only reached the views tracked at that time.
				if (isEdit) {
					holder.checkBox.setVisibility(View.VISIBLE);
				}
				viewList.add(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			imageLoader.displayImage(channel.getImgUrl(), holder.imgView,
					options);
			holder.titleView.setText(channel.getChannelName());
			// The listener is swapped before setChecked, so restoring a recycled checkbox to this
			// channel's state reaches the new listener, whose equality check makes it do nothing.
			holder.checkBox.setOnCheckedChangeListener(new OnSelected(channel));
			holder.checkBox.setChecked(channel.isSelected());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class OnSelected implements CompoundButton.OnCheckedChangeListener {
		private final Channel channel;

		public OnSelected(Channel channel) {
			this.channel = channel;
		}

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean selected) {
			// Ignores calls where the flag already matches, such as getView restoring a checkbox
			// to the channel's stored state.
			if (channel.isSelected() != selected) {
				if (selected) {
					removeList.add(channel);
				} else {
					removeList.remove(channel);
				}
				if (listener != null) {
					listener.onChange();
				}
				channel.setSelected(selected);
			}
		}
	}

	/**
	 * Starts edit mode with a removal list of the channels still checked; nothing happens before
	 * setChannelList.
	 */
	public void setEdit() {
		if (viewList != null) {
			isEdit = true;
			removeList = new ArrayList<Channel>();
			// Channels still selected from earlier are seeded into the removal list so it matches
			// the checkboxes.
			for (int i = 0; list != null && i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					removeList.add(list.get(i));
				}
			}
			for (int i = 0; i < viewList.size(); i++) {
				Holder holder = (Holder) viewList.get(i).getTag();
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}
	}

	public void reset() {
		if (viewList != null) {
			// Hides checkboxes only; selected flags and the removal list are left as they are.
			isEdit = false;
			for (int i = 0; i < viewList.size(); i++) {
				Holder holder = (Holder) viewList.get(i).getTag();
				holder.checkBox.setVisibility(View.GONE);
			}
		}
	}

	public ArrayList<Channel> getRemoveList() {
		return removeList;
	}

	/**
	 * Removes by equality through List.remove, then drops the removal list, so a second call does
	 * nothing until setEdit builds a new one.
	 */
	public void removeItem() {
		if (removeList != null) {
			for (int i = 0; i < removeList.size(); i++) {
				list.remove(removeList.get(i));
			}
			removeList = null;
			if (listener != null) {
				listener.onChange();
			}
			this.notifyDataSetChanged();
		}
	}

	class Holder {
		TextView titleView;
		CheckBox checkBox;
		ImageView imgView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	public void setOnRemoveChangeListener(OnRemoveChangeListener listener) {
		this.listener = listener;
	}

	public interface OnRemoveChangeListener {
		public void onChange();
	}
}
