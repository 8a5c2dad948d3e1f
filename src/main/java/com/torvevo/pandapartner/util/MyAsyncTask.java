/*
 * Runs a task in three steps: execute calls onPreExecute on the caller's thread, runs
 * doInBackground on a new thread, then posts onPostExecute back through a Handler. Cancelling goes
 * through the Rein, which can only abort a request that has been registered on it.
 */
package com.torvevo.pandapartner.util;

import android.os.Handler;

public abstract class MyAsyncTask {
	
	protected abstract Object doInBackground();
	
	protected void onPreExecute() {
		
	}
	
	protected void onPostExecute(Object result) {
		
	}
	
	protected void onProgressUpdate() {
		
	}
	
	protected void onCancelled() {
		
	}
	
	/**
	 * http请求控制的工具
	 */
	public Rein rein;
	
	private static int id = 0;
	private Handler handler;
	
	/**
	 * 构造函数
	 */
	public MyAsyncTask() {
		// The Handler binds to the Looper of the constructing thread, so the task must be built on
		// a thread that has one, such as the main thread.
		this.handler = new Handler();
		this.rein = new Rein();
	}
	
	public MyAsyncTask execute() {
		onPreExecute();
		Thread thread = new Thread("MyAsyncTask #" + id) {
			
			@Override
			public void run() {
				final Object result = doInBackground();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
			
		};
		thread.start();
		id++;
		return this;
	}
	
	public void cancel() {
		rein.stop();
	}
	
	public boolean isCancelled() {
		return rein.isCancelled();
	}
	
}
