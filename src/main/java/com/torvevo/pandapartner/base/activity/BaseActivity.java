/*
 * Base activity holding helpers that subclasses share: a short toast, one reusable progress
 * dialog, and a list of Rein objects stopped when the activity is destroyed. Subclasses call
 * showDialog and dismissDialog around work and hand Reins to addRein so that onDestroy can stop
 * them. setEmptyView builds a centered text view to show when a pull-to-refresh list is empty.
 */
package com.torvevo.pandapartner.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Rein;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * A single dialog is kept, so repeated showDialog calls update it instead of stacking new
	 * dialogs.
	 */
	private ProgressDialog dialog;
	
	public String videoWebChannel;
	
	protected Toast toast;
	
	protected List<Rein> reins = new ArrayList<Rein>();
	
	MyAsyncTask task;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	};
	
	// 显示短信息
	public void showToast(String msg) {
		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// 添加一个免疫连接
	public void addRein(Rein rein) {
		// Null Reins are ignored, and the list is recreated if a subclass has set it to null.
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
		// Each Rein is stopped before super.onDestroy runs.
		if(reins != null) {
			for (int i = 0; i < reins.size(); i++) {
				reins.get(i).stop();
			}
		}
		super.onDestroy();
	}

	protected void showDialog(String message) {
		showDialog("", message);
	}
	
	protected void showDialog(String title, String message) {
		// While a dialog is showing, only its title and message change; otherwise a new one is
		// created and stored.
		if (dialog != null && dialog.isShowing()) {
			dialog.setTitle(title);
			dialog.setMessage(message);
		} else {
			dialog = ProgressDialog.show(BaseActivity.this, title, message);
		}
	}
	
	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	// 为listview设置空数据view的提示
	public void setEmptyView(PullToRefreshListView listView, String text) {
		// The text view starts GONE; the list shows it only when its adapter is empty. The list's
		// parent must be a ViewGroup, or the cast fails.
		TextView emptyView = new  TextView(mContext);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT)) ;
        emptyView.setTextSize(16) ;
        emptyView.setText(text);
        emptyView.setVisibility(View.GONE) ;
        ((ViewGroup)listView.getParent()).addView(emptyView) ;
        listView.setEmptyView(emptyView);
	}
}
