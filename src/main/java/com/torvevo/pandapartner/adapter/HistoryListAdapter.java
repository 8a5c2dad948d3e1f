/*
 * Backs the video watch-history list, binding each Content row's image, resume position and title,
 * and in edit mode lets the user check rows for deletion. setContentList must run before rows are
 * bound, because getView appends every newly inflated row to the view list. setEdit and reset walk
 * that list to swap each row between its checkbox and its go icon. Checked items collect in a
 * removal list shared with the per-row OnSelected listeners: setEdit rebuilds it, checkAllItem
 * extends it, and removeItem deletes its entries from the content list and drops it. Checkbox
 * toggles, checkAllItem and removeItem all call the registered OnRemoveChangeListener.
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
import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.util.ImageLoaderInterface;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

/**
 * 历史记录页面-视频历史记录页的适配器。
 * 
 */
public class HistoryListAdapter extends BaseAdapter implements ImageLoaderInterface {
    // 视频历史记录对象
    private ArrayList<Content> list;
    // 当前视图列表
    private ArrayList<View> viewList;
    // 要删除项的列表
    private ArrayList<Content> removeList;
    private LayoutInflater inflater;
    // 删除列表内容改变的监听器
    private OnRemoveChangeListener listener;
    // 是否处于编辑状态
    private boolean isEdit;

    /**
     * 设置历史观看信息列表
     * 
     * @param contentList
     *            历史观看信息列表
     */
    public void setContentList(ArrayList<Content> contentList) {
        // The view list is kept across lists, since the list view goes on reusing the rows
        // already inflated. setEdit, reset and getView all depend on this list, so getView
        // throws if this has never been called.
        if (this.viewList == null) {
            this.viewList = new ArrayList<View>();
        }
        this.list = contentList;
    }

    /**
     * 获取已设置的历史信息列表
     * 
     * @return 已设置的历史信息列表
     */
    public ArrayList<Content> getContentList() {
        return list;
    }

