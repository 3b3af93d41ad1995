package com.landicorp.mpos.reader.model;

/**
 * The issuer's answer handed to the card: authentication data (tag 91), response code (8A) and
 * scripts (71, 72).
 */
public class MPosPBOCOnlineData {
	private byte[] issuerAuthentication;
	private byte[] authorizationRespCode;
	private byte[] script71;
	private byte[] script72;

	public byte[] getIssuerAuthentication() {
		return issuerAuthentication;
	}

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public byte[] getAuthorizationRespCode() {
		return authorizationRespCode;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public byte[] getScript71() {
		return script71;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public byte[] getScript72() {
		return script72;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}
}
