/*
 * Base for pop-up style screens with a back button and a title bar. checkNetworkToInit runs init
 * only when the network is connected; init finds the back button and title views and wires the
 * back button to finish the activity. This class declares its own reins list, which hides
 * BaseActivity's list: addRein fills the parent's list, while onDestroy here stops this list and
 * then super.onDestroy stops the parent's.
 */
package com.torvevo.pandapartner.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.Rein;

import java.util.ArrayList;
import java.util.List;

public class BasePopActivity extends BaseActivity{
	
	protected ImageButton backBtn;
	
	protected TextView titleView;
	
	protected List<Rein> reins = new ArrayList<Rein>();
	
	
	@Override   
	public void onDestroy() {   
	   // Stops the Reins added to this class's own list.
	   if(reins != null) {
		   for (int i = 0; i < reins.size(); i++) {
			   reins.get(i).stop();
		   }
	   }
	   super.onDestroy();   
	} 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
		
	protected void findView(){
		backBtn = (ImageButton) findViewById(R.id.activity_back_button);
		titleView = (TextView) findViewById(R.id.activity_title_text_view);

	}
	
	
	/**
	 * 检查当前网络是否可用
	 * 
	 */
	public void checkNetworkToInit() {
		try {
			// A failed network check shows a toast instead of setting up the views; any exception
			// is printed rather than thrown.
			if (HttpUtils.isNetworkConnected(this)) {
				init();
			} else {
				showToast("当前网络不可用");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置View
	 */
	protected void init() {
		try {
			// Looks the views up again, so init works even when findView was not called.
			backBtn = (ImageButton) findViewById(R.id.activity_back_button);
			if (backBtn != null) {
				backBtn.setOnClickListener(new OnBackButtonClickListener());
			}
			titleView = (TextView) findViewById(R.id.activity_title_text_view);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击回退按钮的监听类
	 */
	public class OnBackButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Guards clicks that arrive before the back button was found.
			if (backBtn == null) {
				return;
			}
			if (v.getId() == backBtn.getId()) {
				finish();
			}
		}
	}
	
	public void setTitleText(String activityTitle){
		// Does nothing until titleView is set by findView or init, or when the title is null.
		if(titleView != null && activityTitle != null){
			System.out.println("Call BasePopActivity setTitleText activityTitle = " + activityTitle);
			titleView.setText(activityTitle);
		}			
	}

}
