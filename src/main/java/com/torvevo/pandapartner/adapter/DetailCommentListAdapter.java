/*
 * Supplies comment rows (nickname, creation time and comment text) to a list view. setCommentList
 * adopts the given list on the first call or after clear, and appends to the held list otherwise.
 * getView looks up the three text views on every bind without a holder. It catches any exception,
 * returning whatever view it has at that point.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.CommentContent;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;

public class DetailCommentListAdapter extends BaseAdapter implements
		ImageLoaderInterface {
	private LayoutInflater inflater;
	private ArrayList<CommentContent> list = null;

	public DetailCommentListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * The first call keeps the caller's list itself rather than a copy, so later appends also grow
	 * that caller's list; a null value here leaves getCount at 0.
	 */
	public void setCommentList(ArrayList<CommentContent> value) {
		if (list == null) {
			this.list = value;
		} else {
			this.list.addAll(value);
		}
	}

	/**
	 * Drops the reference instead of emptying it, so the caller's list is left intact and the next
	 * setCommentList adopts a new one.
	 */
	public void clear() {
		this.list = null;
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

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		try {
			CommentContent comment = list.get(position);
			if (convert == null) {
				convert = inflater.inflate(
						R.layout.fragment_detail_comment_item, null);
			}
			// The tag holds the comment bound to this row and is reset on every bind, so recycled
			// views point at their current comment.
			convert.setTag(comment);
			((TextView) convert.findViewById(R.id.detail_comment_item_nickView))
					.setText(comment.getNick());
			((TextView) convert
					.findViewById(R.id.detail_comment_item_createdView))
					.setText(comment.getCreated());
			((TextView) convert
					.findViewById(R.id.detail_comment_item_commentView))
					.setText(comment.getComment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convert;
	}
}
