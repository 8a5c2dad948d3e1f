/*
 * Supplies the main screen's pager with one fragment per Category, choosing the fragment type from
 * the category's name. setCategories replaces the held list and notifies the pager.
 * FragmentStatePagerAdapter then calls getCount, getPageTitle and getItem, and getItem builds a
 * new fragment each time the pager needs a page. isShowSecondLevelTab is read inside getItem, so
 * it must be set before pages are created to choose between the tabbed and the flat list fragment.
 * The public contentHomeFragment field exposes the most recently created home fragment.
 */
package com.torvevo.pandapartner.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torvevo.pandapartner.base.fragment.BaseFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.main.ContentHomeFragment;
import com.torvevo.pandapartner.main.ContentListFragment;
import com.torvevo.pandapartner.main.ContentTabFragment;
import com.torvevo.pandapartner.main.HotTopFragment;
import com.torvevo.pandapartner.main.LiveTabFragment;
import com.torvevo.pandapartner.main.SectionListFragment;
import com.torvevo.pandapartner.main.SectionTabFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Null until the first setCategories call; getCount treats null as zero pages and
     * addItem/removeItem return false.
     */
    private List<Category> categories;
    //二级有子栏目页是否显示，默认不显示
    public boolean isShowSecondLevelTab = false;
    public MainTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the entries into an internal list instead of keeping the caller's list, so later
     * changes to the argument do not reach the pager; a null argument leaves zero pages. The
     * notify makes the pager call getCount again and re-query its pages.
     */
    public void setCategories(List<Category> categories){
        if (this.categories == null) {
            this.categories = new ArrayList<Category>();
        }else {
            this.categories.clear();
        }
        if (categories != null) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();

    }

    /**
     * Uses List.remove, so matching goes through Category.equals. It does not notify, so the pager
     * sees the removal only after a later notifyDataSetChanged.
     */
    public boolean removeItem(Category category) {

        boolean removeItem=false;
        if (categories == null){
             removeItem = false;
        }else{
             removeItem = categories.remove(category);
        }
        return  removeItem;
    }

    /**
     * Appends at the end, so the item becomes the last tab. Like removeItem it does not notify the
     * pager.
     */
    public boolean addItem(Category category){
        boolean addItem = false;
        if (categories == null){
            addItem = false;
        }else{
            addItem = categories.add(category);
        }

        return  addItem;
    }
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        Category category = categories.get(position);
        if(position==2){
            System.out.println("MainTabPagerAdapter getItem category = " + category.toString());
            System.out.println("MainTabPagerAdapter getItem " + categories);
        }
        // Names are compared exactly. For example, a category named "专题" with isShowSecondLevelTab
        // false yields a SectionListFragment whose arguments carry categoryId 0. Any name not
        // matched here yields a content fragment bound to that category's id and name.
        if (category.getName().equals("首页")){
            System.out.println("显示首页ContentHomeFragment");
            // Overwritten each time the pager recreates the home page, so the field always refers
            // to the latest instance rather than the first.
            contentHomeFragment = new ContentHomeFragment();
            fragment = contentHomeFragment;
        }else if (category.getName().equals("直播")){
            System.out.println("显示直播LiveTabFragment");
            fragment = new LiveTabFragment();
        }else if (category.getName().equals("专题")){
            System.out.println("显示专题SectionTabFragment");
            //有二级分类并且二级分类显示的情况
            if(isShowSecondLevelTab){
                fragment = new SectionTabFragment();
            }else{
                Bundle bundle = new Bundle();
                bundle.putInt("categoryId",0);
                SectionListFragment sectionListFragment = new SectionListFragment();
                sectionListFragment.setArguments(bundle);
                fragment = sectionListFragment;
            }

        }else if (category.getName().equals("热播排行")){
            System.out.println("显示热播排行HotTopFragment");
            fragment = new HotTopFragment();
        }else {
            //有二级分类并且二级分类显示的情况
            if(isShowSecondLevelTab){
                ContentTabFragment contentTabFragment = new ContentTabFragment();
                contentTabFragment.setCategory(category);
                fragment = contentTabFragment;
            }else{
                ContentListFragment contentListFragment = new ContentListFragment();
                contentListFragment.setCategoryId(category.getId());
                contentListFragment.setCategoryName(category.getName());
                fragment = contentListFragment;

            }
         }
        return fragment;
    }

    /**
     * Zero while no categories have been set, so the pager asks for no pages.
     */
    @Override
    public int getCount() {
        return categories!=null?categories.size():0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab labels are the category names, so the label shown and the name matched in getItem
        // come from the same string.
        System.out.println("MainTabPagerAdapter getPageTitle position:"+position+" , category:"+categories.get(position).getName());
        return categories.get(position).getName();
    }
    public ContentHomeFragment contentHomeFragment;
    /**
     * Delegates entirely to FragmentStatePagerAdapter, which saves the fragment's state and
     * removes it; returning to this position later calls getItem again and creates a fresh
     * fragment.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
