/*
 * Shows the stored appointments in a list and lets the user select some and delete them. After the
 * layout is bound, init creates the adapter and wires the buttons, then getList loads the programs
 * from AppointHandler into that adapter, so getList must run after init. The edit button enters a
 * selection mode in which an OK/Cancel row replaces it. OK removes every selected program from
 * AppointHandler and from the adapter, while Cancel only leaves the mode. The adapter reports each
 * selection change back so the OK button can show how many items are picked.
 */
package com.torvevo.pandapartner.views.appoint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.AppointListAdapter;
import com.torvevo.pandapartner.base.activity.BasePopActivity;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.views.handlers.AppointHandler;

import java.util.ArrayList;

public class AppointPopActivity extends BasePopActivity{

	private ListView listView;
	private ImageButton editBtn;
	private Button okBtn;
	private Button cancelBtn;
	private LinearLayout btnLayout;
	private TextView textView;
	
	private ArrayList<Program> list;
	private AppointListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_pop);
		findView();
		init();
		// Needs the adapter that init has just created.
		getList();
	}
	
	@Override
	protected void findView()
	{
		super.findView();
		listView = (ListView) findViewById(R.id.appoint_listview);
		editBtn = (ImageButton) findViewById(R.id.activity_edit_view);
		btnLayout = (LinearLayout) findViewById(R.id.appoint_btn_layout);
		okBtn = (Button) findViewById(R.id.appoint_ok_button);
		cancelBtn = (Button) findViewById(R.id.appoint_cancel_button);
		textView = (TextView) findViewById(R.id.appoint_textview);
	}
	
	@Override
	protected void init()
	{
		super.init();
		setTitleText(getResources().getString(R.string.title_activity_appoint_pop));
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new OnEditClick());
		okBtn.setOnClickListener(new OnOKClick());
		cancelBtn.setOnClickListener(new OnCancelClick());
		adapter = new AppointListAdapter(getLayoutInflater());
		adapter.setOnRemoveChangeListener(new OnRemoveChange());
		listView.setAdapter(adapter);
	}

	private void getList()
	{
		list = AppointHandler.getMyAppointment();
		adapter.setProgramList(list);
		adapter.notifyDataSetChanged();
		// The text view is the empty-state message, shown when AppointHandler returns null or no
		// programs and hidden otherwise.
		if (list == null || list.size() == 0)
		{
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The edit button and the OK/Cancel row are never visible together, and the adapter switches
	 * between its selection mode and its normal mode to match.
	 */
	private void setEditMode(boolean isEdit)
	{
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
	
	class OnEditClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setEditMode(true);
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
	
	class OnOKClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Each selected program is first removed from AppointHandler; then edit mode is left
			// and the adapter drops the items from its own list.
			ArrayList<Program> list = adapter.getRemoveList();
			for (int i = 0; i < list.size(); i++)
			{
				AppointHandler.removeAppointment(list.get(i));
			}
			setEditMode(false);
			adapter.removeItem();
			
			// The local list is reused for what remains in the adapter, so the empty message
			// reappears once the last appointment is deleted.
			list = adapter.getProgramList();
			if (list == null || list.size() == 0)
			{
				textView.setVisibility(View.VISIBLE);
			}
			else
			{
				textView.setVisibility(View.GONE);
			}
		}
	}
	
	class OnRemoveChange implements AppointListAdapter.OnRemoveChangeListener
	{

		@Override
		public void onChange()
		{
			ArrayList<Program> list = adapter.getRemoveList();
			// A null removal list counts as zero; with two items selected the OK button reads
			// 删除(2).
			int count = list == null ? 0 : list.size();
			okBtn.setText("删除(" + count + ")");
		}
		
	}
}
