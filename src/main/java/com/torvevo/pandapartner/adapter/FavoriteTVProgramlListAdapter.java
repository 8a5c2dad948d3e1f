/*
 * Shows favourite TV program categories in a grid with an image, a play time and a checkbox that
 * appears only in edit mode. setTVProgramCategoryList must come first, since it creates the list
 * of tracked item views; setEdit and reset do nothing before it. In edit mode each checkbox change
 * updates the category's selected flag and a removal list, then notifies the
 * OnRemoveChangeListener. removeItem takes every listed category out of the category list and
 * refreshes the grid. setEdit and reset show or hide checkboxes by walking the tracked views
 * directly.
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
import com.torvevo.pandapartner.bean.TVProgramCategory;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;

public class FavoriteTVProgramlListAdapter extends BaseAdapter implements
		ImageLoaderInterface {
	private LayoutInflater inflater;
	/**
	 * Adopted as given rather than copied, so removeItem also removes categories from the caller's
	 * list.
	 */
	private ArrayList<TVProgramCategory> list;
	/**
	 * Each item view is added once, when inflated; recycled views are not added again.
	 */
	private ArrayList<View> viewList;
	/**
	 * Built afresh by setEdit from the categories already selected, and set back to null by
	 * removeItem.
	 */
	private ArrayList<TVProgramCategory> removeList;
	private OnRemoveChangeListener listener;
	private boolean isEdit;

	public FavoriteTVProgramlListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setTVProgramCategoryList(ArrayList<TVProgramCategory> cateList) {
		if (this.viewList == null) {
			this.viewList = new ArrayList<View>();
		}
		this.list = cateList;
	}

	public ArrayList<TVProgramCategory> getTVProgramCategoryList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			TVProgramCategory cate = list.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_favorite_tv_grid_item, null);
				holder = new Holder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.favorite_tv_grid_item_checkbox);
				// Set only at inflation, so on a recycled view this tag still holds the category
				// first shown there, not the current one.
				holder.checkBox.setTag(cate);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.favorite_tv_grid_item_image_view);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.favorite_tv_grid_item_playtime_view);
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
			imageLoader.displayImage(cate.getImageUrl(), holder.imgView,
					options);
			holder.timeView.setText(cate.getPlayTime());
			// The listener is swapped before setChecked, so restoring a recycled checkbox to this
			// category's state reaches the new listener, whose equality check makes it do nothing.
			holder.checkBox.setOnCheckedChangeListener(new OnSelected(cate));
			holder.checkBox.setChecked(cate.isSelected());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class OnSelected implements CompoundButton.OnCheckedChangeListener {
		private final TVProgramCategory cate;

		public OnSelected(TVProgramCategory cate) {
			this.cate = cate;
		}

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean selected) {
			// Ignores calls where the flag already matches, such as getView restoring a checkbox
			// to the category's stored state.
			if (cate.isSelected() != selected) {

				if (selected) {
					removeList.add(cate);
				} else {
					removeList.remove(cate);
				}
				if (listener != null) {
					listener.onChange();
				}
				cate.setSelected(selected);
			}
		}
	}

	public void setEdit() {
		if (viewList != null) {
			isEdit = true;
			this.removeList = new ArrayList<TVProgramCategory>();
			// Categories still selected from earlier are seeded into the removal list so it
			// matches the checkboxes.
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

	public ArrayList<TVProgramCategory> getRemoveList() {
		return removeList;
	}

	public void removeItem() {
		// Without a removal list from setEdit there is nothing to remove and no listener call.
		if (removeList == null) {
			return;
		}
		for (int i = 0; i < removeList.size(); i++) {
			// Removes by equality through List.remove.
			list.remove(removeList.get(i));
		}
		removeList = null;
		if (listener != null) {
			listener.onChange();
		}
		this.notifyDataSetChanged();
	}

	class Holder {
		TextView timeView;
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
