/*
 * Connects the detail screen's video player events to overridable hooks, and supplies background
 * tasks for adding or removing a zan on a content id. handle() registers one listener per player
 * event on the activity's player, and each listener forwards to a hook that does nothing here. The
 * playing listener calls doCount only once until resetCount clears the flag again. ZanTask and
 * RemoveZanTask call CisApi in doInBackground and pass the resulting JSON string to OnZan or
 * OnRemoveZan in onPostExecute.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.util.MyAsyncTask;
import com.torvevo.pandapartner.views.detail.DetailPopActivity;
import com.torvevo.pandapartner.views.player.PageVideoPlayer;

import org.xml.sax.helpers.DefaultHandler;

public class BaseDetailHandler extends DefaultHandler {
	public String tag;
	public ZanTask zanTask;
	public RemoveZanTask removeZanTask;
	/**
	 * Created empty in the constructor; nothing in this class reads or writes it afterwards.
	 */
	public StringBuilder buffer;
	public String videoWebChannel;
	private DetailPopActivity pop;	
	/**
	 * Guards doCount so a run of playing events produces a single count until resetCount is
	 * called.
	 */
	private boolean isCounted;

	
	public BaseDetailHandler(DetailPopActivity activity)
	{
		buffer = new StringBuilder();
		isCounted = false;
		pop = activity; 
	}
	
	protected DetailPopActivity getPop() { return pop; }
	
	public void handle() {			
		pop.getPlayer().setOnPageVideoDownloadListener(new PageVideoPlayer.OnPageVideoDownloadListener(){
			@Override
			public void onDownload() {
				doDownload();
			}				
		});

		pop.getPlayer().setOnPageVideoFavoriteListener(new PageVideoPlayer.OnPageVideoFavoriteListener(){
			@Override
			public void onFavorite() {
				doFavorite();
			}				
		});

		pop.getPlayer().setOnPageVideoShareListener(new PageVideoPlayer.OnPageVideoShareListener(){
			@Override
			public void onShare() {
				doShare();
			} 
		});
		
		pop.getPlayer().setOnPlayingListener(new PageVideoPlayer.OnPlayingListener(){
			@Override
			public void onPlaying() {
				// onPlaying can fire more than once for the same item, so the flag lets only the
				// first event after a reset reach doCount.
				if(!isCounted) {
					isCounted = true;
					doCount();	
				}			    
			} 
		});
    		
		pop.getPlayer().setOnPageVideoZanListener(new PageVideoPlayer.OnPageVideoZanListener() {
			@Override
			public void onZan() {
				doZan();
			}
		});
		
		// Clears the flag at setup so the first playing event after handle is counted.
		resetCount();
	}
	
	/**
	 * Default hooks do nothing, and subclasses override the ones their content type supports.
	 */
	public void doFavorite() {}
	public void doShare() {}
	public void doDownload() {}
	public void doZan() {}
	public void OnZan(String jsonString) {}
	public void removeZan() {}
	public void OnRemoveZan(String jsonString) {}
	public void doCount() {}
	
	/**
	 * Final so the counting rule stays fixed for subclasses; they call it when the player switches
	 * to a new item so that item is counted again.
	 */
	public final void resetCount() {
		isCounted = false;
	}
	
	public void addHistory(){}
	public void playHistory(){}
	
	public class ZanTask extends MyAsyncTask {
		private int id;
		private String jsonString;
		
		public ZanTask(int contentId) {
			id = contentId; 			
		}
		
		@Override
		protected Object doInBackground() {
			try {
				// If the request throws, the exception is printed and jsonString stays null, so
				// OnZan is then called with null.
				jsonString = CisApi.Praise(id, rein);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			OnZan(jsonString);
		}
	} 
	
	public class RemoveZanTask extends MyAsyncTask {
		private int id;
		private String jsonString;
		
		public RemoveZanTask(int contentId) {
			id = contentId; 
		}
		
		@Override
		protected Object doInBackground() {
			try {
				// As with ZanTask, a failure leaves jsonString null for OnRemoveZan.
				jsonString = CisApi.removePraise(id, rein);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			OnRemoveZan(jsonString);
		}
	} 
}
