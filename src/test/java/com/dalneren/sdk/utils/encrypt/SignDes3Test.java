/*
 * Checks the signature and triple-DES helpers the requests use. The signature is the MD5 of the
 * pair values ordered by name, followed by the key. The DES helpers are checked against a known
 * ciphertext, for round trips and key length handling, and with null, empty and malformed input.
 */
package com.dalneren.sdk.utils.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.util.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignDes3Test {

	private static final String KEY = "abcdefghijklmnopqrstuvwx";

	@Test
	public void signSortsByNameJoinsValuesAndKey() {
		// The known MD5 of "abc" fixes the output as lower-case hex, and the second value covers
		// non-ASCII text.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5String("abc"));
		assertEquals("db06c78d1e24cf708a14ce81c9b617ec", MD5Util.getMD5String("测试"));
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(Arrays.asList(
				new BasicNameValuePair("version", "1.0"), new BasicNameValuePair("app_key", "APPKEY0001"),
				new BasicNameValuePair("mobile", null)));
		// Sorted by name (app_key, mobile, version), the values join as "APPKEY0001", "null" and
		// "1.0", then the key; a null value joins as the text null.
		assertEquals(MD5Util.getMD5String("APPKEY0001" + "null" + "1.0" + KEY), SignUtil.signNameValue(pairs, KEY));
	}

	@Test
	public void des3SchemeRoundTripAndEdgeCases() {
		// DESede/ECB/PKCS5Padding, Base64, the same as openssl des-ede3 with this key
		assertEquals("25c/PxA35hbW0rfMDJZ/MhVAjW/hWAWj", Des3Util.encode(KEY, "6222021234567890"));
		assertEquals("6222021234567890", Des3Util.decode(KEY, "25c/PxA35hbW0rfMDJZ/MhVAjW/hWAWj"));
		assertEquals("测试商户", Des3Util.decode("YOUR_SECRET_KEY", Des3Util.encode("YOUR_SECRET_KEY", "测试商户")));
		// the key is zero-padded or cut to 24 bytes
		assertEquals(Des3Util.encode("abc\0\0", "x"), Des3Util.encode("abc", "x"));
		assertEquals(Des3Util.encode(KEY, "x"), Des3Util.encode(KEY + "EXTRA", "x"));
		char[] longText = new char[300];
		Arrays.fill(longText, '9');
		// The Base64 output has no line breaks even for long input, so it can go into a form field
		// as it is.
		assertFalse(Des3Util.encode(KEY, new String(longText)).contains("\n"));
		assertNull(Des3Util.encode(KEY, null));
		assertNull(Des3Util.decode(KEY, null));
		assertEquals("", Des3Util.encode(KEY, ""));
		assertEquals("", Des3Util.decode(KEY, ""));
		// Input that is not Base64, or that the cipher cannot decrypt, gives null rather than an
		// exception.
		assertNull(Des3Util.decode(KEY, "not base64!"));
		assertNull(Des3Util.decode(KEY, "AAAA"));
	}
}
