/*
 * Builds the main tab strip from categories: the four built-in tabs in fixed_tabs plus categories
 * fetched from the server, all stored through SubscriptionDao. On activity creation, initCategory
 * reads the stored rows. If the table is empty it shows the built-in tabs and runs
 * LoadCategoryTask in first mode, which rewrites the table. Otherwise it shows the stored rows and
 * runs the task in merge mode. Categories flagged show fill the upper grid and the pager, and the
 * rest fill the lower grid. Tapping an item flips its show flag, saves it and re-reads the whole
 * table, and page changes may be reverted through OpenHandler.
 */
package com.torvevo.pandapartner.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.adapter.CategoryAdapter;
import com.torvevo.pandapartner.adapter.MainTabPagerAdapter;
import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.base.fragment.BaseTabFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.database.SubscriptionDao;
import com.torvevo.pandapartner.main.handler.OpenHandler;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页
 *
 */
public class MainTabFragment extends BaseTabFragment {

    public static final String TAB_HOME = "首页";
    public static final String TAB_LIVE = "直播";
    public static final String TAB_SECTION = "专题";
    public static final String TAB_HOT = "热播排行";

    /**
     * The order here gives the built-in categories ids 1 to 4 and a starting lastModifyTime of 1
     * to 4 in getFixedCategoryList.
     */
    public static final String[] fixed_tabs = new String[]{TAB_HOME, TAB_LIVE, TAB_SECTION, TAB_HOT};

    private SubscriptionDao dao;

    private MainTabPagerAdapter mainTabPagerAdapter;

    private CategoryAdapter adapter;
    private CategoryAdapter adapter2;
    private GridView gridView;
    private GridView gridView2;
    private ImageButton collapseButton;
    /**
     * Set in onAttach; onPageSelected returns early while it is null.
     */
    private MainActivity activity;

    public static final String TAG = MainTabFragment.class.getSimpleName();

    private List<Category> fixedCategoryList; // 固定栏目
    private List<Category> dynamicCategoryList;// 后台获取的栏目
    private List<Category> showCategoryList; // 显示的栏目（fixedCategories+dynamicCategories）

    /**
     * Position of the last tab OpenHandler allowed; the callback in onPageSelected moves the pager
     * back here, and it starts at 0.
     */
    private int lastTabPostion;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a MainActivity.
        this.activity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must exist before the grids and buttons are looked up in it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        collapseButton = (ImageButton) v.findViewById(R.id.collapse_button);
        collapseButton.setOnClickListener(new OnCollapseClickListener());

        // The upper grid holds shown categories and the lower grid hidden ones; both share one
        // listener class, which tells them apart by the parent view.
        gridView = (GridView) v.findViewById(R.id.subscribed_grid);
        gridView.setOnItemClickListener(new OnCategoryItemClickListener());

        gridView2 = (GridView) v.findViewById(R.id.subscription_grid);
        gridView2.setOnItemClickListener(new OnCategoryItemClickListener());
        adapter = new CategoryAdapter(activity);
        gridView.setAdapter(adapter);
        adapter2 = new CategoryAdapter(activity);
        gridView2.setAdapter(adapter2);

        mTabEditButton.setVisibility(View.VISIBLE);
        mTabEditButton.setOnClickListener(new OnTabEditClickListener());

