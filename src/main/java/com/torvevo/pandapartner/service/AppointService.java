/*
 * Raises a notification when the earliest stored appointment starts. reset loads the next
 * appointments from AppointHandler and, if their start time differs from the one already armed,
 * replaces the timer thread with one that sleeps until that time and then posts to TimerHandler.
 * TimerHandler shows one notification listing every program in the loaded list, removes those
 * appointments, and calls reset to arm the next one. A timer is cancelled by interrupting its
 * sleeping thread: the interrupt ends the sleep with an exception that is caught before any
 * message is sent.
 */
package com.torvevo.pandapartner.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.main.MainActivity;
import com.torvevo.pandapartner.views.handlers.AppointHandler;
import com.torvevo.pandapartner.views.handlers.TimeHandler;

import java.util.ArrayList;

public class AppointService extends Service {

	/**
	 * Appointments from the latest reset; the handler notifies for and removes all of them, while
	 * the timing uses the first one's start time.
	 */
	private ArrayList<Program> list; 
	/**
	 * Set to 0 after an empty reset, so any later appointment with a nonzero start differs from it
	 * and gets armed.
	 */
	private long startTime;
	private Thread thread;
	
	private NotificationManager notificationMgr;
	
	/**
	 * Created with the service, so it uses that thread's looper and handleMessage runs there.
	 */
	private TimerHandler handler = new TimerHandler();
	
	private AppointServiceBinder binder = new AppointServiceBinder();
	
	/**
	 * Handed to bound clients so they can reach this instance directly, for example to call reset.
	 */
	public class AppointServiceBinder extends Binder{
		public AppointService getService(){
			return AppointService.this;
		}
	}
	
	/**
	 * Rescheduling is skipped when the earliest start time matches the one already armed; with
	 * nothing pending the armed timer is stopped.
	 */
	public void reset(){
		try {
			System.out.println("AppointService reset called");
			list = AppointHandler.getNextAppointment();
			if(list.size() == 0) {
				if(thread != null) thread.interrupt();
				startTime = 0;
			}
			if(list.size() == 0 || startTime == list.get(0).getStartTime()) return;
			
			startTime = list.get(0).getStartTime();
			
			System.out.println(list.get(0).toString());
			// Interrupting the old thread while it sleeps stops it from posting, so only the new
			// timer fires.
			if(thread != null) thread.interrupt();
			
			thread = new Thread(new TimerRunnable());
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreate() {
		System.out.println("AppointService onCreate.");
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Stops a pending timer so that no message is posted after the service is destroyed.
		if(thread != null) thread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("AppointService onStart.");
		super.onStart(intent, startId);
	}
	
	@SuppressLint("HandlerLeak")
	class TimerHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// The notification is built first because reset below replaces list.
			showNotification();
			
			for(int i = 0; i < list.size(); i++){
				AppointHandler.removeAppointment(list.get(i));
			}
			
			// Reloads and rearms only after the removals above.
			reset();
			
			super.handleMessage(msg);
		}

		
	}
	
	class TimerRunnable implements Runnable{

		@Override
		public void run() {
			try {
				System.out.println("AppointService TimerRunnable run startTime = " + startTime + ", now = " + TimeHandler.getNowTime());
				// Example: startTime 10000 and now 7000 give a 3000 ms sleep. A start that has
				// already passed gives a negative delay, and the message is then sent at once.
				long delayTime = startTime - TimeHandler.getNowTime();
				
				System.out.println("AppointService TimerRunnable run delayTime = " + delayTime);
				if(delayTime >= 0) Thread.sleep(delayTime);
				
				Message msg = new Message();
				msg.what = 1;
				// Hands off to the handler's thread, where the notification and reset run instead
				// of on this worker.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void showNotification() {
		try {
			String note = "";
			for(int i = 0; i < list.size(); i++){
				Program program = list.get(i);
				// note still refers to the initial literal only before the first line is added, so
				// newlines go between lines, not before the first one.
				if("" != note) note += "\n";
				note += "《" + program.getTitle() + "》正在" + program.getChannelName() + "播出";
			}
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);       
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
			notificationIntent.setClass(this,MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			
			Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());  
			// Auto-cancel clears the notification when it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;  
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;  
			notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), note, contentItent);  
			notificationMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
			// The id is fixed at 0, so a later notification replaces any earlier one still shown.
			notificationMgr.notify(0, notification);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}
}
