/*
 * Feeds a list view of finished downloads, showing each DownloadInfo's name, total size, thumbnail
 * and an operate button. setInfos appends items, and getView builds or recycles rows through a
 * ViewHolder kept in the row tag. removeItem and removeAll shrink the list and refresh the view.
 * Each button carries its DownloadInfo as tag and uses the one listener given to
 * setOnOperatClickListener.
 */
package com.torvevo.pandapartner.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoadCompleteAdapter extends BaseAdapter implements ImageLoaderInterface{

	protected Context context;
	private List<DownloadInfo> infos;
	protected LayoutInflater inflater;

	/**
	 * Appends to the existing items instead of replacing them and ignores null; no refresh is
	 * triggered here.
	 */
	public void setInfos(List<DownloadInfo> infosList) {
		if(infosList!=null){
			if(infos==null)
				infos = new ArrayList<DownloadInfo>();
			infos.addAll(infosList);
		}
	}

	public LoadCompleteAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadInfo dInfo = (DownloadInfo) getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.downloadcomplete_item, null);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.loadcomplete_item_txt_title);
			holder.txtInfo = (TextView) convertView
					.findViewById(R.id.loadcomplete_item_txt_info);

			holder.btnOperating = (Button) convertView
					.findViewById(R.id.loadcomplete_item_btn_operating);

			holder.imgView= (ImageView) convertView
					.findViewById(R.id.loadcomplete_item_imageview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtTitle.setText(dInfo.getName());
		// The finished file's size is taken from endPos, the total byte count.
		holder.txtInfo.setText("文件大小：" + Utils.byteToKbOrMb(dInfo.getEndPos()));
		// The tag tells the shared listener which download the button stands for.
		holder.btnOperating.setTag(dInfo);
		holder.btnOperating.setOnClickListener(onOperatClickListener);
		/**
		 * 赋值ImageLoader加载本地或网络图片
		 * */
		imageLoader.displayImage(dInfo.getpImgUrl(), holder.imgView);
		
		return convertView;
	}

	/**
	 * 删除方法
	 * 
	 * @param info
	 */
	public void removeItem(DownloadInfo info) {
		// Removes only the first element that DownloadInfo's equals() matches, unlike LoadAdapter,
		// which drops every item with the same task id.
		if (infos != null)
			infos.remove(info);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list but keeps the object, so a later setInfos appends to it.
	 */
	public void removeAll(){
		if (infos != null)
			infos.clear();
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView txtTitle;
		TextView txtInfo;
		Button btnOperating;
		ImageView imgView;
	}

	private View.OnClickListener onOperatClickListener;

	public void setOnOperatClickListener(
			View.OnClickListener onOperatClickListener) {
		this.onOperatClickListener = onOperatClickListener;
	}
}
