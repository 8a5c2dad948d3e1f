/*
 * Renders one day's schedule for a live channel, each row showing a start time, a title, and
 * review, live and reminder buttons. The three listeners are attached once when a row is inflated,
 * and each button's tag is reset to the row's Program on every bind. One listener therefore serves
 * all rows and reads the program from the clicked view. The review button depends only on status;
 * the live highlight, the live button and the reminder button are updated only when setProgramList
 * flagged the list as today. Errors while binding are printed, and the view is returned as far as
 * it was bound.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

/**
 * 直播频道页-播放列表的适配器
 * 
 */
public class LiveChannelPlaylistAdapter extends BaseAdapter {
    // 播放列表内容
    private ArrayList<Program> programList = null;
    // 是否为今天
    boolean isToday = false;
    private LayoutInflater inflater;
    // 直播提醒监听器
    private View.OnClickListener appointListener;
    // 回看按钮监听器
    private View.OnClickListener reviewListener;
    // 直播按钮监听器
    private View.OnClickListener liveListener;

    /**
     * LiveChannelPlaylistAdapter的构造方法
     * 
     * @param inflater
     *            将xml文件中定义的视图内容实例化成View对象
     * @param appointListener
     *            预约按钮监听器
     * @param liveListener
     *            直播按钮监听器
     * @param reviewListener
     *            回看按钮监听器
     */
    public LiveChannelPlaylistAdapter(LayoutInflater inflater,
                                      View.OnClickListener appointListener,
                                      View.OnClickListener liveListener,
                                      View.OnClickListener reviewListener) {
        this.inflater = inflater;
        this.appointListener = appointListener;
        this.liveListener = liveListener;
        this.reviewListener = reviewListener;
    }

    /**
     * 设置播放列表
     * 
     * @param list
     *            播放列表数据
     * @param isToday
     *            当前是否为今天
     */
    public void setProgramList(ArrayList<Program> list, boolean isToday) {
        this.isToday = isToday;
        // The list is replaced, not merged, and the list view is not notified here.
        this.programList = list;
    }

    /**
     * 获取播放列表
     * 
     * @return 已设置的播放列表
     */
    public ArrayList<Program> getProgramList() {
        return programList;
    }

    /**
     * 清除播放列表
     */
    public void clearList() {
        // getCount then returns 0; the adapter does not notify the list view itself.
        this.programList = null;
    }

    @Override
    public int getCount() {
        return programList == null ? 0 : programList.size();
    }

    @Override
    public Object getItem(int position) {
        return programList == null ? null : programList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return programList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        try {
            Program program = programList.get(position);
            System.out.println("LiveChannelPlaylistAdapter getView "
                    + program.toString());
            // This Holder is used only on the inflate path; a recycled row replaces it with the
            // one stored in its tag.
            Holder holder = new Holder();
            if (convert == null) {
                convert = inflater.inflate(
                        R.layout.live_channel_detail_playlist_item, null);
                holder.startTimeView = (TextView) convert
                        .findViewById(R.id.live_channel_playlist_startTime_textview);
                holder.programNameView = (TextView) convert
                        .findViewById(R.id.live_channel_playlist_title_textView);
                holder.appointBtn = (ImageButton) convert
                        .findViewById(R.id.live_channel_playlist_appoint_button);
                holder.liveBtn = (TextView) convert
                        .findViewById(R.id.live_channel_playlist_live_button);
                holder.reviewBtn = (ImageButton) convert
                        .findViewById(R.id.live_channel_playlist_review_button);
                // Listeners are attached once per inflated row; which program a click refers to
                // comes from the tags set below on every bind.
                holder.appointBtn.setOnClickListener(appointListener);
                holder.liveBtn.setOnClickListener(liveListener);
                holder.reviewBtn.setOnClickListener(reviewListener);
                convert.setTag(holder);
            } else {
                holder = (Holder) convert.getTag();
            }
            // Tagging all three buttons on each bind makes a recycled row's buttons point at the
            // new program.
            holder.appointBtn.setTag(program);
            holder.liveBtn.setTag(program);
            holder.reviewBtn.setTag(program);

            // 状态大于0时显示回看按钮
            holder.reviewBtn.setVisibility(program.getStatus() > 0 ? View.VISIBLE
                    : View.GONE);
            holder.startTimeView.setText(program.getStringStartTime());
            holder.programNameView.setText(program.getTitle());
            // 判断是否为今天
            if (isToday) {
                // 判断是否正在播放
                if (TimeHandler.isLive(program.getStartTime(),
                        program.getEndTime())) {
                    // 设置展示的背景和文字颜色
                    convert.setBackgroundDrawable(parent
                            .getResources()
                            .getDrawable(R.drawable.live_channel_playlist_item_live_back));
                    // A program airing now gets the highlighted background, white text and the
                    // live button. Any other row of today gets the plain background, black text
                    // and no live button, so a recycled row of today is fully reset.
                    holder.startTimeView.setTextColor(parent.getResources()
                            .getColor(R.color.white));
                    holder.programNameView.setTextColor(parent.getResources()
                            .getColor(R.color.white));
                    holder.liveBtn.setVisibility(View.VISIBLE);
                } else {
                    convert.setBackgroundDrawable(parent.getResources()
                            .getDrawable(
                                    R.drawable.live_channel_playlist_item_back));
                    holder.startTimeView.setTextColor(parent.getResources()
                            .getColor(R.color.black));
                    holder.programNameView.setTextColor(parent.getResources()
                            .getColor(R.color.black));
                    holder.liveBtn.setVisibility(View.GONE);
                }
                // The reminder button shows only for programs yet to start, and its icon tells
                // whether AppointHandler already has the program booked.
                if (TimeHandler.isNotStart(program.getStartTime())) {
                    holder.appointBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.appointBtn.setVisibility(View.GONE);
                }
                if (AppointHandler.isAppointed(program)) {
                    holder.appointBtn
                            .setImageResource(R.drawable.icon_preview_saved);
                } else {
                    holder.appointBtn
                            .setImageResource(R.drawable.icon_preview);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the row is returned as bound so far, or null if
            // inflation itself failed.
            e.printStackTrace();
        }
        return convert;
    }

    /**
     * Item的控件对象容器
     * 
     */
    class Holder {
        /**
         * Caches a row's child views as its tag.
         */
        TextView startTimeView;
        TextView programNameView;
        ImageButton appointBtn;
        TextView liveBtn;
        ImageButton reviewBtn;
    }
}
