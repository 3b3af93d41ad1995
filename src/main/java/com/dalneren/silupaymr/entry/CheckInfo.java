/*
 * Serializable holder for a merchant's settlement account: bank and branch name, account holder
 * type, card number, settlement cycle and minimum settlement amount. All are strings, with no
 * validation or formatting here.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

/**
 * Settlement details cached from the merchant query.
 */
public class CheckInfo implements Serializable {

	private static final long serialVersionUID = 6312098745123987650L;

	private String bankName;
	private String userType;
	private String subBankName;
	private String bankCardNo;
	private String settleCycle;
	/**
	 * Text like the other fields, so any numeric comparison must parse it first and allow for
	 * null.
	 */
	private String minSettleAmt;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSubBankName() {
		return subBankName;
	}

	public void setSubBankName(String subBankName) {
		this.subBankName = subBankName;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getSettleCycle() {
		return settleCycle;
	}

	public void setSettleCycle(String settleCycle) {
		this.settleCycle = settleCycle;
	}

	public String getMinSettleAmt() {
		return minSettleAmt;
	}

	public void setMinSettleAmt(String minSettleAmt) {
		this.minSettleAmt = minSettleAmt;
	}
}
