package com.landicorp.mpos.util;

import java.util.Arrays;

public class StringUtil {

	/** Upper-case hex of the first len bytes; null gives null. */
	public static String bytesToHexString(byte[] b, int len) {
		return b == null ? null : ByteUtils.byte2hex(Arrays.copyOf(b, len));
	}

	/** Bytes of a hex text (see ByteUtils.hexString2ByteArray); null gives null. */
	public static byte[] hexStringToBytes(String hex) {
		return hex == null ? null : ByteUtils.hexString2ByteArray(hex);
	}
}
