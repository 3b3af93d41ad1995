package com.landicorp.mpos.reader.model;

/**
 * Card data read during EMV processing, and how the cardholder is to be verified.
 */
public class MPosEMVProcessResult {

	public enum CardHolderAuthentication {
		ONLINE_PIN_AUTH, OFFLINE_PIN_AUTH, CREDENTIAL_AUTH, IC_FALL_BACK
	}

	private String track2;
	private String cardHolderName;
	private String expireData;
	private String panSerial;
	private String pan;
	private CardHolderAuthentication authentication;
	private String credentialNo;
	private String credentialType;

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	/** YYMMDD. */
	public String getExpireData() {
		return expireData;
	}

	public void setExpireData(String expireData) {
		this.expireData = expireData;
	}

	public String getPanSerial() {
		return panSerial;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public CardHolderAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(CardHolderAuthentication authentication) {
		this.authentication = authentication;
	}

	public String getCredentialNo() {
		return credentialNo;
	}

	public String getCredentialType() {
		return credentialType;
	}
}
