/*
 * Holds a reply as parseResponse splits it: all bytes but the last two, then SW1 and SW2. The
 * array is stored as passed, and success is SW1 0x90 with SW2 0x00.
 */
package com.landicorp.mpos.reader.model;

/**
 * A reader reply split into its data and its status word.
 */
public class BasicResponsePacket {
	private final byte[] data;
	private final byte sw1;
	private final byte sw2;

	/** data is null when the reply holds only the status word. */
	public BasicResponsePacket(byte[] data, byte sw1, byte sw2) {
		this.data = data;
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	public byte[] getData() {
		return data;
	}

	public byte getSw1() {
		return sw1;
	}

	public byte getSw2() {
		return sw2;
	}
}
