/*
 * Response to a cancel call, echoing the merchant number, terminal id and terminal type alongside
 * the status and sign fields from BaseResponse.
 */
package com.dalneren.silupaymr.entry;

public class CancelResponse extends BaseResponse {

	private static final long serialVersionUID = 9082816639088533625L;	
	
	private String merchant_no;
	private String terminal_id;
	private String term_type;
	

	/**
	 * Prints the three fields of this class, followed by app_key, rsp_msg, rsp_code and sign,
	 * which come from BaseResponse.
	 */
	@Override
	public String toString() {
		return "CancelResponse [merchant_no=" + merchant_no + ", terminal_id="
				+ terminal_id + ", term_type=" + term_type + ", app_key="
				+ app_key + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code
				+ ", sign=" + sign + "]";
	}


	public String getMerchant_no() {
		return merchant_no;
	}


	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}


	public String getTerminal_id() {
		return terminal_id;
	}


	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}


	public String getTerm_type() {
		return term_type;
	}


	public void setTerm_type(String term_type) {
		this.term_type = term_type;
	}

}
