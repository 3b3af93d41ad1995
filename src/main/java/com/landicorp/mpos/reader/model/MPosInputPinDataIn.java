package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {
	private byte pinKeyIndex;
	private byte manufacturerCode;
	/** Seconds. */
	private byte timeout;
	/** 6-byte BCD. */
	private byte[] amount;
	/** The PAN digits, packed two to a byte with an F filler (ByteUtils.hexString2ByteArray). */
	private byte[] formatPANBlock;

	public byte getPinKeyIndex() {
		return pinKeyIndex;
	}

	public void setPinKeyIndex(byte pinKeyIndex) {
		this.pinKeyIndex = pinKeyIndex;
	}

	public byte getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public byte getTimeout() {
		return timeout;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public byte[] getAmount() {
		return amount;
	}

	public void setAmount(byte[] amount) {
		this.amount = amount;
	}

	public byte[] getFormatPANBlock() {
		return formatPANBlock;
	}

	public void setFormatPANBlock(byte[] formatPANBlock) {
		this.formatPANBlock = formatPANBlock;
	}
}
