/*
 * Static helpers for the card reader layer that keep no state. They turn amount text into a
 * 12-digit string, convert between bytes, hex text and single-byte characters, hash data and fill
 * buffers with random bytes. They also format money for display and split a work key string. Only
 * formatMoney(String) calls another helper, parsing its text and delegating to
 * formatMoney(double).
 */
package com.dalneren.sdk.device.utils;

import android.annotation.SuppressLint;

import com.landicorp.mpos.util.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;

@SuppressLint("DefaultLocale")
public class DeviceUtils {

	/**
	 * Scales the amount to cents without rounding and left-pads it to 12 digits, so "12.5" becomes
	 * "1250" and then "000000001250", "7" becomes "700", and "1.239" is cut to "123"; strings
	 * longer than 12 digits get no padding, and null or empty input returns null.
	 */
	public static byte[] amountStr2Bcd(String amount) {
		if (amount != null && !"".equals(amount)) {
			String[] tempArr = amount.split("\\.");
			String amountInt;
			if (tempArr.length < 2) {
				amountInt = amount + "00";
			} else {
				if (tempArr[1].length() == 1) {
					tempArr[1] += "0";
				} else if (tempArr[1].length() > 2) {
					tempArr[1] = tempArr[1].substring(0, 2);
				}
				amountInt = tempArr[0] + tempArr[1];
			}
			int len = amountInt.length();
			for (int i = 0; i < 12 - len; i++) {
				amountInt = "0" + amountInt;
			}
			return ByteUtils.hexString2ByteArray(amountInt);
		} else {
			return null;
		}
	}

	/**
	 * Each byte is masked to 0-255 and written as two lowercase hex digits, so {0x0A, (byte)0xFF}
	 * gives "0aff"; null input gives an empty string.
	 */
	public static String bytes2Hex(byte[] bts) {
		String hex = "";
		String tmp = null;
		if (bts != null) {

			for (int i = 0; i < bts.length; i++) {
				tmp = (java.lang.Integer.toHexString(bts[i] & 0xFF));
				if (tmp.length() == 1) {
					hex += "0";
				}
				hex += tmp;
			}
		}
		return hex;
	}

	public static byte[] digestEncrypt(byte[] data, String encName) {
		byte[] result;
		try {
			// A null or empty algorithm name falls back to MD5; an unknown name prints a message
			// and returns null.
			MessageDigest md = MessageDigest
					.getInstance((encName == null || encName.equals("") ? "MD5"
							: encName));
			md.update(data);
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Invalid algorithm.");
			result = null;
		}
		return result;
	}

	public static byte[] hex2Bytes(String hex) {
		String s = hex.toUpperCase();
		// Two hex digits fill one byte, high nibble first, and an odd count leaves the last digit
		// in a high nibble, so "ABC" gives {0xAB, 0xC0}.
		int length = (s.length() + 1) / 2;

		byte result[] = new byte[length];

		int ch, pos = 0;
		for (int i = 0; i < s.length(); i++) {
			// ASCII arithmetic: '7' minus 0x30 is 7, and 'A' minus 0x30 is 17, minus 7 more is 10;
			// the upper-casing above lets lowercase letters work the same way.
			ch = s.charAt(i) - 0x30;
			if (ch > 9)
				ch -= 0x7;

			if (i % 2 == 0) {
				result[pos] = (byte) ((result[pos] & 0x0F) | (byte) ch << 4);
			} else {
				result[pos] = (byte) ((result[pos] & 0xF0) | (byte) ch);
				pos++;
			}
		}
		return result;
	}

	public static void generateRandom(byte[] buffer) {
		SecureRandom ran = new SecureRandom();
		ran.nextBytes(buffer);
	}

	public static String byteToAscii(byte[] bt) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bt.length; i++) {
			sb.append((char) bt[i]);
		}
		return sb.toString();
	}

	/**
	 * ascii字符串转化成字符串
	 * 
	 * @param content
	 * @return
	 */
	public static String AsciiStringToString(String content) {
		String result = "";
		int length = content.length() / 2;
		// Each pair of hex digits becomes one char, so "3132" gives "12"; a trailing odd digit is
		// ignored.
		for (int i = 0; i < length; i++) {
			String c = content.substring(i * 2, i * 2 + 2);
			int code = hexStringToAlgorism(c);
			char ch = (char) code;
			String chStr = String.valueOf(ch);
			result += chStr;
		}
		return result;
	}

	/**
	 * 十六进制字符串转化成整数
	 * 
	 * @param hex
	 * @return
	 */
	public static int hexStringToAlgorism(String hex) {
		hex = hex.toUpperCase();
		int max = hex.length();
		int result = 0;
		for (int i = max; i > 0; i--) {
			char c = hex.charAt(i - 1);
			int algorism = 0;
			if (c >= '0' && c <= '9') {
				algorism = c - '0';
			} else {
				algorism = c - 55;
			}
			// Digits are read right to left with rising powers of 16, so "1F" gives 15 + 1*16 =
			// 31.
			result += Math.pow(16, max - i) * algorism;
		}
		return result;
	}

	/**
	 * 保留小数点后俩位
	 * 
	 * @param money
	 * @return
	 */
	public static String formatMoney(String money) {
		return formatMoney(Double.parseDouble(money));
	}

	/**
	 * 保留小数点后俩位
	 * 
	 * @param money
	 * @return
	 */
	public static String formatMoney(double money) {
		NumberFormat formater = null;
		// The output follows the default locale, including its grouping and decimal separators,
		// and always shows exactly two decimals.
		formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		return formater.format(money);
	}

	/**
	 * 把字符串转换成asicc码数组
	 * 
	 * @param string
	 * @return
	 */
	public static byte[] string2AsciiByteArray(String string) {
		byte[] bs = new byte[string.length()];
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			bs[i] = (byte) (c);
		}
		return bs;
	}

	/**
	 * 分割workkey
	 * 
	 * @param workkey
	 * @return
	 */
	public static String[] parseWorkKey(String workkey) {
		// Needs at least 80 characters: characters 0-39 go to index 1, characters 40-79 to index 2
		// and the rest to index 0.
		String keys[] = new String[3];
		keys[1] = workkey.substring(0, 40);
		keys[2] = workkey.substring(40, 80);
		keys[0] = workkey.substring(80);

		return keys;
	}
}
