/*
 * Request for the account history query service, carrying the merchant number and the page to
 * fetch; the constructor fixes service_type after BaseRequest fills the device fields and app_key.
 */
package com.dalneren.silupaymr.entry;

public class ActHistoryQueryReq extends BaseRequest {

	private static final long serialVersionUID = -6813632061084767885L;
	private String merchant_no;
	/**
	 * Sent as a string, so the caller formats the page number; nothing here checks that it is
	 * numeric or positive.
	 */
	private String current_page;

	public String getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(String current_page) {
		this.current_page = current_page;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public ActHistoryQueryReq() {
		super();
		// Replaces the null service_type left by BaseRequest; every other inherited field keeps
		// the value the base constructor read.
		service_type = "dalneren.pos.acthistory.query";
	}

	@Override
	public String toString() {
		return "ActHistoryQueryReq [merchant_no=" + merchant_no
				+ ", current_page=" + current_page + ", app_key=" + app_key
				+ ", service_type=" + service_type + ", version=" + version
				+ ", sign=" + sign + ", gps=" + gps + ", imei=" + imei
				+ ", request_ip=" + request_ip + ", phone_info=" + phone_info
				+ "]";
	}

}
