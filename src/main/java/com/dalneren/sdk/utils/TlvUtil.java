/*
 * Parses a hex string of top-level BER-TLV elements into an ordered list or a map by tag. A
 * constructed value comes back as raw hex and is not descended into. Malformed input raises
 * IllegalArgumentException.
 */
package com.dalneren.sdk.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * BER-TLV解析（只解析最外层）
 */
public class TlvUtil {

	/**
	 * 按标签（大写）取各数据元，同一标签出现多次时保留最后一个
	 */
	public static Map<String, Tlv> builderTlvMap(String hex) {
		// LinkedHashMap keeps each tag at its first-seen position even when a later duplicate
		// replaces the element.
		Map<String, Tlv> map = new LinkedHashMap<String, Tlv>();
		for (Tlv tlv : builderTlvList(hex)) {
			map.put(tlv.getTag(), tlv);
		}
		return map;
	}

	/**
	 * 按顺序取各数据元，格式不对时抛出IllegalArgumentException
	 */
	public static List<Tlv> builderTlvList(String hex) {
		// Odd length cannot be whole bytes; an empty string passes and yields an empty list.
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("TLV长度不正确");
		}
		List<Tlv> list = new ArrayList<Tlv>();
		int pos = 0;
		int end = hex.length();
		while (pos < end) {
			int tagStart = pos;
			int b = readByte(hex, pos);
			pos += 2;
			// Low five bits all set mean a multi-byte tag, and each following byte with bit 8 set
			// adds another; e.g. 9F 26 stops after 26.
			if ((b & 0x1F) == 0x1F) {
				do {
					b = readByte(hex, pos);
					pos += 2;
				} while ((b & 0x80) != 0);
			}
			String tag = hex.substring(tagStart, pos).toUpperCase();
			int len = readByte(hex, pos);
			pos += 2;
			// Above 0x80 the low bits count the length bytes that follow, at most three; e.g. 82
			// 01 2C gives 300. Exactly 0x80 is rejected.
			if (len > 0x80) {
				int count = len & 0x7F;
				if (count > 3) {
					throw new IllegalArgumentException("TLV长度不正确：" + tag);
				}
				len = 0;
				for (int i = 0; i < count; i++) {
					len = (len << 8) | readByte(hex, pos);
					pos += 2;
				}
			} else if (len == 0x80) {
				throw new IllegalArgumentException("TLV长度不正确：" + tag);
			}
			// Checked before substring, so a short value raises this parse error instead of an
			// index exception.
			if (pos + len * 2 > end) {
				throw new IllegalArgumentException("TLV数据不足：" + tag);
			}
			list.add(new Tlv(tag, len, hex.substring(pos, pos + len * 2)));
			pos += len * 2;
		}
		return list;
	}

	private static int readByte(String hex, int pos) {
		if (pos + 2 > hex.length()) {
			throw new IllegalArgumentException("TLV数据不足");
		}
		// Non-hex characters make parseInt throw NumberFormatException, which is itself an
		// IllegalArgumentException.
		return Integer.parseInt(hex.substring(pos, pos + 2), 16);
	}
}
