package com.landicorp.mpos.reader.model;

/**
 * The reader's capability bytes (tag FF2F).
 */
public class MPosCapability {
	private final byte[] capability;

	public MPosCapability(byte[] capability) {
		this.capability = capability;
	}

	public byte[] getCapability() {
		return capability;
	}
}
