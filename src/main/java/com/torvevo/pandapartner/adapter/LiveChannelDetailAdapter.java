/*
 * Pager adapter for a live channel's detail screen, with one tab per date. setDetailId stores the
 * id through the base class and loads the tab dates from TimeHandler.getWeekDate. getItem then
 * builds a LiveChannelPlaylistFragment for the date at that position, passing the channel id,
 * channel name and date in its arguments and the three button listeners to its constructor.
 * setChannelName has to run before the pages are created for the name to reach them.
 */
package com.torvevo.pandapartner.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torvevo.pandapartner.views.detail.fragments.LiveChannelPlaylistFragment;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

/**
 * 直播频道详情适配器。
 * 
 */
public class LiveChannelDetailAdapter extends BaseDetailAdapter {
    // 预约按钮的监听器
    private View.OnClickListener appointListener;
    // 回看按钮监听器
    private View.OnClickListener reviewListener;
    // 直播按钮监听器
    private View.OnClickListener liveListener;
    // 直播频道名称
    private String channelName;

    /**
     * LiveChannelDetailAdapter的构造方法
     * 
     * @param fm
     *            碎片管理器
     * @param appointListener
     *            预约按钮监听器
     * @param liveListener
     *            直播按钮监听器
     * @param reviewListener
     *            回看按钮监听器
     */
    public LiveChannelDetailAdapter(FragmentManager fm,
                                    View.OnClickListener appointListener,
                                    View.OnClickListener liveListener,
                                    View.OnClickListener reviewListener) {
        super(fm);
        this.appointListener = appointListener;
        this.liveListener = liveListener;
        this.reviewListener = reviewListener;
    }

    /**
     * 获取指定的页面标题。
     * 
     * @param position
     *            要获取标题的页面位置
     * @return 指定页面的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The tab label is the stored date string reformatted by TimeHandler; when no dates are
        // loaded it is null.
        return tabTitleList == null ? null : TimeHandler
                .getFormatDateString(tabTitleList.get(position));
    }

    /**
     * 设置当前的频道名称
     * 
     * @param channelName
     *            直播频道的名称
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * 设置当前的ID
     * 
     * @param detailId
     *            频道的ID
     */
    @Override
    public void setDetailId(int detailId) {
        super.setDetailId(detailId);
        // Each new id reloads the tab dates, so the tabs follow the week as of this call.
        setTabTitleList(TimeHandler.getWeekDate());
    }

    /**
     * 获取指定的Fragment。
     * 
     * @param position
     *            要获取Fragment的位置
     * @return 指定页面的Fragment
     */
    @Override
    public Fragment getItem(int position) {
        LiveChannelPlaylistFragment fragment = null;
        // Without dates no page can be built, and null is returned.
        if (tabTitleList == null) {
            fragment = null;
        } else {
            System.out.println(tabTitleList.get(position));
            Bundle bundle = new Bundle();
            bundle.putInt("channelId", detailId);
            bundle.putString("channelName", channelName);
            // The fragment gets the unformatted date string, while getPageTitle shows the
            // formatted one.
            bundle.putString("scheduleDate", tabTitleList.get(position));
            fragment = new LiveChannelPlaylistFragment(appointListener,
                    liveListener, reviewListener);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
