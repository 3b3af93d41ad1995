/*
 * Stand-in support: the key, PIN-block and MAC schemes that the simulated card readers
 * (com.landicorp.robert.comm.api, com.newland.mtype) and the gateway replacement (stubs/gateway)
 * share. A real reader and the real gateway compute these in hardware and on the server; the client
 * code only carries the bytes. Chosen once here:
 * - keys are 16-byte double-length 3DES keys, ECB, no padding;
 * - a check value (KCV) is the first 4 bytes of 3DES(key, 8 zero bytes);
 * - a work key travels as 20 bytes: 3DES(TMK, key) followed by its KCV (40 hex);
 * - the transfer key is 16 random bytes, RSA/ECB/PKCS1 under the gateway's public key (X.509 DER, hex);
 *   the TMK travels as 3DES(transfer key, TMK), 16 bytes;
 * - the PIN block is ISO 9564 format 0 under the PIN key;
 * - the MAC is ANSI X9.19 (single-DES CBC with the left key half, the last block 3DES), data padded
 *   with zero bytes to a multiple of 8; 8 bytes.
 */
package com.dalneren.stubs;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.landicorp.mpos.util.ByteUtils;

public final class PosKeys {

	private PosKeys() {
	}

	public static byte[] hex(String s) {
		return ByteUtils.hexString2ByteArray(s);
	}

	public static String hex(byte[] b) {
		return ByteUtils.byte2hex(b);
	}

	private static byte[] des(String alg, int mode, byte[] key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, alg));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] key24(byte[] k16) {
		byte[] k = Arrays.copyOf(k16, 24);
		System.arraycopy(k16, 0, k, 16, 8);
		return k;
	}

	public static byte[] encrypt(byte[] key16, byte[] data) {
		return des("DESede", Cipher.ENCRYPT_MODE, key24(key16), data);
	}

	public static byte[] decrypt(byte[] key16, byte[] data) {
		return des("DESede", Cipher.DECRYPT_MODE, key24(key16), data);
	}

	public static byte[] kcv(byte[] key16) {
		return Arrays.copyOf(encrypt(key16, new byte[8]), 4);
	}

	/** A work key as it travels: 3DES(tmk, key) and its KCV, 20 bytes. */
	public static byte[] wrapWorkKey(byte[] tmk, byte[] key16) {
		byte[] out = Arrays.copyOf(encrypt(tmk, key16), 20);
		System.arraycopy(kcv(key16), 0, out, 16, 4);
		return out;
	}

	/** Opens a 20-byte work key; null when its check value does not match. */
	public static byte[] unwrapWorkKey(byte[] tmk, byte[] wrapped) {
		byte[] key = decrypt(tmk, Arrays.copyOf(wrapped, 16));
		return Arrays.equals(kcv(key), Arrays.copyOfRange(wrapped, 16, 20)) ? key : null;
	}

	public static byte[] rsaEncrypt(byte[] x509PublicKey, byte[] data) {
		try {
			PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509PublicKey));
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, pub);
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] rsaDecrypt(PrivateKey key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** ISO 9564 format 0 PIN block under the PIN key. */
	public static byte[] pinBlock(byte[] pik, String pin, String pan) {
		return encrypt(pik, clearPinBlock(pin, pan));
	}

	/** Reads the PIN out of a format-0 block; null when the block is malformed. */
	public static String pinFromBlock(byte[] pik, byte[] block, String pan) {
		byte[] clear = decrypt(pik, block);
		byte[] panPart = panBlock(pan);
		for (int i = 0; i < 8; i++) {
			clear[i] ^= panPart[i];
		}
		String s = hex(clear);
		int len = Integer.parseInt(s.substring(0, 2), 16);
		if (s.charAt(0) != '0' || len < 4 || len > 12) {
			return null;
		}
		return s.substring(2, 2 + len);
	}

	private static byte[] clearPinBlock(String pin, String pan) {
		StringBuilder sb = new StringBuilder(String.format("%02X", pin.length())).append(pin);
		while (sb.length() < 16) {
			sb.append('F');
		}
		byte[] pinPart = hex(sb.toString());
		byte[] panPart = panBlock(pan);
		for (int i = 0; i < 8; i++) {
			pinPart[i] ^= panPart[i];
		}
		return pinPart;
	}

	private static byte[] panBlock(String pan) {
		String digits = pan.substring(0, pan.length() - 1);
		String last12 = digits.substring(Math.max(0, digits.length() - 12));
		StringBuilder sb = new StringBuilder("0000");
		for (int i = last12.length(); i < 12; i++) {
			sb.append('0');
		}
		return hex(sb.append(last12).toString());
	}

	/** ANSI X9.19 MAC over the data, padded with zero bytes. */
	public static byte[] mac(byte[] mak16, byte[] data) {
		int n = (data.length + 7) / 8 * 8;
		byte[] padded = Arrays.copyOf(data, Math.max(n, 8));
		byte[] left = Arrays.copyOf(mak16, 8);
		byte[] block = new byte[8];
		for (int off = 0; off < padded.length; off += 8) {
			for (int i = 0; i < 8; i++) {
				block[i] ^= padded[off + i];
			}
			if (off + 8 < padded.length) {
				block = des("DES", Cipher.ENCRYPT_MODE, left, block);
			}
		}
		return encrypt(mak16, block);
	}
}
