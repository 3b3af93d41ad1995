/* Stand-in for the Newland reader SDK's EMV transaction data: what the card and the terminal put into it. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

public class EmvTransInfo {

	final TLVPackage tags = new TLVPackage();
	private final String cardNo;
	private final String cardSequenceNumber;
	private final String cardExpirationDate;

	EmvTransInfo(String cardNo, String cardSequenceNumber, String cardExpirationDate) {
		this.cardNo = cardNo;
		this.cardSequenceNumber = cardSequenceNumber;
		this.cardExpirationDate = cardExpirationDate;
	}

	/** The given tags that the transaction holds, in the given order. */
	public TLVPackage setExternalInfoPackage(List<Integer> tagList) {
		TLVPackage pkg = new TLVPackage();
		for (int tag : tagList) {
			if (tags.getValue(tag) != null) {
				pkg.append(tag, tags.getValue(tag));
			}
		}
		return pkg;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	/** YYMMDD */
	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	/** The PIN entered inside the EMV flow: none, the app asks for the PIN after the online request. */
	public byte[] getOnLinePin() {
		return new byte[0];
	}
}
