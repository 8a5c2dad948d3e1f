/*
 * Lists live channels with an image, name, description and an add or remove favorite button. Pages
 * of channels are appended through setChanneList and dropped with clearData, neither of which
 * redraws. Every subview of a row is tagged with its Channel, so the single favoriteListener can
 * find which channel was tapped. The button icon reflects FavoriteHandler.isLiveFavorite at the
 * time of binding.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.AnimateFirstDisplayListener;
import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Channel;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.views.handlers.FavoriteHandler;

import java.util.ArrayList;

public class ChanneListAdapter extends MyBaseAdapter implements ImageLoaderInterface {

	private View.OnClickListener favoriteListener;
	private ArrayList<Channel> channelList;
	
	/**
	 * The first list is kept rather than copied, so later pages are added into the caller's list.
	 */
	public void setChanneList(ArrayList<Channel> channeList) {
		if(channelList == null){
			this.channelList = channeList;
		}else{
			this.channelList.addAll(channeList);
		}
		
	}
	
	public ArrayList<Channel> getChannelList(){
		return this.channelList;
	}
	
	/**
	 * clear empties the stored list object itself, which is the caller's first list, before the
	 * reference is dropped.
	 */
	public void clearData(){
		if(channelList != null){
			channelList.clear();
			channelList = null;
		}
	}
	
	public ChanneListAdapter(Context context, View.OnClickListener favoriteListener) {
		super(context);
		this.favoriteListener = favoriteListener;
	}
	
	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList == null ? null :channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Channel channel = (Channel)getItem(position);
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_live_channel_list_item, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.live_list_item_imageview);
			viewHolder.title = (TextView)convertView.findViewById(R.id.live_list_item_title_textview);
			viewHolder.intro = (TextView)convertView.findViewById(R.id.live_list_item_intro_textview);
			viewHolder.add = (ImageView)convertView.findViewById(R.id.live_list_item_addview);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Tags are reset on each bind, because recycled rows would otherwise still point at their
		// previous channel.
		viewHolder.image.setTag(channel);
		viewHolder.title.setTag(channel);
		viewHolder.intro.setTag(channel);
		viewHolder.add.setTag(channel);
		// Set on every bind so that newly inflated rows also get their holder.
		convertView.setTag(viewHolder);
		viewHolder.title.setText(channel.getChannelName());
		viewHolder.intro.setText(channel.getDescription());
		imageLoader.displayImage(channel.getImgUrl(), viewHolder.image, options,new AnimateFirstDisplayListener());
		
		viewHolder.add.setOnClickListener(favoriteListener);
		
		// The icon is chosen on every bind because a recycled row keeps its last icon; after a
		// favorite changes, the list must be redrawn to show it.
		if(FavoriteHandler.isLiveFavorite(channel)){
			viewHolder.add.setImageDrawable(parent.getResources().getDrawable(R.drawable.live_list_item_remove));
		}else{
			viewHolder.add.setImageDrawable(parent.getResources().getDrawable(R.drawable.live_list_item_add));
		}
		return convertView;
	}
	
	class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView intro;
		public ImageView add;
	}

}
