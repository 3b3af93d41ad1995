/*
 * Turns a yyyy-MM-dd string into a weekday index.
 */
package com.dalneren.silupaymr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonUtil {

	/**
	 * @param date "yyyy-MM-dd"
	 * @return 0 Sunday ... 6 Saturday, -1 when the date cannot be read
	 */
	public static int getWeekdayOfDateTime(String date) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting SUNDAY gives 0
			// to 6; a Monday gives 2 - 1 = 1.
			return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		} catch (ParseException e) {
			return -1;
		}
	}
}
