/*
 * Carries a reversal request with terminal, term type, request id and amount. The constructor
 * presets service_type, and BaseRequest supplies app_key, version and sign.
 */
package com.dalneren.silupaymr.entry;

/**
 * 冲正
 * 
 *
 */
public class ReverseRequest extends BaseRequest{
	
	
	private static final long serialVersionUID = -5870374210762268063L;
	
	private String terminal_id;
	private String term_type;
	private String request_id;
	private String amount;
	
	/**
	 * Sets service_type once, so every new instance names the reverse service without callers
	 * having to set it.
	 */
	public ReverseRequest(){
		service_type = "dalneren.pos.purchase.reverse";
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




	@Override
	public String toString() {
		// Unlike PayRequest.toString, this one includes the inherited sign. There are no card
		// fields here to print.
		return "ReverseRequest [terminal_id=" + terminal_id + ", term_type=" + term_type
				+ ", request_id=" + request_id + ", amount=" + amount + ", app_key=" + app_key + ", service_type="
				+ service_type + ", version=" + version + ", sign=" + sign + "]";
	}
	
}
