/*
 * Records which contents have been praised as contentId rows in the praise table. Ids of 0 or
 * below are turned away: add and remove return without SQL, and isPraised returns false. isPraised
 * is true when at least one row matches, and removePraise deletes every row for the id. Add and
 * remove print their statements before running them.
 */
package com.torvevo.pandapartner.views.handlers;

import android.database.Cursor;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;

public class PraiseHandler {
	public static void addPraise(int contentId) {
		if(contentId<=0){
			return;
		}
		String sql = "insert into praise(contentId) "+ "values("+contentId+")";
		System.out.println("PraiseHandler addPraise sql = "+sql);
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}
	
	public static void removePraise(int contentId) {
		if(contentId<=0){
			return;
		}
		String sql = "delete from praise where contentId="+contentId;
		System.out.println("PraiseHandler removePraise sql = "+sql);
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}
	
	public static boolean isPraised(int contentId) {
		if(contentId>0){
			SQLiteOpenHelper helper = PandaPartnerApplication
					.getDatabaseHelper();
			String sql = "select count(*) from praise where contentId="+contentId;
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
			// count(*) always yields exactly one row, so the result of moveToNext is not checked.
			cursor.moveToNext();
			int count = (int) cursor.getLong(0);
			cursor.close();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
}
