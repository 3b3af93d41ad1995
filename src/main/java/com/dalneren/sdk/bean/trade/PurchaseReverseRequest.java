package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 消费冲正
 */
public class PurchaseReverseRequest extends BaseRequest {

	private static final long serialVersionUID = 5525619802607972005L;

	/**
	 * These public fields have no setters and start as null, unlike the empty-string defaults in
	 * PayRequest.
	 */
	public String terminal_no;// 终端号
	public String term_type;// 终端类型
	public String request_id;// 商家批次号,唯一值
	/**
	 * The amount here is named amount, not trx_amount as in PayRequest.
	 */
	public String amount;// 冲正金额
	public String merchant_no;// 商家编号
	public String card_2_magnet;// 银行卡 2 磁道
	public String card_3_magnet;// 银行卡 3 磁道
	public String card_pwd;// 银行卡密码
	public String card_no;// 银行卡号
	public String add_data;// 附加数据：用来存放 IC 与 PBOC 相关的数据
	public String card_expire;// 银行卡有效期
	public String card_seq_id;// 银行卡序列号

	/**
	 * Leaves out the tracks, the PIN block and the card number.
	 */
	@Override
	public String toString() {
		return "PurchaseReverseRequest [terminal_no=" + terminal_no + ", term_type=" + term_type + ", request_id=" + request_id + ", amount=" + amount + ", merchant_no=" + merchant_no + ", add_data=" + add_data + ", card_expire=" + card_expire + ", card_seq_id=" + card_seq_id + "]";
	}
}
