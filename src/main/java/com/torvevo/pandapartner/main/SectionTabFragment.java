/*
 * Loads a category list from the server, with 1 as the first argument, and shows each category as
 * a tab. Each tab's page is a SectionListFragment for that category id. The adapter receives the
 * list and is attached to the tab strip only after the task finishes. After a failed fetch the
 * list stays null and the pager has no pages.
 */
package com.torvevo.pandapartner.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.api.JsonParser;
import com.torvevo.pandapartner.base.fragment.BaseTabFragment;
import com.torvevo.pandapartner.bean.Category;
import com.torvevo.pandapartner.util.MyAsyncTask;

import java.util.ArrayList;

public class SectionTabFragment extends BaseTabFragment {

    private SectionTabAdapter adapter;
    private CustomTask task;
    private ArrayList<Category> categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        adapter = new SectionTabAdapter(getChildFragmentManager());
        task = new CustomTask();
        // The adapter exists now but is attached only in onPostExecute, once the categories are
        // known.
        task.execute();
        return v;
    }

    class CustomTask extends MyAsyncTask {
        @Override
        protected Object doInBackground() {
            try {
                reins.add(rein);
                String json = CisApi.category_list(1, 0, rein);
                // A ClassCastException from this cast is caught below like any other failure, and
                // categoryList then stays null.
                categoryList = (ArrayList<Category>) JsonParser.category_list(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null list is accepted; getCount then reports 0.
            adapter.setCategoryList(categoryList);
            setAdapter(adapter);
        }
    }

    class SectionTabAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Category> list;

        public SectionTabAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setCategoryList(ArrayList<Category> categoryList) {
            list = categoryList;
        }

        @Override
        public String getPageTitle(int position) {
            // The null checks here and in getCount keep the pager empty rather than failing when
            // no list was loaded.
            return list == null ? null : list.get(position).getName();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Builds a fresh SectionListFragment with the category id. The state adapter can call this
         * again for a position it dropped, and each new fragment starts its own load.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("categoryId", list.get(position).getId());
            SectionListFragment f = new SectionListFragment();
            f.setArguments(bundle);
            return f;
        }
    }
}
