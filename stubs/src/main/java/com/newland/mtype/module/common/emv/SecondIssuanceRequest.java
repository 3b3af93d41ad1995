/* Stand-in for the Newland reader SDK's second-issuance request: the host's answer handed to the card. */
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {

	private String authorisationResponseCode;
	private byte[] onlineData;

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	/** "00" approves; any other code declines. */
	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}

	/** The issuer's TLV data (91, 71, 72), or null. */
	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}
}
