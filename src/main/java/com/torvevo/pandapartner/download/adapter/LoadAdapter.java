/*
 * Feeds a list view of downloads that are not yet finished, with one row per DownloadInfo showing
 * a title, progress bar, status text, thumbnail and an operate button. setInfos appends items.
 * getView builds or recycles a row and caches its widgets in a ViewHolder kept as the row's tag.
 * updateView lets a caller repaint a row it already holds with a new state. Every operate button
 * shares the one listener from setOnOperatClickListener and carries its DownloadInfo as tag, so
 * rows bound before the listener is set have none until they are bound again.
 */
package com.torvevo.pandapartner.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.download.DownloadInfo;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表Adapter
 */
public class LoadAdapter extends BaseAdapter implements ImageLoaderInterface{

	/**
	 * Used only to fetch the drawables and colours for the button background and status text.
	 */
	private Context context;
	/**
	 * Null until the first non-null setInfos call; getCount and getItem treat null as an empty
	 * list.
	 */
	private List<DownloadInfo> infos;
	private LayoutInflater inflater;

	public LoadAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	

	/**
	 * Appends rather than replaces, so passing the same list twice doubles its rows. A null
	 * argument is ignored, and the list is created on first use. No notifyDataSetChanged is made
	 * here, so the caller must trigger the refresh.
	 */
	public void setInfos(List<DownloadInfo> infos) {
		if(infos!=null){
			if(this.infos==null)
				this.infos = new ArrayList<DownloadInfo>();
			this.infos.addAll(infos);
		}
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			final DownloadInfo dInfo = (DownloadInfo) getItem(position);
			ViewHolder holder = null;

			// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
			// saved in their tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.download_item, null);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.load_item_txt_title);
				holder.barSchedule = (ProgressBar) convertView
						.findViewById(R.id.load_item_progressbar);
				holder.txtSize = (TextView) convertView
						.findViewById(R.id.load_item_txt_size);
				holder.txtPercentage = (TextView) convertView
						.findViewById(R.id.load_item_txt_percentage);
				holder.btnOperating = (Button) convertView
						.findViewById(R.id.load_item_btn_operating);

				holder.imgView = (ImageView) convertView
						.findViewById(R.id.load_item_imageview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 显示标题
			holder.txtTitle.setText(dInfo.getName());

			// 显示进度
			holder.barSchedule.setMax((int) dInfo.getEndPos());
			// Progress is bytes done against total bytes, both cast to int; for example, startPos
			// 512 and endPos 2048 fill a quarter of the bar.
			holder.barSchedule.setProgress((int) dInfo.getStartPos());
			// The tag lets the shared click listener tell which download its button belongs to.
			holder.btnOperating.setTag(dInfo);
			switch (dInfo.getState()) {
			case DownloadInfo.STATE_ERROR:
				holder.txtPercentage.setText("发生错误");
				break;
			case DownloadInfo.STATE_WAITING:
				holder.txtPercentage.setText("等待下载...");
				break;
			case DownloadInfo.STATE_DOWNLOADING:
				holder.txtPercentage.setText("已下载" + dInfo.getProgress() + "%");
				break;
			case DownloadInfo.STATE_PAUSE:
				holder.txtPercentage.setText("已暂停");
				break;
			case DownloadInfo.STATE_FINISH:
				holder.txtPercentage.setText("已完成下载");
				break;
			}
			holder.btnOperating.setOnClickListener(onOperatClickListener);

			// Pause artwork is shown while downloading, so the button reads as a pause action;
			// every other state shows the default selector.
			if (dInfo.getState() == DownloadInfo.STATE_DOWNLOADING) {
				holder.btnOperating.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.btn_opration_pause_selector));
			} else {
				holder.btnOperating.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.btn_opration_selector));
			}

			/**
			 * 赋值ImageLoader加载本地或网络图片
			 */
			imageLoader.displayImage(dInfo.getpImgUrl(), holder.imgView);

		} catch (Exception e) {
			// Any failure while binding is only printed, and whatever convertView holds at that
			// point is returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Repaints a row the caller already holds. It uses the state argument for the status text and
	 * colour, but info's own state for the button artwork. Unlike getView, it also fills the size
	 * text as bytes done over total.
	 */
	public void updateView(ViewHolder holder, DownloadInfo info, int state ,int postion) {
		int progress = (int) info.getStartPos();
		int total = (int) info.getEndPos();

		holder.barSchedule.setMax(total);
		holder.txtTitle.setText(info.getName());

		holder.barSchedule.setMax((int) info.getEndPos());
		holder.barSchedule.setProgress((int) info.getStartPos());
		holder.btnOperating.setTag(info);
		holder.btnOperating.setOnClickListener(onOperatClickListener);

		holder.txtSize.setText(Utils.byteToKbOrMb(info.getStartPos()) + "/"
				+ Utils.byteToKbOrMb(info.getEndPos()));

		switch (state) {
		case DownloadInfo.STATE_ERROR:
			holder.txtPercentage.setText("发生错误");
			holder.barSchedule.setProgress(progress);
			break;
		case DownloadInfo.STATE_WAITING:
			holder.txtPercentage.setText("等待下载...");
			break;
		case DownloadInfo.STATE_DOWNLOADING:
			holder.barSchedule.setProgress(progress);
			holder.txtPercentage.setText("已下载" + info.getProgress() + "%");
			break;
		case DownloadInfo.STATE_PAUSE:
			holder.txtPercentage.setText("已暂停");
			break;
		case DownloadInfo.STATE_FINISH:
			holder.txtPercentage.setText("已经完成下载");
			//下载完成后将该项从下载List中移除
			if(postion<infos.size()){
				infos.remove(postion);
			}
			notifyDataSetChanged();
			break;
		}
		
		// Error text is pink and every other state is green. getView sets no colour, so a recycled
		// row keeps whatever colour updateView gave it last.
		if(state == DownloadInfo.STATE_ERROR){
			holder.txtPercentage.setTextColor(context
					.getResources().getColor(R.color.pink_text));
		}else{
			holder.txtPercentage.setTextColor(context
					.getResources().getColor(R.color.green));
		}
		
		

		if (info.getState() == DownloadInfo.STATE_DOWNLOADING) {
			holder.btnOperating.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.btn_opration_pause_selector));
		} else {
			holder.btnOperating.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.btn_opration_selector));
		}

		notifyDataSetChanged();
	}
	

	/**
	 * 移除taskId相同的Item
	 * 
	 * @param info
	 */
	public void removeItem(DownloadInfo info) {
		if (infos != null) {
			// Stepping i back after a removal makes the loop check the element that shifted into
			// slot i. With task ids 5, 5, 7 and a target of 5, both 5s go and 7 stays.
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).getTaskId() == info.getTaskId())
					infos.remove(i--);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views; getView stores it as the row's tag and updateView receives it
	 * back from the caller.
	 */
	public class ViewHolder {
		TextView txtTitle;
		TextView txtSize;
		ProgressBar barSchedule;
		TextView txtPercentage;
		Button btnOperating;
		ImageView imgView;
	}

	private View.OnClickListener onOperatClickListener;

	public void setOnOperatClickListener(
			View.OnClickListener onOperatClickListener) {
		this.onOperatClickListener = onOperatClickListener;
	}
}
