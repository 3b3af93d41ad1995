/*
 * Holds the result of starting a PBOC card flow: a decision among four options, IC card data and
 * password data, all null until their setters run.
 */
package com.landicorp.mpos.reader.model;

public class StartPBOCResult {
	private StartPBOCResultOption option = null;
	private byte[] icCardData = null;
	private byte[] pwdData = null;

	public enum StartPBOCResultOption {
		APPROVE, DENIAL, ONLINE_REQUEST, IC_FALL_BACK
	}

	public byte[] getPwdData() {
		return pwdData;
	}
	
	public void setPwdData(byte[] pwdData) {
		this.pwdData = pwdData;
	}

	public StartPBOCResultOption getOption() {
		return option;
	}

	public void setOption(StartPBOCResultOption option) {
		this.option = option;
	}

	public byte[] getICCardData() {
		return icCardData;
	}

	public void setICCardData(byte[] icCardData) {
		this.icCardData = icCardData;
	}

}
