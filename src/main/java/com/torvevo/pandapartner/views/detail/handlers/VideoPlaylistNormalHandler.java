/*
 * Keeps a second playlist in its own static fields, with the same cursor and selection logic as
 * VideoPlaylistHandler but separate state, so moving through one list never shifts the other. The
 * list and the adapter whose highlight is refreshed are installed together by setList, which
 * ignores a call if either is null. Navigation returns the neighbouring item or null at either end
 * and updates currentIndex, lastIndex and selectedContent through setCurrentIndex.
 */
package com.torvevo.pandapartner.views.detail.handlers;

import com.torvevo.pandapartner.bean.Content;
import com.torvevo.pandapartner.views.detail.fragments.BaseListAdapterInterface;

import java.util.ArrayList;

public class VideoPlaylistNormalHandler {
/**
 * Index into `list`; -1 until an item is chosen and again after clear.
 */
private static int currentIndex = -1;
	
	/**
	 * The index held just before the most recent setCurrentIndex call.
	 */
	private static int lastIndex = -1;
	
	private static ArrayList<Content> list = null;
	
	private static BaseListAdapterInterface adapter;
	
	private static Content selectedContent;
	
	public static int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * adapter.resetSelected is reached only when a list is present, and setList never stores a
	 * list without an adapter.
	 */
	public static void setCurrentIndex(int currentIndex) {
		lastIndex = VideoPlaylistNormalHandler.currentIndex;
		VideoPlaylistNormalHandler.currentIndex = currentIndex;		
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
		VideoPlaylistNormalHandler.selectedContent = selectedContent;
	}
	
	public static int getLastIndex() {
		return lastIndex;
	}

	public static ArrayList<Content> getList() {
		return list;
	}

	public static void setList(ArrayList<Content> list,BaseListAdapterInterface adapter) {		
		if(list!=null&&adapter!=null){
			VideoPlaylistNormalHandler.adapter = adapter;
			VideoPlaylistNormalHandler.list = list;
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
		// Null for a missing list or a position at or past the end.
		if((list!=null)&&(position<list.size())){
			return list.get(position);
		}
		else{
			return null;
		}
	}
	
	public static void setItemPraise(Content item) {
		if(list!=null){
			// Copies the praise count onto the stored element that equals `item`; an item not in
			// the list is ignored.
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

	/**
	 * Indices and list are reset, while the adapter reference remains so it can still be told to
	 * clear.
	 */
	public static void clear() {
		System.out.println("清空联播列表。");
		lastIndex = -1;
		currentIndex = -1;
		list = null;
		if(adapter!=null){
			adapter.clearList();
		}	
	}

}
