/*
 * Lists appointed programs and offers an edit mode in which checkboxes mark programs for removal.
 * setProgramList must run before rows are drawn, because getView records every inflated row in
 * viewList. setEdit shows the checkboxes and rebuilds removeList from programs already selected.
 * Each checkbox change then updates removeList and the program's selected flag. removeItem deletes
 * the collected programs, discards removeList, notifies the OnRemoveChangeListener and redraws;
 * reset only hides the checkboxes.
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
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

public class AppointListAdapter extends BaseAdapter implements ImageLoaderInterface{
	private LayoutInflater inflater;
	private ArrayList<Program> list;
	private ArrayList<Program> removeList;
	private OnRemoveChangeListener listener;
	private ArrayList<View> viewList;
	private boolean isEdit;
	
	public void setProgramList(ArrayList<Program> arrayList){
		// viewList tracks every inflated row so edit mode can toggle all checkboxes; it is kept
		// across lists, since the list view goes on reusing the rows already inflated.
		if(viewList == null)
			viewList = new ArrayList<View>();
		this.list = arrayList;
	}
	
	public ArrayList<Program> getProgramList(){
		return this.list;
	}
	
	public AppointListAdapter(LayoutInflater inflater){
		this.inflater = inflater;
	}
	
	/**
	 * Does nothing, not even entering edit mode, if setProgramList has never run.
	 */
	public void setEdit(){
		if(viewList == null)
			return;
		
		isEdit = true;
		// Programs still checked from an earlier edit stay checked, so they start the new list.
		removeList = new ArrayList<Program>();
		for(int i=0;list != null && i<list.size();i++){
			if(list.get(i).isSelected())
				removeList.add(list.get(i));
		}
		// viewList holds only the rows inflated so far; rows inflated later follow isEdit in
		// getView.
		for(int i=0;i<viewList.size();i++){
			Holder holder = (Holder)viewList.get(i).getTag();
			
			holder.checkBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the checkboxes but keeps removeList and every program's selected flag.
	 */
	public void reset(){
		if(viewList == null)
			return;
		isEdit = false;
		for(int i=0;i<viewList.size();i++){
			Holder holder = (Holder)viewList.get(i).getTag();
			
			holder.checkBox.setVisibility(View.GONE);
		}
	}
	
	public ArrayList<Program> getRemoveList(){
		return removeList;
	}
	
	/**
	 * list.remove matches by equals and removes the first equal program for each entry; the
	 * listener fires before the redraw.
	 */
	public void removeItem(){
		if(removeList != null){
			for(int i=0;i<removeList.size(); i++){
				list.remove(removeList.get(i));
			}
			removeList = null;
			
			if(listener != null){
				listener.onChange();
			}
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getCount() {	
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		Program program = list.get(position);

		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_appoint_item, null);
			
			holder = new Holder();
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.appoint_item_checkbox);
			holder.imgView = (ImageView)convertView.findViewById(R.id.appoint_item_imageview);
			holder.timeView = (TextView)convertView.findViewById(R.id.appoint_item_timeview);
			holder.titleView = (TextView)convertView.findViewById(R.id.appoint_item_titleview);
			holder.channelView = (TextView)convertView.findViewById(R.id.appoint_item_channelview);
			
			convertView.setTag(holder);
			if(isEdit)
				holder.checkBox.setVisibility(View.VISIBLE);
			
			viewList.add(convertView);

		}else{
			holder = (Holder)convertView.getTag();
		}
		
		imageLoader.displayImage(program.getImageUrl(), holder.imgView, options);
		
		holder.timeView.setText(
				new StringBuilder(String.valueOf(program.getStringScheduleDate()))
				.append(" ")
				.append(TimeHandler.getHHMM(program.getStartTime() / 1000))
				.toString()
		);
		
		holder.titleView.setText(program.getTitle());
		holder.channelView.setText(program.getChannelName());
		// The new listener is attached before setChecked, so a recycled row's old listener cannot
		// fire for the program the row showed before. The new listener sees a value that already
		// matches isSelected and does nothing.
		holder.checkBox.setOnCheckedChangeListener(new OnSelected(program));
		holder.checkBox.setChecked(program.isSelected());

		return convertView;
	}

	/**
	 * One listener is created per bind and holds the program its row shows at that moment.
	 */
	class OnSelected implements CompoundButton.OnCheckedChangeListener{
		private final Program program;
		
		public OnSelected(Program program){
			this.program = program;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			// Only a real change touches removeList, which exists from setEdit until removeItem,
			// and calls the listener; for example, ticking an unselected program adds it and sets
			// selected to true.
			if(program.isSelected() !=  isCheck){
				if(isCheck){
					removeList.add(program);
				}else{
					removeList.remove(program);
				}
				program.setSelected(isCheck);
				if(listener != null){
					listener.onChange();
				}
			}
		}
	};
	
	public void setOnRemoveChangeListener(OnRemoveChangeListener listener){
		this.listener = listener;
	}
	
	/**
	 * Called when the set of programs marked for removal changes, and after they are removed.
	 */
	public interface OnRemoveChangeListener{
		public void onChange();
	}
	
	class Holder{
		CheckBox checkBox;
		ImageView imgView;
		TextView timeView;
		TextView titleView;
		TextView channelView;
	}
}
