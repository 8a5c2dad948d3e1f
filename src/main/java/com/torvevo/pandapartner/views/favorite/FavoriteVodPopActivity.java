/*
 * Shows the user's favorite on-demand items in a list, opens an item's detail screen when one is
 * tapped, and lets the user pick favorites to delete. onCreate binds the views, wires the
 * listeners and adapter, then loads the items from FavoriteHandler. The edit button puts the
 * adapter into selection mode, and each selection change updates the count on the confirm button.
 * Confirming removes each selected item from the stored favorites, leaves edit mode, then has the
 * adapter drop those rows.
 */
package com.torvevo.pandapartner.views.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.FavoriteListAdapter;
import com.torvevo.pandapartner.adapter.HistoryListAdapter;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;

import java.util.ArrayList;

/**
 * 我的点播
 */
public class FavoriteVodPopActivity extends BasePopActivity {

	/**
	 * List of favorite items; a tapped row's id is used as an index into list.
	 */
	private ListView listView;

	/**
	 * Holds a FavoriteListAdapter, so that class must be a HistoryListAdapter, and only
	 * HistoryListAdapter methods are called through this field.
	 */
	private HistoryListAdapter adapter;

	// 标题按钮
	private ImageButton editBtn;

	// 底部删除按钮
	private LinearLayout btnLayout;

	// 确定删除
	private Button okBtn;

	// 删除取消
	private Button cancelBtn;

	/**
	 * Empty-state label, visible only when the loaded favorites are null or empty.
	 */
	private TextView textView;

	// 我的收藏
	private ArrayList<Content> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init needs the views from findView, and getList needs the adapter from init. Any
		// exception is only printed, and the remaining steps are skipped.
		try {
			super.onCreate(savedInstanceState);
			// Uses the history layout, so the view ids below are the history ones.
			setContentView(R.layout.activity_history_pop);
			findView();
			init();
			getList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findView() {
		super.findView();
		this.listView = (ListView) findViewById(R.id.history_listview);
		this.editBtn = (ImageButton) findViewById(R.id.activity_edit_view);
		this.btnLayout = (LinearLayout) findViewById(R.id.history_btn_layout);
		this.okBtn = (Button) findViewById(R.id.history_ok_button);
		this.cancelBtn = (Button) findViewById(R.id.history_cancel_button);
		this.textView = (TextView) findViewById(R.id.history_textview);
	}

	@Override
	protected void init() {
		super.init();
		setTitleText(getResources().getString(R.string.title_activity_favorite_pop));
		this.editBtn.setVisibility(View.VISIBLE);
		this.listView.setOnItemClickListener(new OnItemClick());
		this.editBtn.setOnClickListener(new OnEditClick());
		this.okBtn.setOnClickListener(new OnOKClick());
		this.cancelBtn.setOnClickListener(new OnCancelClick());
		this.adapter = new FavoriteListAdapter(getLayoutInflater());
		// The listener type comes from HistoryListAdapter, which matches the field's declared
		// type.
		this.adapter.setOnRemoveChangeListener(new OnRemoveChange());
		this.listView.setAdapter(adapter);
		this.textView.setText("暂无点播节目收藏");
	}

	/**
	 * The adapter gets the same list object the click handler reads, so positions in both match.
	 */
	private void getList() {

		this.list = FavoriteHandler.getMyVodFavorite();
		adapter.setContentList(list);
		this.adapter.notifyDataSetChanged();
		if (list != null && list.size() != 0) {
			this.textView.setVisibility(View.GONE);
		} else {
			this.textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否可编辑
	 */
	private void setEditMode(boolean isEdit) {
		// Edit mode shows the delete/cancel bar and hides the edit button; leaving it does the
		// reverse and resets the adapter.
		this.btnLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		this.editBtn.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		if (isEdit) {
			adapter.setEdit();
		} else {
			adapter.reset();
		}
	}

	class OnCancelClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setEditMode(false);
		}
	}

	class OnEditClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setEditMode(true);
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> viewgroup, View view, int index, long id) {
			try {
				// The row id, cast to int, is used as the position in list, so the adapter's ids
				// must match list positions.
				Content content = list.get((int) id);
				if (content != null) {
					Utils.onClickStatistics(content.getTitle(), "", "我的收藏", FavoriteVodPopActivity.this);
					// videoWebChannel is a field from the base class. Here the item title is
					// appended, so a title "A" gives 我的收藏///A.
					videoWebChannel = "我的收藏///" + content.getTitle();
					Intent intent = new Intent(FavoriteVodPopActivity.this, DetailPopActivity.class);
					intent.putExtra("detailId", content.getId());
					// The detail type comes from the item itself, not from a fixed value.
					intent.putExtra("detailType", content.getDetailType());
					intent.putExtra("videoWebChannel", videoWebChannel);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class OnOKClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The selection is read and removed from storage before setEditMode(false) calls
			// adapter.reset(), and the rows are dropped from the adapter only after that.
			ArrayList<Content> removeList = adapter.getRemoveList();
			for (int i = 0; i < removeList.size(); i++) {
				FavoriteHandler.removeVodFavorite(removeList.get(i));
			}
			setEditMode(false);
			adapter.removeItem();
		}
	}

	class OnRemoveChange implements HistoryListAdapter.OnRemoveChangeListener {

		@Override
		public void onChange() {
			ArrayList<Content> removeList = adapter.getRemoveList();
			// A null selection counts as zero; with four items picked the button reads 删除(4).
			int size = removeList == null ? 0 : removeList.size();
			okBtn.setText("删除(" + size + ")");
		}
	}
}
