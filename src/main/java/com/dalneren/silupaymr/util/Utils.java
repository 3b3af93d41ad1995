package com.dalneren.silupaymr.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Utils {
	public static String formatTrans(String dataStr) {
		String s = "";
		SimpleDateFormat sdf01, sdf02;
		try {
			sdf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf01.parse(dataStr);
			sdf02 = new SimpleDateFormat("MM月dd日 HH:mm:ss");
			s = sdf02.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
}
