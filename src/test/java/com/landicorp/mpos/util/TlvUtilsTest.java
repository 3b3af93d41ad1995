/*
 * Checks BER-TLV handling and command framing, with every input written as hex and turned into
 * bytes by the hex helper. TlvUtils.parseTLV reads one level of tags into a table, and
 * BERTLV.toBytes encodes single elements. InstructionPacker wraps an add-public-key command in a
 * header with a length, and splits a reader reply into its data and its two status bytes.
 */
package com.landicorp.mpos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landicorp.mpos.reader.InstructionPacker;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class TlvUtilsTest {

	private static byte[] hex(String s) {
		return ByteUtils.hexString2ByteArray(s);
	}

	@Test
	public void parsesOneLevelWithMultiByteTagsAndNullInput() {
		// FF56 and 71 are constructed, yet their raw values are kept; 9F27 inside FF56 is not a key.
		Hashtable<String, BERTLV> t = TlvUtils.parseTLV(hex("FF56049F270180" + "7103860100" + "9F2602AABB" + "DF81010100"));
		assertEquals(4, t.size());
		assertArrayEquals(hex("9F270180"), t.get("FF56").getValueBytes());
		assertArrayEquals(hex("860100"), t.get("71").getValueBytes());
		assertArrayEquals(hex("AABB"), t.get("9F26").getValueBytes());
		assertEquals(1, t.get("DF8101").getLength());
		// A null input gives an empty table, not an exception.
		assertTrue(TlvUtils.parseTLV(null).isEmpty());
	}

	@Test
	public void longLengthsRoundTrip() {
		byte[] v200 = new byte[200];
		byte[] v300 = new byte[300];
		Arrays.fill(v300, (byte) 7);
		// 200 is over 127, so the length takes the long form: 81 followed by the one byte C8. For
		// 300 (0x012C), two length bytes are needed, giving 82 01 2C.
		byte[] a = new BERTLV("DF02", v200).toBytes();
		byte[] b = new BERTLV("FF32", v300).toBytes();
		assertArrayEquals(hex("DF0281C8"), Arrays.copyOf(a, 4));
		assertArrayEquals(hex("FF3282012C"), Arrays.copyOf(b, 5));
		// Both encodings are joined into one buffer, so the parser must step over each long-form
		// length to find the next tag.
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		Hashtable<String, BERTLV> t = TlvUtils.parseTLV(both);
		assertArrayEquals(v200, t.get("DF02").getValueBytes());
		assertArrayEquals(v300, t.get("FF32").getValueBytes());
	}

	@Test
	public void framesCarryTwoByteLengthAndRepliesSplitStatus() throws Exception {
		InstructionPacker packer = new InstructionPacker();
		MPosAddPublicKeyParameter key = new MPosAddPublicKeyParameter();
		key.setRid(hex("A000000333"));
		key.setIndex((byte) 0x80);
		key.setMod(new byte[248]);
		byte[] frame = packer.packAddPubKey(key);
		assertArrayEquals(hex("FF810200"), Arrays.copyOf(frame, 4));
		// Bytes 4 and 5 hold the body length, high byte first, and it counts everything after the
		// six-byte header.
		assertEquals(frame.length - 6, (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF));
		// The body is plain TLV, and the key index set above comes back under tag 9F22.
		assertArrayEquals(new byte[] { (byte) 0x80 },
				TlvUtils.parseTLV(Arrays.copyOfRange(frame, 6, frame.length)).get("9F22").getValueBytes());

		// A reply made of only the two status bytes has no data, so getData is null.
		BasicResponsePacket ok = packer.parseResponse(hex("9000"));
		assertNull(ok.getData());
		// The last two bytes are taken as SW1 and SW2, and every byte before them becomes the
		// data.
		BasicResponsePacket card = packer.parseResponse(hex("FF4E01026A82"));
		assertArrayEquals(hex("FF4E0102"), card.getData());
		assertEquals(0x6A, card.getSw1() & 0xFF);
		assertEquals(0x82, card.getSw2() & 0xFF);
		// A reply shorter than the two status bytes gives null instead of a packet.
		assertNull(packer.parseResponse(hex("90")));
	}
}
