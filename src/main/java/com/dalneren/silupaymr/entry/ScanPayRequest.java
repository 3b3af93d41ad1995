/*
 * Scan-to-pay request bean. The constructor fixes the inherited service_type, and the caller fills
 * in merchant, amount, order type and category, goods name, the scanned code and request source.
 * All values are strings sent as set, with no checks here.
 */
package com.dalneren.silupaymr.entry;

/**
 * 扫码支付（支付宝 / 微信付款码）
 * 
 */
public class ScanPayRequest extends BaseRequest {

	private static final long serialVersionUID = 6394501723341186320L;

	private String merchant_no;
	/**
	 * Kept as text, so the caller decides its format; nothing here parses or checks it.
	 */
	private String trx_amount;
	private String order_type; // SALE
	private String order_category; // ALIPAY / WECHAT
	private String goods_name;
	private String auth_code; // 扫到的付款码
	/**
	 * No default is given, so it stays null unless set.
	 */
	private String req_source;

	public ScanPayRequest() {
		this.service_type = "dalneren.pos.scan.pay";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getTrx_amount() {
		return trx_amount;
	}

	public void setTrx_amount(String trx_amount) {
		this.trx_amount = trx_amount;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getOrder_category() {
		return order_category;
	}

	public void setOrder_category(String order_category) {
		this.order_category = order_category;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getAuth_code() {
		return auth_code;
	}

	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}

	public String getReq_source() {
		return req_source;
	}

	public void setReq_source(String req_source) {
		this.req_source = req_source;
	}

}
