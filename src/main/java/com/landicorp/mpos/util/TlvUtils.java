package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class TlvUtils {

	/**
	 * Parses one level of BER-TLV. Keys are upper-case hex tags; a tag whose first byte has all five
	 * low bits set goes on while its next bytes have bit 8 set. Constructed tags (FFxx, 71, 72) are
	 * not descended into: their raw value is kept. A repeated tag keeps its last value, null input
	 * gives an empty table, and a truncated last item is dropped.
	 */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
		if (data == null) {
			return table;
		}
		int i = 0;
		while (i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F) {
				while (i < data.length && (data[i++] & 0x80) != 0) {
				}
			}
			String tag = ByteUtils.byte2hex(Arrays.copyOfRange(data, start, i));
			if (i >= data.length) {
				break;
			}
			int len = data[i++] & 0xFF;
			if ((len & 0x80) != 0) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0 && i < data.length) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			if (i + len > data.length) {
				break;
			}
			table.put(tag, new BERTLV(tag, Arrays.copyOfRange(data, i, i + len)));
			i += len;
		}
		return table;
	}

	/** The items one after another; null gives no bytes. */
	public static byte[] build(List<BERTLV> tlvs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tlvs != null) {
			for (BERTLV tlv : tlvs) {
				byte[] b = tlv.toBytes();
				out.write(b, 0, b.length);
			}
		}
		return out.toByteArray();
	}
}