    /**
     * HistoryListAdapter的构造方法
     * 
     * @param inflater
     *            用于实例化列表项布局
     */
    public HistoryListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * 设置允许编辑的状态
     */
    public void setEdit() {
        // Edit mode is applied here to rows already inflated and held in viewList, and by getView
        // to rows inflated later.
        if (viewList != null) {
            isEdit = true;
            // Each entry into edit mode starts the removal list with the contents still checked
            // from an earlier session, as their rows show.
            removeList = new ArrayList<Content>();
            for (int i = 0; list != null && i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    removeList.add(list.get(i));
                }
            }
            // Every row inflated so far gets its checkbox shown and its go icon hidden; the cast
            // works because getView tags each row it inflates with its Holder.
            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i);
                Holder holder = (Holder) v.getTag();
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.goBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 列表还原
     */
    public void reset() {
        // Only the edit flag and the row visibility are restored here. The removal list and each
        // item's selected flag stay as they are, so a later setEdit rebuilds the list with the
        // same items.
        if (viewList != null) {
            isEdit = false;
            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i);
                Holder holder = (Holder) v.getTag();
                holder.checkBox.setVisibility(View.GONE);
                holder.goBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取移除项的列表
     * 
     * @return 移除项的列表
     */
    public ArrayList<Content> getRemoveList() {
        return removeList;
    }

    /**
     * 将原列表移除当前要移除的列表
     */
    public void removeItem() {
        // Null here means setEdit has not built a list since the last removal, so the call does
        // nothing. ArrayList.remove drops the first element equal to each entry, and clearing the
        // list afterwards makes a second call a no-op.
        if (removeList != null) {
            for (int i = 0; i < removeList.size(); i++) {
                list.remove(removeList.get(i));
            }
            removeList = null;
            if (listener != null) {
                listener.onChange();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置所有项可选中状态,包含到移除列表中
     */
    public void checkAllItem() {
        // Relies on setEdit having built the removal list. The contains check keeps already chosen
        // items from being added twice, and only newly added items get their selected flag set.
        // The listener is called even when nothing was added.
        for (int i = 0; i < list.size(); i++) {
            Content info = list.get(i);
            if (!removeList.contains(info)) {
                removeList.add(info);
                info.setSelected(true);
            }
        }
        if (listener != null) {
            listener.onChange();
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
    public View getView(int position, View convert, ViewGroup group) {
        Content content = list.get(position);

        Holder holder;
        // Only a freshly inflated row gets a Holder and joins viewList, so each row appears there
        // once however often it is recycled. Rows inflated after setEdit are switched into edit
        // mode here.
        if (convert == null) {
            convert = inflater.inflate(R.layout.list_history_item, null);
            holder = new Holder();
            holder.checkBox = (CheckBox) convert.findViewById(R.id.history_item_checkbox);
            holder.goBtn = (ImageView) convert.findViewById(R.id.history_item_goview);
            holder.imgView = (ImageView) convert.findViewById(R.id.history_item_imageview);
            holder.timeView = (TextView) convert.findViewById(R.id.history_item_timeview);
            holder.titleView = (TextView) convert.findViewById(R.id.history_item_titleview);
            convert.setTag(holder);
            if (isEdit) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.goBtn.setVisibility(View.GONE);
            }

            viewList.add(convert);
        } else {
            holder = (Holder) convert.getTag();
        }

        imageLoader.displayImage(content.getImgUrl(), holder.imgView, options);
        // Detail type 4 adds an episode number from the zero-based video index. For example, index
        // 2 with a current time of 125000 shows 第3集 followed by TimeHandler's rendering of 125.
        if (content.getDetailType() == 4) {
            holder.timeView.setText("观看至：第" + (content.getVideoIndex() + 1) + "集 "
                    + TimeHandler.getHHMMSS(content.getCurrentTime() / 1000));
        } else {
            holder.timeView.setText("观看至："
                    + TimeHandler.getHHMMSS(content.getCurrentTime() / 1000));
        }
        holder.titleView.setText(content.getTitle());

        // The new listener is installed before setChecked so that the recycled row's old listener
        // cannot act on the previous Content. Because the value set equals content.isSelected(),
        // OnSelected's guard makes this restore a no-op.
        holder.checkBox.setOnCheckedChangeListener(new OnSelected(content));
        holder.checkBox.setChecked(content.isSelected());
        return convert;
    }

    /**
     * 选中状态改变监听器
     */
    class OnSelected implements CompoundButton.OnCheckedChangeListener {
        private final Content content;

        public OnSelected(Content info) {
            super();
            this.content = info;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only real changes go on, which skips the restore done in getView, and the index
            // checks keep the removal list free of duplicates. A toggle needs the list that
            // setEdit builds. The listener runs before setSelected, so it sees the updated removal
            // list but the old flag.
            if (content.isSelected() != isChecked) {
                int indexOf = removeList.indexOf(content);
                if (isChecked) {
                    if (indexOf < 0) {
                        removeList.add(content);
                    }
                } else {
                    if (indexOf > -1) {
                        removeList.remove(content);
                    }
                }
                if (listener != null) {
                    listener.onChange();
                }
                content.setSelected(isChecked);
            }
        }
    }

    /**
     * Caches a row's child views as its tag so that recycled rows skip the lookups.
     */
    class Holder {
        CheckBox checkBox;
        ImageView imgView;
        TextView timeView;
        TextView titleView;
        ImageView goBtn;
    }

    /**
     * 设置内容发生改变的监听器
     * 
     * @param onRemoveChangeListener
     *            内容改变监听器
     */
    public void setOnRemoveChangeListener(OnRemoveChangeListener onRemoveChangeListener) {
        this.listener = onRemoveChangeListener;
    }

    /**
     * 要删除的信息列表内容发生改变的监听器
     * 
     */
    public interface OnRemoveChangeListener {
        /**
         * Called after the removal list changes through a checkbox toggle, checkAllItem or
         * removeItem.
         */
        void onChange();
    }

}
