/*
 * Carries a card number with the merchant and terminal numbers for a card BIN lookup. The
 * constructor fixes service_type. The three own fields are private and stay null until their
 * setters run.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 银行卡信息查询
 */
public class CardBinQueryRequest extends BaseRequest {

	private static final long serialVersionUID = 4220965259521254213L;

	private String terminal_no;//终端编号

	private String merchant_no;//商家编号

	private String card_no;//银行卡号

	public CardBinQueryRequest() {
		super();
		// Runs after super(), so this value replaces any service_type the BaseRequest constructor
		// may have assigned.
		service_type = "dalneren.pos.cardbin.query";
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	/**
	 * Static accessor returning the serialization id constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Lists the inherited BaseRequest fields after this class's own; the card number, sign and
		// secret key are left out.
		return "CardBinQueryRequest [terminal_no=" + terminal_no + ", merchant_no=" + merchant_no + ", app_key=" + app_key + ", service_type=" + service_type + ", version=" + version + ", request_ip=" + request_ip + ", imei=" + imei + ", phone_info=" + phone_info + ", gps=" + gps + "]";
	}
}
