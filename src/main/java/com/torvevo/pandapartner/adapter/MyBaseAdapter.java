package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters: gives them a LayoutInflater for their rows.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	public MyBaseAdapter(Context context) {
		// Rows inflated from this take the given context's theme.
		inflater = LayoutInflater.from(context);
	}
}
