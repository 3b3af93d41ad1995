/*
 * Holds one decoded BER-TLV element and re-encodes it to hex, choosing the length form from the
 * byte count.
 */
package com.dalneren.sdk.utils;

import java.io.Serializable;

/**
 * 一个BER-TLV数据元：标签、长度（字节数）、值（十六进制）
 */
public class Tlv implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tag;// 标签，大写十六进制

	private int length;// 值的字节数

	private String value;// 值，十六进制

	public Tlv(String tag, int length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public int getLength() {
		return length;
	}

	public String getValue() {
		return value;
	}

	/** The element as BER-TLV hex (upper case), as it travels. */
	public String toHex() {
		String lenHex;
		// Under 128 the length is a single byte; otherwise 81 is followed by one byte or 82 by
		// two. For example, 200 gives 81C8 and 300 gives 82012C.
		if (length < 0x80) {
			lenHex = String.format("%02X", length);
		} else if (length < 0x100) {
			lenHex = String.format("81%02X", length);
		} else {
			lenHex = String.format("82%04X", length);
		}
		// Only the value is upper-cased here; the tag is used exactly as stored.
		return tag + lenHex + value.toUpperCase();
	}

	@Override
	public String toString() {
		return "Tlv [tag=" + tag + ", length=" + length + ", value=" + value + "]";
	}
}
