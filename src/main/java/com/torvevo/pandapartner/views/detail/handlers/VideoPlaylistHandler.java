/*
 * Holds one process-wide playlist in static fields: the content list, the list adapter to refresh,
 * the current and previous index, and the selected item. setList needs a non-null list and
 * adapter; until then navigation returns null and setCurrentIndex only moves the numbers.
 * getNextItem and getLastItem move the cursor through setCurrentIndex, which keeps selectedContent
 * and the adapter's highlight in step, and clear resets the indices and list.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;

import java.util.ArrayList;

/**
 * 视频播放列表
 */
public class VideoPlaylistHandler {
	/**
	 * -1 means no item is selected.
	 */
	private static int currentIndex = -1;
	private static int lastIndex = -1;
	private static ArrayList<Content> list = null;
	private static BaseListAdapterInterface adapter;
	private static Content selectedContent;
	
	public static int getCurrentIndex() {
		return currentIndex;
	}

	public static void setCurrentIndex(int currentIndex) {
		// The previous index is recorded even when the new one is out of range.
		lastIndex = VideoPlaylistHandler.currentIndex;
		VideoPlaylistHandler.currentIndex = currentIndex;		
		// Selection and adapter are only touched for an index below the list size: with 3 items,
		// setting 5 stores 5 but leaves selectedContent unchanged.
		if(list!=null&&list.size()>currentIndex){
			if(currentIndex>-1){
				setSelectedContent(list.get(currentIndex));
			}else{
				setSelectedContent(null);
			}
			adapter.resetSelected();
		}		
	}
	
	public static Content getSelectedContent() {
		return selectedContent;
	}

	private static void setSelectedContent(Content selectedContent) {
		VideoPlaylistHandler.selectedContent = selectedContent;
	}
	
	public static int getLastIndex() {
		return lastIndex;
	}

	public static ArrayList<Content> getList() {
		return list;
	}

	public static void setList(ArrayList<Content> list,BaseListAdapterInterface adapter) {		
		if(list!=null&&adapter!=null){
			VideoPlaylistHandler.adapter = adapter;
			VideoPlaylistHandler.list = list;
			System.out.println(" 更新联播节目列表  list.size() = "+list.size() );
		}
	}
	
	public static int getSize() {
		if(list==null){
			return 0;
		}else{
			return list.size();
		}
	}
	
	public static Content getItem(int position){
		if((list!=null)&&(position<list.size())){
			return list.get(position);
		}
		else{
			return null;
		}
	}
	
	public static void setItemPraise(Content item) {
		if(list!=null){
			// indexOf matches by equals, and the praise count is copied onto the stored element.
			int position = list.indexOf(item);
			if(position>=0&&position<list.size()){
				list.get(position).setPraise(item.getPraise());
			}		
		}		
	}
	
	public static Object getNextItem(){	
		Object object = null;
		System.out.println(" 联播节目列表  获取下一条数据 " );
		if(list==null){
			setSelectedContent(null);
		}else if(currentIndex>=list.size()-1){
			setSelectedContent(null);
		}else {
			System.out.println(" 联播节目列表  当前currentIndex = "+currentIndex);
			setCurrentIndex(currentIndex+1);
			System.out.println(" 联播节目列表  当前currentIndex = "+currentIndex);
			object = list.get(currentIndex);		
		}
		return object;

	}
	
	public static Object getLastItem(){
		
		Object object = null;	
		System.out.println(" 联播节目列表  获取上一条数据 " );
		if(list==null){
			setSelectedContent(null);
		}else if(currentIndex<1){
			setSelectedContent(null);
		}else {
			System.out.println(" 联播节目列表  当前currentIndex = "+currentIndex);
			setCurrentIndex(currentIndex-1);
			System.out.println(" 联播节目列表  当前currentIndex = "+currentIndex);
			object = list.get(currentIndex);		
		}
		return object;

	}

	public static void clear() {
		System.out.println("清空联播列表。");
		lastIndex = -1;
		currentIndex = -1;
		list = null;
		// The adapter is kept and told to empty its list.
		if(adapter!=null){
			adapter.clearList();
		}	
	}
}