        mIndicator.setOnPageChangeListener(new OnTabPageChangeListener());
        mainTabPagerAdapter = new MainTabPagerAdapter(getChildFragmentManager());
        // The dao is only created here, so initCategory can run only after onCreateView, as
        // onActivityCreated ensures.
        dao = new SubscriptionDao(PandaPartnerApplication.getDatabaseHelper());
        setAdapter(mainTabPagerAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initCategory();
        // The home page fragment may not exist yet. On a first run showCategoryList is still
        // unset, so it is passed null here.
        if (mainTabPagerAdapter.contentHomeFragment != null) {
            mainTabPagerAdapter.contentHomeFragment.loadHomeContent(getShowDynamicCategories());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Guarded because the pager adapter exists only after onCreateView.
        if (mainTabPagerAdapter != null) {
            mainTabPagerAdapter.notifyDataSetChanged();
        }
    }

    public boolean isShowSubscriptionLayout() {
        return mSubscriptionLayout.getVisibility() == View.VISIBLE;
    }

    public void showSubscriptionLayout() {
        mSubscriptionLayout.setVisibility(View.VISIBLE);
    }

    public void hideSubscriptionLayout() {
        System.out.println("MainTabFragment hideSubscriptionLayout ++++");
        // Closing the panel pushes the current shown server categories to the home page, so
        // subscription changes made in the panel reach it.
        if (mainTabPagerAdapter.contentHomeFragment != null)
            mainTabPagerAdapter.contentHomeFragment.loadHomeContent(getShowDynamicCategories());
        mSubscriptionLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化栏目
     */
    public void initCategory() {
        List<Category> list = dao.queryAll();
        // With no stored rows, the built-in tabs appear at once. The lower grid stays empty until
        // the task in first mode finishes and rewrites the table.
        if (null == list || list.size() == 0) {
            fixedCategoryList = getFixedCategoryList();
            adapter.setCategories(fixedCategoryList);
            mainTabPagerAdapter.setCategories(fixedCategoryList);
            notifyDataSetChanged();
            new LoadCategoryTask(true).execute();
        } else {
            // Stored rows are shown at once, then the task merges the server reply into them.
            onPostList(list);
            new LoadCategoryTask(false).execute();
        }
    }

    /**
     * Each entry becomes a fixed, shown category with id and lastModifyTime equal to its index
     * plus one. Only TAB_SECTION and TAB_HOT get subscribe true, which the item listener requires
     * before a tab can be hidden. For example, index 2 gives 专题 with id 3, time 3 and subscribe
     * true, and index 3 gives 热播排行 with id 4 and time 9999999999999.
     */
    private List<Category> getFixedCategoryList() {
        List<Category> list = new ArrayList<Category>();
        for (int i = 0; i < fixed_tabs.length; i++) {
            Category category = new Category();
            category.setId(i + 1);
            category.setName(fixed_tabs[i]);
            category.setFixed(true);
            category.setShow(true);
            category.setSubscribe(false);
            category.setLastModifyTime(i + 1);
            if (TAB_HOT.equals(fixed_tabs[i])) {
                category.setLastModifyTime(9999999999999l);
                category.setSubscribe(true);
            }
            if (TAB_SECTION.equals(fixed_tabs[i])) {
                category.setSubscribe(true);
            }

            list.add(category);
        }

        return list;
    }

    /**
     * Splits one full list into the shown part, used by the upper grid, the pager and
     * onPageSelected, and the hidden part for the lower grid, keeping the list order.
     */
    private void onPostList(List<Category> list) {
        showCategoryList = getShowCategories(list);
        adapter.setCategories(showCategoryList);
        adapter2.setCategories(getHideCategories(list));
        mainTabPagerAdapter.setCategories(showCategoryList);
        notifyDataSetChanged();
    }

    /**
     * Returns null while showCategoryList is unset; otherwise it returns the shown categories that
     * are not fixed, in tab order.
     */
    public List<Category> getShowDynamicCategories() {
        List<Category> showDynamicCategories = null;
        if (showCategoryList == null) {

        } else {
            showDynamicCategories = new ArrayList<Category>();
            for (Category c : showCategoryList) {
                if (c.isShow() && !c.isFixed()) {
                    showDynamicCategories.add(c);
                }
            }
        }
        return showDynamicCategories;
    }

    public List<Category> getShowCategories(List<Category> list) {
        return getShowCategories(null, list);
    }

    /**
     * Concatenates list then list2, skipping a null list, and keeps only entries with show set.
     * For example, four built-in tabs plus server [A shown, B hidden] give five entries.
     */
    private List<Category> getShowCategories(List<Category> list, List<Category> list2) {
        List<Category> alist = new ArrayList<Category>();
        if (list != null) {
            alist.addAll(list);
        }
        if (list2 != null) {
            alist.addAll(list2);
        }
        List<Category> templist = new ArrayList<Category>();
        for (Category cate : alist) {
            if (cate.isShow()) {
                templist.add(cate);
            }
        }
        return templist;
    }

    /**
     * Same concatenation without the show filter, used to store every category.
     */
    private List<Category> getAllCategories(List<Category> list, List<Category> list2) {
        List<Category> alist = new ArrayList<Category>();
        if (list != null) {
            alist.addAll(list);
        }
        if (list2 != null) {
            alist.addAll(list2);
        }
        return alist;
    }

    /**
     * A null list yields an empty list rather than null.
     */
    private List<Category> getHideCategories(List<Category> list) {
        List<Category> alist = new ArrayList<Category>();
        if (list == null) {
            return alist;
        }
        for (Category cate : list) {
            if (!cate.isShow()) {
                alist.add(cate);
            }
        }
        return alist;
    }

    /**
     * Fetches the server categories in the background into the shared dynamicCategoryList field,
     * which onPageSelected also reads. On an exception the field keeps its earlier value, so it is
     * null if no fetch has succeeded. isFirst picks between rewriting the table and merging into
     * it.
     */
    class LoadCategoryTask extends MyAsyncTask {
        private boolean isFirst = true;

        public LoadCategoryTask(boolean isFirst) {
            this.isFirst = isFirst;
        }

        @Override
        protected Object doInBackground() {
            try {
                String json = CisApi.category_list(0, 0, rein);
                dynamicCategoryList = JsonParser.category_list(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            // Merge mode example: stored {built-in 1 to 4, A, B} and server {B, C} update B from
            // the server copy, delete A, insert C, and leave the built-in rows alone.
            if (!isFirst) {
                // 请求失败时保留数据库中的栏目
                if (dynamicCategoryList == null) {
                    return;
                }
                List<Category> dbList = dao.queryAll();
                List<Category> sameList = new ArrayList<Category>();
                // Matches with Category.equals; the stored copy is recorded and its row is
                // overwritten with the server copy.
                for (Category c : dbList) {
                    for (Category c2 : dynamicCategoryList) {
                        if (c.equals(c2)) {
                            sameList.add(c);
                            dao.modify(c2);
                        }
                    }
                }
                // What remains in dbList are stored categories absent from the reply.
                for (Category c : sameList) {
                    dbList.remove(c);
                }
                //废弃的栏目
                for (Category c : dbList) {
                    // Built-in categories are never deleted, even though the server does not
                    // return them.
                    if (!c.isFixed()) {
                        dao.deleteById(c.getId());
                    }
                }
                // 新添加的栏目
                List<Category> dynamicList = new ArrayList<Category>();
                dynamicList.addAll(dynamicCategoryList);
                for (Category c : sameList) {
                    dynamicList.remove(c);
                }
                dao.insertList(dynamicList);

                // Re-reads the table so the grids and pager reflect exactly what was stored.
                List<Category> list = dao.queryAll();
                onPostList(list);
                return;
            }

            // First mode: the table is cleared and rebuilt from the built-in tabs plus the reply.
            dao.deleteAll();
            showCategoryList = getShowCategories(fixedCategoryList, dynamicCategoryList);
            // The table is written only when the server returned categories. After an empty or
            // failed reply it stays empty, so the next initCategory takes first mode again.
            if (dynamicCategoryList != null && dynamicCategoryList.size() > 0) {
                dao.insertList(getAllCategories(fixedCategoryList, dynamicCategoryList));
            }

            adapter.setCategories(showCategoryList);
            // Only server categories can be hidden here, because every built-in one is created
            // with show set.
            adapter2.setCategories(getHideCategories(dynamicCategoryList));
            mainTabPagerAdapter.setCategories(showCategoryList);
            notifyDataSetChanged();
            if (mainTabPagerAdapter.contentHomeFragment != null) {
                mainTabPagerAdapter.contentHomeFragment.loadHomeContent(getShowCategories(null, dynamicCategoryList));
            }

        }
    }

    class OnCollapseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            hideSubscriptionLayout();
        }
    }

    class OnCategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on CategoryAdapter tagging each item view with its Holder.
            CategoryAdapter.Holder holder = (CategoryAdapter.Holder) view.getTag();
            Category category = holder.cate;
            Utils.onClickStatistics(category.getName(), "", "我的订阅", getActivity());
            // A tap in the upper grid hides the category, but categories without subscribe (首页 and
            // 直播) are refused with a toast. A tap in the lower grid shows it again.
            if (parent == gridView) {
                if (!category.isSubscribe()) {
                    showToast("[" + category.getName() + "]为固定栏目,不可取消订阅 ");
                    return;
                }
                category.setShow(false);
            } else if (parent == gridView2) {
                category.setShow(true);
            }
            // TAB_HOT always keeps its fixed large time and subscribe flag, while any other
            // category gets the current time.
            if (TAB_HOT.equals(category.getName())) {
                category.setLastModifyTime(9999999999999l);
                category.setSubscribe(true);
            } else {
                category.setLastModifyTime(System.currentTimeMillis());
            }
            // Saves the change, then re-reads all rows so both grids and the pager are split
            // again.
            dao.modifyByCategoryId(category);
            List<Category> list = dao.queryAll();
            onPostList(list);
            // Tab positions shift after a show or hide, so the pager returns to the first tab.
            mIndicator.setCurrentItem(0);
        }
    }

