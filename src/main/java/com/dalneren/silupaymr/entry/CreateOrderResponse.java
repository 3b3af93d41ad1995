/*
 * Response to order creation, returning the merchant number, a request_id, the terminal id, an
 * external_id and the amount, plus the status and sign fields from BaseResponse.
 */
package com.dalneren.silupaymr.entry;

public class CreateOrderResponse extends BaseResponse {

	private static final long serialVersionUID = -8888504387138821048L;
	private String merchant_no;
	private String request_id;
	private String terminal_id;
	/**
	 * Kept separate from request_id; this class only stores it and gives it no format.
	 */
	private String external_id;
	private String amount;
	
	public String getMerchant_no() {
		return merchant_no;
	}
	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}
	public String getRequest_id() {
		return request_id;
	}
	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}
	public String getTerminal_id() {
		return terminal_id;
	}
	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}
	public String getExternal_id() {
		return external_id;
	}
	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	/**
	 * Prints every field of this class, then app_key, rsp_msg, rsp_code and sign from
	 * BaseResponse, so a whole reply fits on one log line.
	 */
	@Override
	public String toString() {
		return "CreateOrderResponse [merchant_no=" + merchant_no
				+ ", request_id=" + request_id + ", terminal_id=" + terminal_id
				+ ", external_id=" + external_id + ", amount=" + amount
				+ ", app_key=" + app_key + ", rsp_msg=" + rsp_msg
				+ ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
	}
	
}
