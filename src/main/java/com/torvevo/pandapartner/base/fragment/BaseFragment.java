/*
 * Base fragment with the same Rein cleanup as the base activities, toast helpers and empty-view
 * helpers for list views. The activity's base context is kept from onAttach and used to build
 * views. Most helpers check getActivity first and silently do nothing while the fragment is
 * detached.
 */
package com.torvevo.pandapartner.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Rein;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类的Fragment
 * 
 */
public class BaseFragment extends Fragment {

	protected List<Rein> reins = new ArrayList<Rein>();

	/**
	 * Set in onAttach to the activity's base context; null before the first attach.
	 */
	protected Context context;

	protected MyAsyncTask task;
	
	public String videoWebChannel;
	
	/**
	 * One toast is reused, so a new message replaces the one on screen instead of queueing.
	 */
	private Toast toast;

	@Override
	public void onAttach(Activity activity) {
		context = activity.getBaseContext();
		super.onAttach(activity);
	}

	// 添加一个免疫连接
	public void addRein(Rein rein) {
		// Null Reins are ignored; each added Rein is stopped in onDestroy.
		if(rein != null) {
			if(reins == null) {
				reins = new ArrayList<Rein>();
			}
			reins.add(rein);
		}
	}
	
	// 界面销毁时停止所有免疫连接
	@Override
	public void onDestroy() {
		if(reins != null) {
			for (int i = 0; i < reins.size(); i++) {
				reins.get(i).stop();
			}
		}
		super.onDestroy();
	}
	
	// 显示短信息
	protected void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	protected void showToast(String msg, int length) {
		try {
			Activity activity = getActivity();
			if (activity != null) {
				// The length applies only when the toast is first created; for example,
				// showToast("a", Toast.LENGTH_LONG) followed by showToast("b") shows "b" with the
				// long duration.
				if (toast == null) {
					toast = Toast.makeText(activity, msg, length);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes a new toast on each call, using the given context rather than the activity.
	 */
	protected void showShortToast(Context context, String msg) {
		try {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelTask(MyAsyncTask task){
		if(task != null){
			task.cancel();
		}
	}
	
	public void setEmptyView(ListView listView, String text) {
		// While the fragment is detached, no view is added; otherwise a hidden text view is added
		// to the list's parent, which must be a ViewGroup.
		Activity activity = getActivity();
		if (activity != null) {
			TextView emptyView = new  TextView(context);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT)) ;
			emptyView.setTextSize(16) ;
			emptyView.setText(text);
			emptyView.setVisibility(View.GONE) ;
			((ViewGroup)listView.getParent()).addView(emptyView) ;
			listView.setEmptyView(emptyView);
		}
	}
	
	public void setEmptyView(PullToRefreshListView listView, String text) {
		Activity activity = getActivity();
		if (activity != null) {
			TextView emptyView = new  TextView(context);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT)) ;
			emptyView.setTextSize(16) ;
			emptyView.setText(text);
			emptyView.setVisibility(View.GONE) ;
			((ViewGroup)listView.getParent()).addView(emptyView) ;
			listView.setEmptyView(emptyView);
		}
	}
}
