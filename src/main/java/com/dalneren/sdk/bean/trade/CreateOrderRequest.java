package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 创建订单请求参数
 */
public class CreateOrderRequest extends BaseRequest {

	private static final long serialVersionUID = 3101278072147902793L;

	/**
	 * Public fields with no accessors that start as null. The amount is a plain string, and this
	 * class does no parsing or range check on it.
	 */
	public String trx_amount;//支付金额

	public String goods_name;//交易描述

	public String order_type;//交易类型

	public String order_category;//交易种类

	public String return_url;// 商家自己的页面url

	public String callback_url;// 商家后台接收支付结果通知url

	public String merchant_no;//商家编号

	public String request_id;//商家流水号

	public String terminal_no;//终端编号

	/**
	 * The field order here differs from the declaration order, and the inherited BaseRequest
	 * fields follow the order fields; the sign and the secret key are left out.
	 */
	@Override
	public String toString() {
		return "CreateOrderRequest [terminal_no=" + terminal_no + ", return_url=" + return_url + ", callback_url=" + callback_url + ", request_id=" + request_id + ", order_category=" + order_category + ", merchant_no=" + merchant_no + ", order_type=" + order_type + ", trx_amount=" + trx_amount + ", goods_name=" + goods_name + ", app_key=" + app_key + ", service_type=" + service_type + ", version=" + version + ", request_ip=" + request_ip + ", imei=" + imei + ", phone_info=" + phone_info + ", gps=" + gps + "]";
	}
}
