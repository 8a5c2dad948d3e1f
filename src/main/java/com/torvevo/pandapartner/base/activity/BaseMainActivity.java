/*
 * Base for main screens that adds a process-wide finish broadcast and a timed double-press exit
 * state. A receiver for APPLICATION_FINISH is registered in onCreate and unregistered exactly
 * once, in finish or in onDestroy. The exit helpers set the finishing flag and schedule a
 * FinishTask that clears it after finishDelay milliseconds. A back key press ends the whole
 * process at once.
 */
package com.torvevo.pandapartner.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvevo.pandapartner.util.MyAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面的Activity
 */
public class BaseMainActivity extends BaseActivity {

	/**
	 * Delay in milliseconds, 3000 = three seconds, before the exit flag is reset.
	 */
	private int finishDelay = 3000;
	private boolean finishing = false;
	private BroadcastReceiver finishReceiver;
	public static String APPLICATION_FINISH = "applicationFinish";	
	
	private Timer timer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in finish, or in onDestroy when the activity ends
		// without finish.
		registerFinishReceiver();
	}

	@Override	//重写此方法，捕获BACK键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press (ACTION_DOWN) of BACK is acted on; killProcess and System.exit end the
		// process, so the super call is never reached for it.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			android.os.Process.killProcess(android.os.Process.myPid());
       	    System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 显示两次返回退出的提示
	private void showClickAgainToFinish() {
		// Cancels a previous timer so only one reset task is pending at a time.
		if(timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new FinishTask(), finishDelay);
		finishing = true;
		showToast("再按一次退出应用");
	}
    
    private void showClickToFinish() {
		if(timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new FinishTask(), finishDelay);
		finishing = true;
		showToast("退出应用");
	}
    
    // 退出提示的定时器，到时后重置退出状态
    class FinishTask extends TimerTask {  
  
        /**
         * Runs on the Timer's thread, not the UI thread.
         */
        public void run() {  
        	finishing = false;
        }  
    }  
    
	/**
	 * 注册finish app的广播
	 */
	private void registerFinishReceiver() {
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(APPLICATION_FINISH);
		registerReceiver(finishReceiver, intentFilter);
	}
	
	/**
	 * 发送finish app的广播
	 */
	private void broadcastFinish() {
		Intent intent = new Intent();
		intent.setAction(APPLICATION_FINISH);
		sendBroadcast(intent);
	}
	
	@Override
	public void finish() {
		if(toast != null) {
			toast.cancel();
		}
		finishing = false;
		// Unregistering the same receiver twice throws IllegalArgumentException, which is why
		// onDestroy checks isFinishing first.
		unregisterReceiver(finishReceiver);
		super.finish();
	}

	@Override
	public void onDestroy() {
		if(!isFinishing()) {
			unregisterReceiver(finishReceiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Null tasks are ignored.
	 */
	public void cancelTask(MyAsyncTask task){
		if(task != null){
			task.cancel();
		}
	}
	

}