    class OnTabEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSubscriptionLayout();
        }
    }

    class OnTabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected " + position);
            if (activity == null) {
                return;
            }
            // Position indexes showCategoryList, the same list given to the pager adapter. The
            // bounds check skips positions beyond it.
            if (showCategoryList != null && position < showCategoryList.size()) {
                Category category = showCategoryList.get(position);
                String title = category.getName();
                activity.setTitleText(title);

                // Prefers the instance with the same id from the latest server reply when one
                // exists; that instance supplies the value passed to OpenHandler.
                if (dynamicCategoryList != null && !dynamicCategoryList.isEmpty()) {
                    for (Category c : dynamicCategoryList) {
                        if (c.getId() == category.getId()) {
                            category = c;
                            break;
                        }
                    }
                }

                // When play is not allowed, the callback moves the pager back to lastTabPostion.
                // The title has already been set to the refused tab by then.
                boolean allowPlay = OpenHandler.isAllowPlay(category.getIsProvince(), getActivity(), false, new OpenHandler.OnCallBackListener() {
                    @Override
                    public void onCallBack() {
                        mIndicator.setCurrentItem(lastTabPostion);
                    }
                });

                if (!allowPlay) {
                    Log.d(TAG, "setCurrentItem " + lastTabPostion);
                } else {
                    // Only an allowed page becomes the position to return to.
                    lastTabPostion = position;
                    Log.d(TAG, "lastTabPostion = " + lastTabPostion);
                }
            }
        }
    }
}
