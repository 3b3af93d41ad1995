/*
 * Response to the account query, holding the merchant number, the balance and the frozen amount as
 * strings, plus a string-to-string map of monthly sales amounts, with the reply status fields
 * inherited from BaseResponse.
 */
package com.dalneren.silupaymr.entry;

import java.util.HashMap;

/**
 * merchant_no 商户编号
 * balance 可用余额
 * frozen_amount 冻结余额
 */
public class AccountQueryRes extends BaseResponse{
	
	private static final long serialVersionUID = -1955147981470588148L;
	 private String merchant_no;
	 /**
	  * Amounts are kept as strings, so no numeric parsing or rounding happens in this class.
	  */
	 private String balance;
	 private String frozen_amount;
	 /**
	  * Declared as HashMap rather than Map, so the setter accepts only that implementation; keys
	  * and values are both strings, and no format for them is fixed here.
	  */
	 private HashMap<String, String> month_sale_amount;
	 
	 public HashMap<String, String> getMonth_sale_amount() {
		return month_sale_amount;
	 }

	 public void setMonth_sale_amount(HashMap<String, String> month_sale_amount) {
		this.month_sale_amount = month_sale_amount;
	 }

	 public String getMerchant_no() 
	 {
		return merchant_no;
	 }
	 
	 public void setMerchant_no(String merchant_no) 
	 {
		this.merchant_no = merchant_no;
	 }
	 
	 public String getBalance() 
	 {
		return balance;
	 }
	 
	 public void setBalance(String balance) 
	 {
		this.balance = balance;
	 }
	 
	 public String getFrozen_amount() 
	 {
		return frozen_amount;
	 }
	 
	 public void setFrozen_amount(String frozen_amount) 
	 {
		this.frozen_amount = frozen_amount;
	 }
	
	/**
	 * month_sale_amount is not included in the printed text.
	 */
	@Override
	public String toString() {
		return "AccountQueryRes [merchant_no=" + merchant_no + ", balance="
				+ balance + ", frozen_amoun=" + frozen_amount + ", app_key="
				+ app_key + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code
				+ ", sign=" + sign + "]";
	}

	 
}
