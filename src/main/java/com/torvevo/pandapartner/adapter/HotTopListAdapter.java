/*
 * Feeds the hot-ranking list: each row shows a rank marker, a title, a hit count and an image
 * loaded through the shared imageLoader. setContentList keeps the first list by reference and
 * appends later lists into it, so pages pile up in that same object. clearData empties it and
 * drops the reference, so the next call starts a fresh list. getView rebinds every child on each
 * call, looking views up by id rather than through a holder.
 */
package com.torvevo.pandapartner.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;

import java.util.ArrayList;

/**
 * 热播榜的适配器
 * 
 */
public class HotTopListAdapter extends BaseAdapter implements ImageLoaderInterface {
    // 热播榜的内容列表
    private ArrayList<Content> list;
    private LayoutInflater inflater;

    /**
     * HotTopListAdapter的构造方法
     * 
     * @param inflater
     *            将layout layout.xml 中的内容转换为View 对象
     */
    public HotTopListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * 设置热播榜的内容列表
     * 
     * @param contentList
     *            热播榜的内容列表
     */
    public void setContentList(ArrayList<Content> contentList) {
        // A second call adds contentList's items into the first list passed, so that list also
        // changes in the caller's hands.
        if (list == null) {
            list = contentList;
        } else {
            list.addAll(contentList);
        }
    }

    /**
     * 获取设置的热播榜内容列表
     * 
     * @return 热播榜的内容列表
     */
    public ArrayList<Content> getContentList() {
        return list;
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        if (list != null) {
            // Clearing first also empties the caller's list object that was kept by reference.
            list.clear();
        }
        list = null;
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

    /**
     * View.setBackground exists only from API 16, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        try {
            Content model = list.get(position);
            if (convert == null) {
                convert = inflater.inflate(R.layout.list_hot_top_item, null);
            }
            // The row tag holds the bound Content, not a holder.
            convert.setTag(model);
            // The top three positions show a medal drawable and hide the number. Every other row
            // hides the medal and shows its 1-based rank, so position 5 shows 6. Each branch sets
            // both views because a recycled row may come from the other kind.
            if (position == 0) {
                ((TextView) convert.findViewById(R.id.hot_item_numview)).setVisibility(View.GONE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview))
                        .setVisibility(View.VISIBLE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview)).setBackground(parent
                        .getResources().getDrawable(R.drawable.hot_top_first));
            } else if (position == 1) {
                ((TextView) convert.findViewById(R.id.hot_item_numview)).setVisibility(View.GONE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview))
                        .setVisibility(View.VISIBLE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview)).setBackground(parent
                        .getResources().getDrawable(R.drawable.hot_top_second));
            } else if (position == 2) {
                ((TextView) convert.findViewById(R.id.hot_item_numview)).setVisibility(View.GONE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview))
                        .setVisibility(View.VISIBLE);
                ((ImageView) convert.findViewById(R.id.hot_item_topview)).setBackground(parent
                        .getResources().getDrawable(R.drawable.hot_top_third));
            } else {
                ((ImageView) convert.findViewById(R.id.hot_item_topview)).setVisibility(View.GONE);
                ((TextView) convert.findViewById(R.id.hot_item_numview))
                        .setVisibility(View.VISIBLE);
                ((TextView) convert.findViewById(R.id.hot_item_numview)).setText(Integer
                        .toString(position + 1));
            }
            ((TextView) convert.findViewById(R.id.hot_item_titleview)).setText(model.getTitle());
            ((TextView) convert.findViewById(R.id.hot_item_hitview)).setText("播放次数："
                    + model.getHits());
            imageLoader.displayImage(model.getImgUrl(),
                    (ImageView) convert.findViewById(R.id.hot_item_imageview), options);
            return convert;
        } catch (Exception e) {
            // Any failure, such as a position past the end of the list or a null list, is printed,
            // and null is returned in place of a row.
            e.printStackTrace();
            return null;
        }
    }

}
