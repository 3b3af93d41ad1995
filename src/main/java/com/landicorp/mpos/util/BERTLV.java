package com.landicorp.mpos.util;

/**
 * One BER-TLV item: its tag as upper-case hex text ("9F26", "FF4E") and its value bytes.
 */
public class BERTLV {
	private final String tag;
	private final byte[] value;

	public BERTLV(String hexTag, byte[] value) {
		this.tag = hexTag.toUpperCase();
		this.value = value == null ? new byte[0] : value;
	}

	public byte[] getTagBytes() {
		return ByteUtils.hexString2ByteArray(tag);
	}

	public byte[] getValueBytes() {
		return value;
	}

	/** The length of the value. */
	public int getLength() {
		return value.length;
	}

	/**
	 * Tag, length, value. The length takes one byte below 0x80, else 0x81 or 0x82 followed by one or
	 * two length bytes.
	 */
	public byte[] toBytes() {
		byte[] t = getTagBytes();
		int n = value.length;
		byte[] len = n < 0x80 ? new byte[] { (byte) n } : n < 0x100 ? new byte[] { (byte) 0x81, (byte) n }
				: new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n };
		byte[] out = new byte[t.length + len.length + n];
		System.arraycopy(t, 0, out, 0, t.length);
		System.arraycopy(len, 0, out, t.length, len.length);
		System.arraycopy(value, 0, out, t.length + len.length, n);
		return out;
	}
}
