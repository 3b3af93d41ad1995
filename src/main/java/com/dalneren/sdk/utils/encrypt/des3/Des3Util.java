/*
 * Encrypts and decrypts strings with Triple DES. A fresh Cipher is built on every call, so the
 * class holds no shared state between calls.
 */
package com.dalneren.sdk.utils.encrypt.des3;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密（DESede/ECB/PKCS5Padding）。密钥取UTF-8字节，不足24字节补0，超过截断；密文为Base64（不换行）。
 * null和""原样返回；无法解密的密文返回null。
 */
public class Des3Util {

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String encode(String key, String plain) {
		if (plain == null || plain.isEmpty()) {
			return plain;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			// Encryption failure is wrapped as unchecked, whereas decode turns any failure into
			// null.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String key, String cipherText) {
		if (cipherText == null || cipherText.isEmpty()) {
			return cipherText;
		}
		try {
			// Bad Base64, a wrong key or bad padding all land in the catch below and give null.
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipherText));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// copyOf pads with zero bytes or cuts at 24. A 16-byte key gets eight zero bytes appended,
		// and only the first 24 bytes of a longer key count. UTF-8 bytes are counted, not
		// characters.
		byte[] keyBytes = Arrays.copyOf(key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8), 24);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
		return cipher;
	}
}
