/*
 * Feeds the live preview list: each row shows a program's image, title, channel, date and start
 * time, plus a reminder button. The image, title, time and channel views share the open listener,
 * and the reminder button uses the appointment listener. All of them carry the row's Program as
 * tag, so one listener serves every row. setPreviewList keeps the first list by reference and
 * appends later pages into it, and clearData empties and drops it. Listeners are read on each
 * bind, so ones set later reach rows only when they are rebound.
 */
package com.torvevo.pandapartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.util.Utils;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

/**
 * 直播预告列表的适配器。
 * 
 */
public class LivePreviewAdapter extends BaseAdapter implements ImageLoaderInterface {
    private ArrayList<Program> list;
    private LayoutInflater inflater;
    private View.OnClickListener openListener;
    private View.OnClickListener appointListener;
    private Context context;

    /**
     * LivePreviewAdapter的构造方法
     * 
     * @param inflater
     *            用于实例化列表项布局
     * @param context
     *            用于获取资源
     */
    public LivePreviewAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    /**
     * 设置预约按钮的监听者
     * 
     * @param appointListener
     *            预约按钮的监听者
     */
    public void setAppointListener(View.OnClickListener appointListener) {
        this.appointListener = appointListener;
    }

    /**
     * 设置直播预约列表打开按钮监听器
     * 
     * @param openListener
     *            直播预约列表打开按钮监听器
     */
    public void setOpenListener(View.OnClickListener openListener) {
        this.openListener = openListener;
    }

    /**
     * 设置预约列表
     * 
     * @param previewList
     *            预约列表
     */
    public void setPreviewList(ArrayList<Program> previewList) {
        // Later calls add into the first list passed, so the caller's object grows too.
        if (list == null) {
            list = previewList;
        } else {
            list.addAll(previewList);
        }
    }

    /**
     * 获取已设置的预约列表
     * 
     * @return 预约列表
     */
    public ArrayList<Program> getPreviewList() {
        return list;
    }

    /**
     * 清除直播预约数据
     */
    public void clearData() {
        // Clearing first also empties the caller's list that was kept by reference.
        if (list != null) {
            list.clear();
            list = null;
        }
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
        Program preview = list.get(position);

        Holder holder;
        if (convert == null) {
            convert = inflater.inflate(R.layout.live_preview_list_item, null);
            holder = new Holder();
            holder.titleView = (TextView) convert.findViewById(R.id.live_preview_list_item_titleview);
            holder.imgView = (ImageView) convert.findViewById(R.id.live_preview_list_item_imageview);
            holder.channelNameView = (TextView) convert
                    .findViewById(R.id.live_preview_list_item_channelnameview);
            holder.playDateView = (TextView) convert.findViewById(R.id.live_preview_list_item_date);
            holder.playTimeView = (TextView) convert.findViewById(R.id.live_preview_list_item_time);
            holder.appointBtn = (ImageButton) convert
                    .findViewById(R.id.live_preview_list_item_appoint_button);
            convert.setTag(holder);
        } else {
            holder = (Holder) convert.getTag();
        }
        // The holder also keeps the bound Program, beside the tags set on each view.
        holder.value = preview;
        holder.imgView.setTag(preview);
        holder.titleView.setTag(preview);
        holder.playTimeView.setTag(preview);
        holder.channelNameView.setTag(preview);
        holder.appointBtn.setTag(preview);
        // Listeners and tags are set on every bind, so a recycled row acts on its new program.
        holder.imgView.setOnClickListener(openListener);
        holder.titleView.setOnClickListener(openListener);
        holder.playTimeView.setOnClickListener(openListener);
        holder.channelNameView.setOnClickListener(openListener);
        holder.appointBtn.setOnClickListener(appointListener);
        // An overdue program hides the reminder button; otherwise the button is shown, which
        // resets any recycled row.
        holder.appointBtn.setVisibility(AppointHandler.isOverdue(preview) ? View.GONE : View.VISIBLE);
        holder.titleView.setText(preview.getTitle());
        holder.channelNameView.setText(preview.getChannelName());
        holder.playDateView.setText(preview.getStringScheduleDate());
        // The start time divided by 1000 is cast to int for TimeHandler.getHHMMSS.
        holder.playTimeView.setText(TimeHandler.getHHMMSS((int) (preview.getStartTime() / 1000)));
        // The icon is picked from AppointHandler on each bind, so a recycled row never keeps the
        // previous program's booked state.
        if (AppointHandler.isAppointed(preview)) {
            holder.appointBtn.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_preview_saved));
        } else {
            holder.appointBtn.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.icon_preview));
        }
        imageLoader.displayImage(preview.getImageUrl(), holder.imgView, options);
        // Utils.setViewRate is given 16 and 9 for the image view on every bind.
        Utils.setViewRate(holder.imgView, 16, 9);
        return convert;
    }

    /**
     * Item的控件对象容器
     * 
     */
    class Holder {
        TextView titleView;
        ImageView imgView;
        TextView channelNameView;
        TextView playDateView;
        TextView playTimeView;
        ImageButton appointBtn;

        Program value;
    }

}
