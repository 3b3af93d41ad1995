/*
 * Encodes bytes as a single line of Base64, with no line breaks inserted.
 */
package com.dalneren.sdk.utils;

/**
 * Base64编码（不换行），交给系统的android.util.Base64
 */
public class Base64 {

	public static byte[] encode(byte[] input) {
		return android.util.Base64.encode(input, android.util.Base64.NO_WRAP);
	}
}
