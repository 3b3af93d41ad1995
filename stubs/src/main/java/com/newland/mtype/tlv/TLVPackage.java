/* Stand-in for the Newland reader SDK's TLV package: tag/value pairs kept in order, packed as BER-TLV. */
package com.newland.mtype.tlv;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLVPackage {

	private final Map<Integer, byte[]> items = new LinkedHashMap<>();

	public void append(int tag, byte[] value) {
		items.put(tag, value);
	}

	public byte[] getValue(int tag) {
		return items.get(tag);
	}

	public byte[] pack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> e : items.entrySet()) {
			int tag = e.getKey();
			for (int shift = 24; shift >= 0; shift -= 8) {
				if ((tag >>> shift) != 0 || shift == 0) {
					out.write(tag >>> shift);
				}
			}
			int len = e.getValue().length;
			if (len > 0xFF) {
				out.write(0x82);
				out.write(len >> 8);
			} else if (len > 0x7F) {
				out.write(0x81);
			}
			out.write(len);
			out.write(e.getValue(), 0, len);
		}
		return out.toByteArray();
	}

	/** Reads one level of BER-TLV; constructed values (71, 72) stay whole. */
	public static TLVPackage unpack(byte[] data) {
		TLVPackage pkg = new TLVPackage();
		int i = 0;
		while (i < data.length) {
			int tag = data[i++] & 0xFF;
			if (tag == 0x00 || tag == 0xFF) {
				continue;
			}
			if ((tag & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (data[i] & 0xFF);
				} while ((data[i++] & 0x80) != 0);
			}
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				while (n-- > 0) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			byte[] value = new byte[len];
			System.arraycopy(data, i, value, 0, len);
			pkg.append(tag, value);
			i += len;
		}
		return pkg;
	}
}
