package com.landicorp.mpos.reader.model;

/**
 * An application the card offers, for the final selection.
 */
public class MPosCandidateAID {
	private byte[] aid;

	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}
}
