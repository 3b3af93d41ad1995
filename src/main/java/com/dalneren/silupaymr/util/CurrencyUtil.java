/*
 * Formats amounts to exactly two decimal places with the default locale's number format, and masks
 * card numbers for display while keeping the first and last four characters.
 */
package com.dalneren.silupaymr.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyUtil {

	/**
	 * 格式化金额.
	 *
	 * @param money 原始金额
	 * @return 格式化后的值
	 */
	
	public static String formatMoney(String money) {
		// Null or empty input yields "0.00"; commas are stripped first, so "1,234.5" parses as
		// 1234.5 and prints "1,234.50" in a locale that groups with commas.
		if (money != null && !money.equals("")) {
			String mStr = money;
			if (mStr.contains(",")) {
				mStr = mStr.replaceAll(",", "");
			}
			NumberFormat formater = DecimalFormat.getInstance();
			formater.setMaximumFractionDigits(2);
			formater.setMinimumFractionDigits(2);
			return formater.format(Double.parseDouble(mStr));
		} else {
			return "0.00";
		}
	}
	
	public static String formatMoney(double money) {
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		return formater.format(money);
	}
	
	/**卡号格式化 **/
	public static String getFormatCardNumb(String cardNumb) {
		if (cardNumb != null) {

			int i = 0;
			char[] cs = cardNumb.toCharArray();
			StringBuilder sb = new StringBuilder();
			for (i = 0; i < cs.length; i++) {
				// A 16-character input "1234567890123456" becomes "1234 ******** 3456".
				if (i > 3 && i < cs.length - 4) {
					sb.append("*");
				} else {
					sb.append(cs[i]);
				}
				if (i == 3 || i == cs.length - 5) {
					sb.append(" ");
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	
	}
	
}
