/*
 * Passes its five arguments unchanged to MposLibUtils.createMPosInputPinDataIn and returns the
 * object it builds, the input type packInputPin frames.
 */
package com.landicorp.android.mpos.reader.util;

import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.util.MposLibUtils;

public class PinInputBuilder {

	/** Same input as MposLibUtils.createMPosInputPinDataIn. */
	public static MPosInputPinDataIn build(byte manufacturerCode, byte pinKeyIndex, byte timeout, byte[] amount,
			String pan) {
		return MposLibUtils.createMPosInputPinDataIn(manufacturerCode, pinKeyIndex, timeout, amount, pan);
	}
}
