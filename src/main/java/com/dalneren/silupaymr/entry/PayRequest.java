/*
 * Builds a card payment request. The constructor presets service_type, and callers fill in the
 * terminal, amount and card fields through the setters. app_key, version and sign come from
 * BaseRequest.
 */
package com.dalneren.silupaymr.entry;

/**
 * 消费
 * 
 *
 */
public class PayRequest extends BaseRequest{
	
	
	private static final long serialVersionUID = -718848993420182811L;
	
	private String terminal_id;
	private String term_type;
	private String request_id;
	/**
	 * The amount is a string, passed on without parsing or range checks here.
	 */
	private String amount;
	private String card_magnet;
	/**
	 * card_magnet, card_pwd and mac are stored as given; this class does no encoding or checking
	 * of them.
	 */
	private String card_pwd;
	private String mac;

	
	/**
	 * Presetting service_type means every new PayRequest carries the pay service name before any
	 * setter runs. Code that reassigns service_type later replaces it.
	 */
	public PayRequest(){
		service_type = "dalneren.pos.order.pay";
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




	public String getCard_magnet() {
		return card_magnet;
	}




	public void setCard_magnet(String card_magnet) {
		this.card_magnet = card_magnet;
	}




	public String getCard_pwd() {
		return card_pwd;
	}




	public void setCard_pwd(String card_pwd) {
		this.card_pwd = card_pwd;
	}




	public String getMac() {
		return mac;
	}




	public void setMac(String mac) {
		this.mac = mac;
	}




	@Override
	public String toString() {
		// Leaves out the card data and the codes: card_magnet, card_pwd, mac and the inherited sign.
		return "PayRequest [terminal_id=" + terminal_id + ", term_type=" + term_type + ", request_id="
				+ request_id + ", amount=" + amount + ", app_key=" + app_key + ", service_type=" + service_type
				+ ", version=" + version + "]";
	}
	
}
