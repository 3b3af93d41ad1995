/*
 * Response to the electric sign call, adding only the merchant number to the fields that
 * BaseResponse supplies.
 */
package com.dalneren.silupaymr.entry;

public class ElectricSignResponse extends BaseResponse {
	
	private static final long serialVersionUID = -4040413389322700220L;
	private String merchant_no;

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

}
