/*
 * One bank entry pairing bank_abbr with bank_name; BankContenter wraps a list of these.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

public class Bank implements Serializable {

	private static final long serialVersionUID = 330144818757552623L;

	private String bank_abbr;

	private String bank_name;

	public String getBank_abbr() {
		return bank_abbr;
	}

	public void setBank_abbr(String bank_abbr) {
		this.bank_abbr = bank_abbr;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

}
