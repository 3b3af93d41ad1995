/*
 * Carries the result of a payment: merchant, card, authorization and transaction identifiers, all
 * as plain strings. It declares its own app_key field, which hides the one in BaseResponse, and
 * overrides getApp_key and setApp_key to use that field. So reads and writes through those
 * accessors never touch the inherited field. rsp_msg, rsp_code and sign still come from
 * BaseResponse.
 */
package com.dalneren.silupaymr.entry;

public class PayResponse extends BaseResponse{
	
	
	
	private static final long serialVersionUID = 1666271468744981887L;

	private String merchant_no;
	/**
	 * This field hides the inherited app_key. Code that reads BaseResponse's field directly sees
	 * that field's value, not this one.
	 */
	private String app_key;
	/**
	 * Returned exactly as stored, whereas MerchantQueryResponse decodes its card_no in the getter.
	 */
	private String card_no;
	private String merchant_name;
	private String auth_code;
	private String refer_code;
	private String card_type;
	private String bank_name;
	private String trx_serial_no;
	private String request_id;
	private String amount;
	private String trx_time;
	private String trx_type;
	
	public String getMerchant_no() {
		return merchant_no;
	}



	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}



	/**
	 * Because this is an override, calls through a BaseResponse reference also return this class's
	 * field.
	 */
	@Override
	public String getApp_key() {
		return app_key;
	}



	@Override
	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}



	public String getCard_no() {
		return card_no;
	}



	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}



	public String getMerchant_name() {
		return merchant_name;
	}



	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}



	public String getAuth_code() {
		return auth_code;
	}



	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}



	public String getRefer_code() {
		return refer_code;
	}



	public void setRefer_code(String refer_code) {
		this.refer_code = refer_code;
	}



	public String getCard_type() {
		return card_type;
	}



	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}



	public String getBank_name() {
		return bank_name;
	}



	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}



	public String getTrx_serial_no() {
		return trx_serial_no;
	}



	public void setTrx_serial_no(String trx_serial_no) {
		this.trx_serial_no = trx_serial_no;
	}



	public String getRequest_id() {
		return request_id;
	}



	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}



	public String getAmount() {
		return amount;
	}



	public void setAmount(String amount) {
		this.amount = amount;
	}



	public String getTrx_time() {
		return trx_time;
	}



	public void setTrx_time(String trx_time) {
		this.trx_time = trx_time;
	}



	public String getTrx_type() {
		return trx_type;
	}



	public void setTrx_type(String trx_type) {
		this.trx_type = trx_type;
	}



	@Override
	public String toString() {
		// app_key here refers to this class's own field. card_no and sign are printed as stored.
		return "PayResponse [merchant_no=" + merchant_no + ", app_key=" + app_key + ", card_no=" + card_no
				+ ", merchant_name=" + merchant_name + ", auth_code=" + auth_code + ", refer_code=" + refer_code
				+ ", card_type=" + card_type + ", bank_name=" + bank_name + ", trx_serial_no=" + trx_serial_no
				+ ", request_id=" + request_id + ", amount=" + amount + ", trx_time=" + trx_time + ", trx_type="
				+ trx_type + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
	}


	
}
