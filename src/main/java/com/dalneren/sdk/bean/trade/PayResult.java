/*
 * Holds what the platform returns after a payment, on top of BaseResult: merchant and card
 * details, authorization and reference codes, issuer name, transaction serial number, time, type,
 * amount and extra add_data. All own fields are private and null until set. toString shows only
 * this class's own fields, while toJson hands the whole object to Gson, so the two outputs differ
 * in which fields appear.
 */
package com.dalneren.sdk.bean.trade;

import com.google.gson.Gson;
import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 支付请求返回参数
 */
public class PayResult extends BaseResult {

	private static final long serialVersionUID = -7569325693470873269L;

	/**
	 * Declared with its accessors ahead of the other fields; this position has no effect on
	 * toString, which prints it last.
	 */
	private String add_data;// 返回结果中附加信息

	public String getAdd_data() {
		return add_data;
	}

	public void setAdd_data(String add_data) {
		this.add_data = add_data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String merchant_no;// 商家编号

	private String card_no;// 银行卡号

	private String merchant_name;// 商家名称

	private String auth_code;// 授权码

	private String refer_code;// 检索参考号

	private String card_type;// 卡类型

	private String bank_name;// 发卡行名称

	private String trx_serial_no;// 交易流水号

	private String request_id;// 商家批次号

	private String trx_amount;// 交易金额

	private String trx_time;// 交易时间

	private String trx_type;// 交易类型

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

	public String getTrx_amount() {
		return trx_amount;
	}

	public void setTrx_amount(String trx_amount) {
		this.trx_amount = trx_amount;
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
		// Prints the full card_no and no BaseResult field, so the response code and sign are
		// absent.
		return "PayResult [merchant_no=" + merchant_no + ", card_no=" + card_no + ", merchant_name=" + merchant_name + ", auth_code=" + auth_code + ", refer_code=" + refer_code + ", card_type=" + card_type + ", bank_name=" + bank_name + ", trx_serial_no=" + trx_serial_no + ", request_id=" + request_id + ", trx_amount=" + trx_amount + ", trx_time=" + trx_time + ", trx_type=" + trx_type + ", add_data=" + add_data + "]";
	}

	/**
	 * Gson serializes the non-static fields of this class and of BaseResult, so serialVersionUID
	 * is skipped. A default Gson also drops null fields. For example, a result whose only field
	 * set in this class is trx_amount="100" yields {"trx_amount":"100"} plus any non-null
	 * inherited fields.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
