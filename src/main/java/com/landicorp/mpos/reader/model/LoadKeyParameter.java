/*
 * Input shared by the four work-key loads: masterKeyIndex goes under KEY_INDEX, keyID under KEY_ID
 * and key under KEY_DATA. The two bytes are primitives, so they are always sent, and a null key
 * drops KEY_DATA.
 */
package com.landicorp.mpos.reader.model;

public class LoadKeyParameter {
	private byte masterKeyIndex;
	private byte keyID;
	/** The key under the master key, followed by its check value. */
	private byte[] key;

	public byte getMasterKeyIndex() {
		return masterKeyIndex;
	}

	public void setMasterKeyIndex(byte masterKeyIndex) {
		this.masterKeyIndex = masterKeyIndex;
	}

	public byte getKeyID() {
		return keyID;
	}

	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}
}
