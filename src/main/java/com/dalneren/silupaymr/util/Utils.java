/*
 * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp string into the "MM月dd日 HH:mm:ss" display form,
 * dropping the year.
 */
package com.dalneren.silupaymr.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Utils {
	public static String formatTrans(String dataStr) {
		String s = "";
		SimpleDateFormat parseFormat, showFormat;
		try {
			parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = parseFormat.parse(dataStr);
			showFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
			s = showFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
}
