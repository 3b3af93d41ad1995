/*
 * Asks for one page of a merchant's settlement history. The constructor presets service_type, and
 * the caller supplies merchant_no and current_page through the setters.
 */
package com.dalneren.silupaymr.entry;

public class SettleHistoryQueryReq extends BaseRequest {

	private static final long serialVersionUID = -3074530681334714963L;
	
	/**
	 * The page number is a string, with no check here that it is numeric or positive.
	 */
	private String current_page;

	protected String merchant_no;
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
	
	public SettleHistoryQueryReq(){
		service_type = "dalneren.pos.settlehistory.query";
	}
	@Override
	public String toString() {
		// Prints only the two fields declared here, leaving out the inherited app_key,
		// service_type, version and sign.
		return "SettleHistoryQueryReq [merchant_no=" + merchant_no + ", current_page=" + current_page + "]";
	}

}
