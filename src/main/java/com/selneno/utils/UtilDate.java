/*
 * Formats the device's current local time by concatenating Calendar fields into strings.
 */
package com.selneno.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilDate {

	public static String getCurrentSysDate() {

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		String curDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");
		int hourofDay = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		// Calendar months are zero-based, hence the +1. Fields are not zero-padded, and day, hour,
		// minute and second are joined with no separator: day 5, month index 2, 9:07:03 gives the
		// year followed by "-3-5973".
		curDate = (currentYear)
				+ "-" + (currentMonth + 1) + "-" + currentDay
				+ "" + hourofDay + "" + min + "" + sec;

		return curDate;
	}

	public static String getCurrentSysDateDDMMYYY() {

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		String curDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		// Day 5, month index 2 gives "5-3-" followed by the year, with single digits left
		// unpadded.
		curDate = (currentDay)
				+ "-" + (currentMonth + 1) + "-" + currentYear;
		return curDate;
	}
}
