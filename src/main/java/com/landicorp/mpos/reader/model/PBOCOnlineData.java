package com.landicorp.mpos.reader.model;

/**
 * The host's answer to an online request: its response code and its ICC data (TLV).
 */
public class PBOCOnlineData {
	private byte[] authRespCode;
	private byte[] onlineData;

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}
}
