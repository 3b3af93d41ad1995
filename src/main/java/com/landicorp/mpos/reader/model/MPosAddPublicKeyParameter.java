/*
 * packAddPubKey sends these six values. packDeletePubKey uses only the RID and index, and
 * packClearPubKey takes just an index.
 */
package com.landicorp.mpos.reader.model;

/**
 * A CA public key: RID, index, expiry, modulus, exponent and hash.
 */
public class MPosAddPublicKeyParameter {
	/**
	 * Sent under the AID tag, since ReaderTags uses AID for a CA key's RID too.
	 */
	private byte[] rid;
	/**
	 * A primitive, so CAPK_INDEX is always sent and defaults to 0 when unset.
	 */
	private byte index;
	/**
	 * Sent as CAPK_EXPIRY; any array left null is omitted from the frame.
	 */
	private byte[] expireData;
	private byte[] mod;
	private byte[] exp;
	private byte[] hash;

	public byte[] getRid() {
		return rid;
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}

	public byte getIndex() {
		return index;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public byte[] getExpireData() {
		return expireData;
	}

	public void setExpireData(byte[] expireData) {
		this.expireData = expireData;
	}

	public byte[] getMod() {
		return mod;
	}

	public void setMod(byte[] mod) {
		this.mod = mod;
	}

	public byte[] getExp() {
		return exp;
	}

	public void setExp(byte[] exp) {
		this.exp = exp;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}
}
