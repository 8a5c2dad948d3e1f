/*
 * Base activity built on the afinal FinalActivity, with the same toast, single progress dialog and
 * Rein cleanup as the support-library base activity. It has no addRein, so subclasses add to the
 * reins list directly; each entry is stopped in onDestroy before the framework teardown.
 */
package com.torvevo.pandapartner.base.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.util.Rein;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

/**
 * 基本的Activity
 * 
 */
public class BaseFinalActivity extends FinalActivity {
	
	private ProgressDialog dialog;
	
	protected Toast toast;
	
	protected List<Rein> reins = new ArrayList<Rein>();
	
	MyAsyncTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
	// 显示短信息
	public void showToast(String msg) {
		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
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

	protected void showDialog(String message) {
		showDialog("", message);
	}
	
	protected void showDialog(String title, String message) {
		// Reuses the visible dialog by updating its title and message; otherwise creates a new
		// one.
		if (dialog != null && dialog.isShowing()) {
			dialog.setTitle(title);
			dialog.setMessage(message);
		} else {
			dialog = ProgressDialog.show(BaseFinalActivity.this, title, message);
		}
	}
	
	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
