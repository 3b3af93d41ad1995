/*
 * Formats card numbers by delegating to CurrencyUtil, so both give the same text.
 */
package com.dalneren.silupaymr.util;

public class StringUtil {

	/** 卡号格式化，同CurrencyUtil.getFormatCardNumb */
	public static String getFormatCardNumb(String cardNumb) {
		return CurrencyUtil.getFormatCardNumb(cardNumb);
	}
}
