/*
 * Keeps reminders for scheduled live programs in the app's SQLite table liveAppointment, matching
 * a program by channel id, start time and schedule date. addAppointment and removeAppointment
 * write the table and then call MainActivity.resetAppointService. The two list readers first run
 * removeOverdueAppointment, so rows judged past are deleted before anything is read. isOverdue is
 * shared by the insert guard, and its rule mirrors the SQL used for pruning.
 */
package com.torvevo.pandapartner.views.handlers;

import android.database.Cursor;

import com.torvevo.pandapartner.app.PandaPartnerApplication;
import com.torvevo.pandapartner.bean.Program;
import com.torvevo.pandapartner.database.SQLiteOpenHelper;
import com.torvevo.pandapartner.main.MainActivity;

import java.util.ArrayList;

public class AppointHandler {
	/**
	 * Returns false without writing when preview is null or isOverdue reports the program as
	 * ended; otherwise inserts one row and returns true. Text fields pass through escape, while
	 * numeric fields are concatenated as they are. No existing row is looked up first.
	 */
	public static boolean addAppointment(Program preview) {
		if (preview == null || isOverdue(preview)) {
			return false;
		}
		String sql = "insert into liveAppointment(channelId,channelName,imgURL,programName,scheduleTime,endTime,startTime) "
				+ "values("
				+ preview.getChannelId()
				+ ",'"
				+ escape(preview.getChannelName())
				+ "','"
				+ escape(preview.getImageUrl())
				+ "','"
				+ escape(preview.getTitle())
				+ "',"
				+ preview.getScheduleDate()
				+ ","
				+ preview.getEndTime()
				+ "," + preview.getStartTime() + ")";
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
		// Reached only after the insert has run; the early false return skips it.
		MainActivity.resetAppointService();
		return true;

	}
	
	/**
	 * Deletes every row that matches the same three keys isAppointed counts, so after this
	 * isAppointed reports false for the program unless its schedule date is 0 or below.
	 */
	public static void removeAppointment(Program preview) {
		if (preview == null) {
			return;
		}
		String sql = "delete from liveAppointment where channelId="
				+ preview.getChannelId() + " and startTime="
				+ preview.getStartTime()+" and scheduleTime="+preview.getScheduleDate();
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
		MainActivity.resetAppointService();
	}

	public static void removeOverdueAppointment() {
		// Removes rows for any earlier day, plus rows for today whose end time has passed; rows
		// for later days stay, and so does a row with no end time, as isOverdue judges it.
		String sql = "delete from liveAppointment where scheduleTime < " + TimeHandler.getTodayTime()
				+" or (scheduleTime="+TimeHandler.getTodayTime()+" and endTime>0 and endTime<"+TimeHandler.getNowTime()+")";
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		helper.getDatabase().execSQL(sql);
	}

	/**
	 * With no end time (0 or below), only the day matters, so a program scheduled for today is
	 * never overdue. With an end time, day and time are combined into one key. For example, with
	 * endTime 5000 against now 9000 on the same day, the left side is smaller and the result is
	 * true. One day later on the preview side adds 100000000, so the result is false.
	 */
	public static boolean isOverdue(Program preview) {
		if (preview == null) {
			return false;
		}
		boolean noEndTime = true;
		if (preview.getEndTime() > 0) {
			noEndTime = false;
		}
		if (noEndTime) {
			if (preview.getScheduleDate() < TimeHandler.getTodayTime()) {
				return true;
			} else {
				return false;
			}
		} else {
			// Compares day then end time against today then now: the yyyyMMdd day is scaled past
			// the largest time of day in ms, so the sum orders by day first.
			if ((preview.getEndTime() + preview.getScheduleDate() * 100000000L) < (TimeHandler
					.getNowTime() + TimeHandler.getTodayTime() * 100000000L)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean isAppointed(Program preview) {
		if (preview == null) {
			return false;
		}
		// A schedule date of 0 or below counts as already appointed, with no query made.
		if(preview.getScheduleDate()<=0){
			return true;
		}
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select count(*) from liveAppointment where channelId="
				+ preview.getChannelId() + " and startTime="
				+ preview.getStartTime()+" and scheduleTime="+preview.getScheduleDate();
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		// count(*) always yields exactly one row, so this moves onto it without a check.
		cursor.moveToNext();
		int count = (int) cursor.getLong(0);
		cursor.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prunes overdue rows, then maps every remaining row, in the order the table returns them, to
	 * a new Program. An empty table gives an empty list.
	 */
	public static ArrayList<Program> getMyAppointment() {
		removeOverdueAppointment();
		SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
		String sql = "select * from liveAppointment";
		ArrayList<Program> list = new ArrayList<Program>();
		Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Program preview = new Program();
			preview.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
			preview.setScheduleDate(cursor.getLong(cursor.getColumnIndex("scheduleTime")));
			preview.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
			preview.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
			preview.setImageUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
			preview.setChannelName(cursor.getString(cursor.getColumnIndex("channelName")));
			preview.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
			preview.setProgramId(cursor.getInt(cursor.getColumnIndex("programId")));
			preview.setTitle(cursor.getString(cursor.getColumnIndex("programName")));
			list.add(preview);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns today's rows whose start time equals the smallest start time among today's rows, so
	 * ties give several entries. With no rows today, the subquery is NULL, nothing matches, and
	 * the list is empty. Any exception is printed and an empty list is returned.
	 */
	public static ArrayList<Program> getNextAppointment() {
		try {
			removeOverdueAppointment();
			SQLiteOpenHelper helper = PandaPartnerApplication.getDatabaseHelper();
			String sql = "select * from liveAppointment where scheduleTime="+TimeHandler.getTodayTime()+" and startTime=( select min(startTime) from liveAppointment where scheduleTime="+TimeHandler.getTodayTime()+" )";
			ArrayList<Program> list = new ArrayList<Program>();
			Cursor cursor = helper.getWritableDatabase().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Program preview = new Program();
				preview.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
				preview.setScheduleDate(cursor.getLong(cursor.getColumnIndex("scheduleTime")));
				preview.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
				preview.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
				preview.setImageUrl(cursor.getString(cursor.getColumnIndex("imgURL")));
				preview.setChannelName(cursor.getString(cursor.getColumnIndex("channelName")));
				preview.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));
				preview.setProgramId(cursor.getInt(cursor.getColumnIndex("programId")));
				preview.setTitle(cursor.getString(cursor.getColumnIndex("programName")));
				list.add(preview);
			}
			cursor.close();
			return list;
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Program>();
	}

	// Doubles single quotes so a text value stays inside its SQL literal
	private static String escape(Object value) {
		// String.valueOf turns a null field into the text "null", which is then stored as that
		// word.
		return String.valueOf(value).replace("'", "''");
	}
	
}
