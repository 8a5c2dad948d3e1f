/*
 * Static helpers that turn second counts into clock text, compare programs against the current
 * time, and convert schedule dates between yyyy-MM-dd strings, yyyyMMdd numbers and display text.
 * isLive, isNotStart, getNowTime and getPreviewStartTimeToParse all work in milliseconds since
 * local midnight at minute precision, while isPreview compares full epoch milliseconds.
 */
package com.torvevo.pandapartner.views.handlers;

import android.text.format.DateFormat;

import com.torvevo.pandapartner.bean.Program;

import java.util.ArrayList;
import java.util.Date;

public class TimeHandler
{
	public static String getHHMMSS(int time)
	{
		String timeText = "";
		if (time < 0)
		{
			timeText = "00:00:00";
		}
		else
		{
			// Example: 3725 seconds gives hh 1, mm (3725-3600)/60 = 2 and ss 5, printed as
			// 01:02:05; hours above 99 keep all their digits.
			int hh = time / 60 / 60;
			int mm = (time - hh * 60 * 60) / 60;
			int ss = time % 60;
			timeText = (hh < 10 ? "0" : "") + hh + ":";
			timeText += (mm < 10 ? "0" : "") + mm + ":";
			timeText += (ss < 10 ? "0" : "") + ss;
		}
		return timeText;
	}

	public static String getHHMM(long time)
	{
		String timeText = "";
		if (time < 0)
		{
			timeText = "00:00:00";
		}
		else
		{
			long hh = time / 60 / 60;
			long mm = (time - hh * 60 * 60) / 60;
			timeText = (hh < 10 ? "0" : "") + hh + ":";
			timeText += (mm < 10 ? "0" : "") + mm;
		}
		return timeText;
	}

	public static boolean isLive(long startTime, long endTime)
	{
		Date nowTime = new Date();
		// Seconds are dropped from now, so the comparison uses the start of the current minute;
		// endTime is exclusive.
		long time = nowTime.getHours() * 60 * 60 * 1000 + nowTime.getMinutes() * 60 * 1000;
		if (startTime <= time && endTime > time)
		{
			return true;
		}
		return false;
	}

	public static boolean isNotStart(long startTime)
	{
		Date nowTime = new Date();
		long time = nowTime.getHours() * 60 * 60 * 1000 + nowTime.getMinutes() * 60 * 1000;
		if (startTime > time)
		{
			return true;
		}
		return false;
	}

	public static ArrayList<String> getWeekDate()
	{
		ArrayList<String> dateList = new ArrayList<String>();
		Date date = new Date();
		long now = date.getTime();
		// Builds seven strings oldest first: i = 7 subtracts six days, and i = 1 subtracts none
		// and gives today.
		for (int i = 7; i > 0; i--)
		{
			date = new Date(now - (i - 1) * 24 * 60 * 60 * 1000);
			dateList.add((String) DateFormat.format("yyyy-MM-dd", date));
		}
		return dateList;
	}

	public static String getTodayScheduleDateString()
	{
		return (String) DateFormat.format("yyyy-MM-dd", new Date());
	}

	public static String getScheduleDateString(long schedleDate)
	{
		// Splits a yyyyMMdd number without padding, so a month of 3 and a day of 5 come out as
		// year-3-5.
		long year = schedleDate / 10000;
		long month = (schedleDate - year * 10000) / 100;
		long day = schedleDate % 100;
		return year + "-" + month + "-" + day;
	}

	public static long getScheduleDateLong(String scheduleDateStr)
	{
		System.out.println("TimeHandler getScheduleDateLong scheduleDateStr = " + scheduleDateStr);
		String[] list = scheduleDateStr.split("-");
		// Joins the parts as written, so month and day need two digits to match the yyyyMMdd
		// numbers from getTodayTime.
		String strTime = list[0] + list[1] + list[2];
		return Integer.parseInt(strTime);
	}

	public static String getFormatDateString(String dateStr)
	{
		String[] list = dateStr.split("-");
		Date date = new Date();
		// Day 1 first, so today's day of month cannot roll a shorter month over.
		date.setDate(1);
		date.setYear(Integer.parseInt(list[0]) - 1900);
		date.setMonth(Integer.parseInt(list[1]) - 1);
		date.setDate(Integer.parseInt(list[2]));
		return (String) DateFormat.format("E\nM月d", date);
	}

	public static ArrayList<Program> sortPlaylist(ArrayList<Program> list)
	{
		if (list.size() > 0)
		{
			// Each program goes to the index equal to the number of programs starting before it;
			// with start times 30, 10, 20 the indices are 2, 0, 1, giving 10, 20, 30. The clone
			// supplies a list of the right size to write into while list is still being read.
			ArrayList<Program> cloneList = (ArrayList<Program>) list.clone();
			for (int j = 0; j < list.size(); j++)
			{
				int idx = 0;
				Program program_j = list.get(j);
				for (int k = 0; k < list.size(); k++)
				{
					if (list.get(k).getStartTime() < program_j.getStartTime())
					{
						idx++;
					}
				}
				cloneList.set(idx, program_j);
			}
			list = cloneList;
		}
		return list;
	}

	public static boolean isPreview(long startTime)
	{
		long nowTime = new Date().getTime();
		System.out.println("TimeHandler isPreview startTime = " + startTime + ", now = " + nowTime);
		// Compares against epoch milliseconds, unlike isNotStart, which takes milliseconds since
		// midnight.
		if (startTime > nowTime)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static long getNowTime()
	{
		Date date = new Date();
		return (date.getHours() * 60 * 60 + date.getMinutes() * 60) * 1000;
	}
	
	public static long getTodayTime()
	{
		return Integer.parseInt((String) DateFormat.format("yyyyMMdd", new Date()));
	}
	
	public static long getPreviewStartTimeToParse(long startTime)
	{
		Date date = new Date(startTime);
		System.out.println("TimeHandler getPreviewStartTimeToParse date " + date);
		return (date.getHours() * 60 * 60 + date.getMinutes() * 60) * 1000;
	}
}
