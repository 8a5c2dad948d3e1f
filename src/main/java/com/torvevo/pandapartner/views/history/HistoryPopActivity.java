/*
 * Screen listing watch history loaded from HistoryHandler in a ListView backed by
 * HistoryListAdapter, with an edit mode for deleting entries. onCreate must run findView, init and
 * getList in that order, because init wires listeners to the found views and getList fills the
 * adapter created in init. The edit button switches in a row of OK, cancel and check-all buttons.
 * The adapter tracks which rows are marked, OnRemoveChange shows the count on the OK button, and
 * OK deletes the marked items from the store and then from the adapter. Tapping a row opens
 * DetailPopActivity for that item.
 */
package com.torvevo.pandapartner.views.history;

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
import com.torvevo.pandapartner.adapter.HistoryListAdapter;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.handlers.HistoryHandler;

import java.util.ArrayList;

public class HistoryPopActivity extends BasePopActivity
{
	private ArrayList<Content> list;
	private ListView listView;
	private HistoryListAdapter adapter;
	private TextView textView;
	private ImageButton editBtn;

	private LinearLayout btnLayout;

	private Button okBtn;
	private Button cancelBtn;
	private Button checkAllBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_pop);
		findView();
		init();
		getList();
	}

	@Override
	protected void findView()
	{
		super.findView();
		listView = (ListView) findViewById(R.id.history_listview);
		editBtn = (ImageButton) findViewById(R.id.activity_edit_view);
		btnLayout = (LinearLayout) findViewById(R.id.history_btn_layout);
		okBtn = (Button) findViewById(R.id.history_ok_button);
		cancelBtn = (Button) findViewById(R.id.history_cancel_button);
		checkAllBtn = (Button) findViewById(R.id.history_check_all_button);
		textView = (TextView) findViewById(R.id.history_textview);
	}

	@Override
	protected void init()
	{
		super.init();
		setTitleText(getResources().getString(R.string.title_activity_history_pop));
		editBtn.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new OnItemClick());
		editBtn.setOnClickListener(new OnEditClick());
		okBtn.setOnClickListener(new OnOKClick());
		cancelBtn.setOnClickListener(new OnCancelClick());
		checkAllBtn.setOnClickListener(new OnCheckAllClick());
		adapter = new HistoryListAdapter(getLayoutInflater());
		adapter.setOnRemoveChangeListener(new OnRemoveChange());
		listView.setAdapter(adapter);
	}

	private void getList()
	{
		// The list is handed to the adapter even when it is null or empty, and the hint text then
		// becomes visible instead of hidden.
		list = HistoryHandler.getHistory();
		adapter.setContentList(list);
		adapter.notifyDataSetChanged();
		if (list != null && list.size() != 0)
		{
			textView.setVisibility(View.GONE);
		}
		else
		{
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void setEditMode(boolean isEdit)
	{
		// Shows exactly one of the button row and the edit button, so edit mode is left only
		// through OK or cancel.
		btnLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		editBtn.setVisibility(!isEdit ? View.VISIBLE : View.GONE);
		if (isEdit)
		{
			adapter.setEdit();
		}
		else
		{
			adapter.reset();
		}
	}

	class OnRemoveChange implements HistoryListAdapter.OnRemoveChangeListener
	{
		@Override
		public void onChange()
		{
			ArrayList<Content> removeList = adapter.getRemoveList();
			// A null remove list counts as zero, so the label reads 删除(0).
			int count = removeList == null ? 0 : removeList.size();
			okBtn.setText("删除(" + count + ")");
		}
	}

	class OnCheckAllClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			adapter.checkAllItem();
			adapter.notifyDataSetChanged();
		}
	}

	class OnEditClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setEditMode(true);
		}
	}

	class OnOKClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The marked items are read from the adapter and removed from the stored history
			// before setEditMode(false) calls adapter.reset and before removeItem updates the list
			// shown.
			HistoryHandler.removeHistory(adapter.getRemoveList());
			setEditMode(false);
			adapter.removeItem();
		}
	}

	class OnCancelClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setEditMode(false);
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				// Uses the row id, not the position, as the index into list; an index that does
				// not fit is caught below and only printed.
				Content content = list.get((int) id);
				if (content != null)
				{
					Utils.onClickStatistics(content.getTitle(), "",  "观看历史",HistoryPopActivity.this);
					// The channel label is the fixed history prefix, three slashes and the title,
					// and it travels to DetailPopActivity with the item's id and detail type.
					videoWebChannel = "观看历史///"+content.getTitle();
					Intent intent = new Intent(HistoryPopActivity.this, DetailPopActivity.class);
					intent.putExtra("detailId", content.getId());
					intent.putExtra("detailType", content.getDetailType());
					intent.putExtra("videoWebChannel", videoWebChannel);
					startActivity(intent);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
