/* Stand-in for the Newland reader SDK's PIN-entry result: the PIN block that the reader encrypted. */
package com.newland.mtype.module.common.pin;

public class PinInputEvent {

	private final byte[] encrypPin;

	public PinInputEvent(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}
}
