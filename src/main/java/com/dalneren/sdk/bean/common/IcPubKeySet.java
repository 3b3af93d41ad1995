/*
 * Groups eight Tlv values (rid, index, validity, hash tag, algorithm tag, key mod, key index and
 * key mac) into one serializable set, with a getter and setter per value. Serializing an instance
 * also needs each stored Tlv to be serializable, otherwise Java raises NotSerializableException.
 */
package com.dalneren.sdk.bean.common;

import com.dalneren.sdk.utils.Tlv;

import java.io.Serializable;

public class IcPubKeySet implements Serializable {
	private static final long serialVersionUID = -7901380220021354842L;

	/**
	 * No defaults: each Tlv stays null until its setter is called.
	 */
	private Tlv rid;
	private Tlv index;
	private Tlv validity;
	private Tlv hashTag;
	private Tlv algorithmTag;
	private Tlv keyMod;
	private Tlv keyIndex;
	private Tlv keyMac;
	
	public IcPubKeySet() {
	}

	public Tlv getRid() {
		return rid;
	}

	public void setRid(Tlv rid) {
		this.rid = rid;
	}

	public Tlv getIndex() {
		return index;
	}

	public void setIndex(Tlv index) {
		this.index = index;
	}

	public Tlv getValidity() {
		return validity;
	}

	public void setValidity(Tlv validity) {
		this.validity = validity;
	}

	public Tlv getHashTag() {
		return hashTag;
	}

	public void setHashTag(Tlv hashTag) {
		this.hashTag = hashTag;
	}

	public Tlv getAlgorithmTag() {
		return algorithmTag;
	}

	public void setAlgorithmTag(Tlv algorithmTag) {
		this.algorithmTag = algorithmTag;
	}

	public Tlv getKeyMod() {
		return keyMod;
	}

	public void setKeyMod(Tlv keyMod) {
		this.keyMod = keyMod;
	}

	public Tlv getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(Tlv keyIndex) {
		this.keyIndex = keyIndex;
	}

	public Tlv getKeyMac() {
		return keyMac;
	}

	public void setKeyMac(Tlv keyMac) {
		this.keyMac = keyMac;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Relies on each Tlv's own toString for its part of the output, and an unset field prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "IcPubKeySet [rid=" + rid + ", index=" + index + ", validity="
				+ validity + ", hashTag=" + hashTag + ", algorithmTag="
				+ algorithmTag + ", keyMod=" + keyMod + ", keyIndex="
				+ keyIndex + ", keyMac=" + keyMac + "]";
	}
	
	
}
