/*
 * Lists programs for live playback, inflating a new row on every getView call and ignoring the
 * recycled view. Each row shows its start time as hours and minutes, its title, and at most one
 * action. That action is the live marker for a program airing now, else a reminder button for one
 * TimeHandler treats as preview, else a review button for status 1. The reminder and review
 * buttons carry their Program as tag and use the listeners passed in with the list.
 */
package com.torvevo.pandapartner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

/**
 * 播放列表的适配器。
 * 
 */
public class LivePlaylistAdapter extends BaseAdapter {
    // 复杂视图控件的实例化布局对象
    LayoutInflater inflater;
    // 视图列表
    ArrayList<View> viewList;
    // 播放信息的列表
    ArrayList<Program> programList;
    View.OnClickListener onPreviewClickListener;
    View.OnClickListener onReviewClickListener;

    /**
     * 设置播放列表内容
     * 
     * @param programList
     *            播放列表内容
     * @param onPreviewClickListener
     *            预约播放按钮监听器
     * @param onReviewClickListener
     *            回看播放按钮监听器
     */
    public void setProgramList(ArrayList<Program> programList,
                               View.OnClickListener onPreviewClickListener,
                               View.OnClickListener onReviewClickListener) {
        // A null list is ignored, so the earlier list and listeners stay in place.
        if (programList != null) {
            this.programList = programList;
            this.onPreviewClickListener = onPreviewClickListener;
            this.onReviewClickListener = onReviewClickListener;
        }
    }

    public LivePlaylistAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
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
    public View getView(int position, View convert, ViewGroup group) {
        // A fresh row starts from the layout's default visibilities each time, so nothing needs
        // resetting.
        View v = inflater.inflate(R.layout.live_channel_detail_playlist_item,
                null);
        TextView startTimeView = (TextView) v
                .findViewById(R.id.live_channel_playlist_startTime_textview);
        TextView programNameView = (TextView) v
                .findViewById(R.id.live_channel_playlist_title_textView);
        TextView reviewBtn = (TextView) v
                .findViewById(R.id.live_channel_playlist_review_button);
        TextView liveBtn = (TextView) v
                .findViewById(R.id.live_channel_playlist_live_button);
        TextView previewBtn = (TextView) v
                .findViewById(R.id.live_channel_playlist_appoint_button);

        Program program = programList.get(position);
        startTimeView.setText(TimeHandler.getHHMM(program.getStartTime()));
        programNameView.setText(program.getTitle());
        // The checks run in order, so a program airing now shows only the live marker, even when
        // its status is 1.
        if (TimeHandler.isLive(program.getStartTime(), program.getEndTime())) {
            liveBtn.setVisibility(View.VISIBLE);
        } else if (TimeHandler.isPreview(program.getStartTime())) {
            previewBtn.setVisibility(View.VISIBLE);
            // The tag tells the shared listener which program was tapped.
            previewBtn.setTag(program);
            previewBtn.setOnClickListener(onPreviewClickListener);
        } else if (program.getStatus() == 1) {
            reviewBtn.setVisibility(View.VISIBLE);
            reviewBtn.setTag(program);
            reviewBtn.setOnClickListener(onReviewClickListener);
        }
        return v;
    }

}
