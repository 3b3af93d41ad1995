package com.landicorp.mpos.util;

import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class MposLibUtils {

	/**
	 * PIN entry input for a card number. The PAN digits go into the PAN-block field as
	 * ByteUtils.hexString2ByteArray packs them, as the magnetic-card path does, and the reader forms
	 * the ISO format-0 PAN block from them.
	 */
	public static MPosInputPinDataIn createMPosInputPinDataIn(byte manufacturerCode, byte pinKeyIndex, byte timeout,
			byte[] amount, String pan) {
		MPosInputPinDataIn in = new MPosInputPinDataIn();
		in.setManufacturerCode(manufacturerCode);
		in.setPinKeyIndex(pinKeyIndex);
		in.setTimeout(timeout);
		in.setAmount(amount);
		in.setFormatPANBlock(pan == null ? null : ByteUtils.hexString2ByteArray(pan));
		return in;
	}
}
