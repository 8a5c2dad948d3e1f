/*
 * Shows the user's favorite live channels in a grid, opens a channel's detail screen when one is
 * tapped, and lets the user pick favorites to delete. onCreate binds the views, wires the
 * listeners and adapter, then loads the favorites from FavoriteHandler. The edit button puts the
 * adapter into selection mode, and each selection change updates the count on the confirm button.
 * Confirming removes each selected channel from the stored favorites, leaves edit mode, then has
 * the adapter drop those rows.
 */
package com.torvevo.pandapartner.views.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.FavoriteChannelListAdapter;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;

import java.util.ArrayList;

/**
 * 我的直播
 */
public class FavoriteLiveChannelPopActivity extends BasePopActivity {

	/**
	 * Grid of favorite channels; a tapped row's id is used as an index into list.
	 */
	private GridView listView;

	private FavoriteChannelListAdapter adapter;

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
	private ArrayList<Channel> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init uses the views bound by findView, and getList uses the adapter
		// created in init. A failure in any step is only printed, and the steps after it are
		// skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_favorite_live_channel_pop);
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
		this.listView = (GridView) findViewById(R.id.favorite_live_channel_gridview);
		this.editBtn = (ImageButton) findViewById(R.id.activity_edit_view);
		this.btnLayout = (LinearLayout) findViewById(R.id.favorite_live_channel_btn_layout);
		this.okBtn = (Button) findViewById(R.id.favorite_live_channel_ok_button);
		this.cancelBtn = (Button) findViewById(R.id.favorite_live_channel_cancel_button);
		this.textView = (TextView) findViewById(R.id.favorite_live_channel_textview);
	}

	@Override
	protected void init() {
		super.init();
		setTitleText(getResources().getString(R.string.title_activity_favorite_live_pop));
		this.editBtn.setVisibility(View.VISIBLE);
		this.listView.setOnItemClickListener(new OnItemClick());
		this.editBtn.setOnClickListener(new OnEditClick());
		this.okBtn.setOnClickListener(new OnOKClick());
		this.cancelBtn.setOnClickListener(new OnCancelClick());
		this.adapter = new FavoriteChannelListAdapter(getLayoutInflater());
		// Keeps the confirm button's count in step with the adapter's current selection.
		this.adapter.setOnRemoveChangeListener(new OnRemoveChange());
		this.listView.setAdapter(adapter);
		this.textView.setText("暂无直播频道收藏");
	}

	/**
	 * Hands the same list object that the item-click handler reads to the adapter, so positions in
	 * the grid and in list line up.
	 */
	private void getList() {
		this.list = FavoriteHandler.getMyLiveChannel();
		adapter.setChannelList(list);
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
		// Entering edit mode shows the delete/cancel bar and hides the edit button; leaving it
		// does the reverse and resets the adapter.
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
				// The row id, cast to int, is used as the position in list, so the adapter's item
				// ids must match list positions.
				Channel channel = list.get((int) id);
				if (channel != null) {
					Utils.onClickStatistics(channel.getChannelName(), "", "我的直播", FavoriteLiveChannelPopActivity.this);
					// videoWebChannel is not declared here, so it is a field from the base class;
					// it is passed on to the detail screen below.
					videoWebChannel = "我的直播////";
					Intent intent = new Intent(FavoriteLiveChannelPopActivity.this, DetailPopActivity.class);
					intent.putExtra("detailId", channel.getChannelId());
					// Opens the detail screen for this channel id with detail type 1.
					intent.putExtra("detailType", 1);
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
			ArrayList<Channel> removeList = adapter.getRemoveList();
			for (int i = 0; i < removeList.size(); i++) {
				FavoriteHandler.removeLiveFavorite(removeList.get(i));
			}
			setEditMode(false);
			adapter.removeItem();
		}
	}

	class OnRemoveChange implements FavoriteChannelListAdapter.OnRemoveChangeListener {

		@Override
		public void onChange() {
			ArrayList<Channel> removeList = adapter.getRemoveList();
			// A null selection counts as zero; with three channels picked the button reads 删除(3).
			int size = removeList == null ? 0 : removeList.size();
			okBtn.setText("删除(" + size + ")");
		}
	}
}
