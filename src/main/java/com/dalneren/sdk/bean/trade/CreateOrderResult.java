/*
 * Holds the fields returned after an order is created: the merchant's own serial number, the
 * platform's transaction serial number and channel id, and the terminal number and amount, on top
 * of BaseResult's response fields. All six own fields are private and start as null. They are read
 * and written only through their accessors.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 创建订单返回参数
 */
public class CreateOrderResult extends BaseResult {

	private static final long serialVersionUID = 5110097747711476043L;

	private String merchant_no;//商家编号

	private String request_id;//商家流水号

	private String pay_request_id;//交易流水号

	private String terminal_no;//终端编号

	private String external_id;//支付平台生成交易通道id

	/**
	 * Kept as a String exactly as received; no numeric parsing or checking happens in this class.
	 */
	private String trx_amount;//交易金额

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

	public String getPay_request_id() {
		return pay_request_id;
	}

	public void setPay_request_id(String pay_request_id) {
		this.pay_request_id = pay_request_id;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public String getTrx_amount() {
		return trx_amount;
	}

	public void setTrx_amount(String trx_amount) {
		this.trx_amount = trx_amount;
	}

	@Override
	public String toString() {
		// Unlike the request classes here, this prints the inherited sign as well as the response
		// code and message.
		return "CreateOrderResult [merchant_no=" + merchant_no + ", request_id=" + request_id + ", pay_request_id=" + pay_request_id + ", terminal_no=" + terminal_no + ", external_id=" + external_id + ", trx_amount=" + trx_amount + ", app_key=" + app_key + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + ", sign=" + sign + "]";
	}
}
