/*
 * Hashes text with MD5 and returns it as hex.
 */
package com.dalneren.silupaymr.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Util {

	/**
	 * UTF-8字节的MD5，小写十六进制
	 */
	public static String getMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF makes negative bytes print as two digits, so the output is
				// always 32 characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this branch is not
			// expected to run.
			throw new IllegalStateException(e);
		}
	}
}
