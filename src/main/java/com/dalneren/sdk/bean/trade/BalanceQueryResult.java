/*
 * Balance query response that adds card number, balance and issuing bank names to the common
 * result fields, and can turn itself back into JSON.
 */
package com.dalneren.sdk.bean.trade;

import com.google.gson.Gson;
import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 余额查询返回参数
 */
public class BalanceQueryResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String card_no;// 银行卡号（3DES加密）

	/**
	 * Kept as text exactly as the gateway sends it; nothing here parses it into a number.
	 */
	private String balance;// 余额

	private String bank_name;// 发卡行名称

	private String bank_abbr;// 发卡行简称

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getBank_abbr() {
		return bank_abbr;
	}

	public void setBank_abbr(String bank_abbr) {
		this.bank_abbr = bank_abbr;
	}

	@Override
	public String toString() {
		return "BalanceQueryResult [card_no=" + card_no + ", balance=" + balance + ", bank_name=" + bank_name + ", bank_abbr=" + bank_abbr + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}

	public String toJson() {
		// A new Gson is made per call, and the output also includes inherited fields such as sign
		// and app_key, because Gson serializes superclass fields.
		return new Gson().toJson(this);
	}
}
