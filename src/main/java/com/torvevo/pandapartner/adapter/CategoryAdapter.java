/*
 * Lists subscription categories from its own copy of the data, which setCategories replaces and
 * redraws. addItem and removeItem change that copy without redrawing, and they return false before
 * the first setCategories. Each row's tag is a Holder with its Category, so click handlers can
 * recover the item.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends MyBaseAdapter {
	private List<Category> categories;

	/**
	 * Clears and refills the same list object; a null argument leaves it empty.
	 */
	public void setCategories(List<Category> categories) {
		if (this.categories == null) {
			this.categories = new ArrayList<Category>();
		} else {
			this.categories.clear();
		}
		if (categories != null) {
			this.categories.addAll(categories);
		}
		notifyDataSetChanged();
	}

	public boolean removeItem(Category cate){
		return categories == null ? false : categories.remove(cate);
	}
	
	public boolean addItem(Category cate){
		return categories == null ? false : categories.add(cate);
	}
	
	public CategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size():0;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView; inflater comes from
		// MyBaseAdapter.
		View view = inflater.inflate(R.layout.subscription_category_item, null);
		TextView title = (TextView) view.findViewById(R.id.name);
		
		title.setText(categories.get(position).getName());
		Holder holder = new Holder();
		holder.cate = categories.get(position);
		view.setTag(holder);
		return view;
	}
	
	public class Holder {
		public Category cate;
	}

}
