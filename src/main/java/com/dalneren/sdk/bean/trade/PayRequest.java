/*
 * Holds the fields of a card payment on top of BaseRequest: terminal and merchant numbers, the
 * merchant's request id, amount, track data, PIN block, MAC, IC data and a session-key-encrypted
 * block. Every own field is a public String that starts as "". An unset field is therefore sent or
 * read as an empty string rather than null, unless a setter is given null. Public fields and
 * accessors reach the same values. No constructor here sets service_type.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 支付请求
 */
public class PayRequest extends BaseRequest {

	/**
	 * Java serialization checks this id against the data being read, so changing it makes earlier
	 * serialized PayRequest data unreadable.
	 */
	private static final long serialVersionUID = 5515754552433304647L;

	public String terminal_no = "";//终端号
	public String term_type = "";//终端类型
	/**
	 * Uniqueness is not checked in this class, so the caller must supply a fresh value for each
	 * payment.
	 */
	public String request_id = "";// 商家批次号,唯一值
	public String card_pwd = "";//银行卡密码
	public String mac = "";//mac
	public String merchant_no = "";// 商家编号
	public String pay_request_id = "";// 交易流水号
	/**
	 * Held as text; this class neither converts nor checks the amount.
	 */
	public String trx_amount = "";// 交易金额
	public String card_2_magnet = "";// 银行卡2磁道,外卡不得为空
	public String card_3_magnet = "";// 银行卡3磁道,外卡不得为空
	public String add_data = "";// 专门用来存放IC  与PBOC 相关的数据,一般为IC 卡二磁道数据,IC 获取随机数,及PBOC 公共参数信息.
	/**
	 * Nothing in this class requires card_no, track 2 or track 3 to be set, or checks them against
	 * each other.
	 */
	public String card_no = "";// 银行卡号
	public String card_expire = "";// 银行卡有效期
	public String card_seq_id = "";// 银行卡序列号

	public String session_key = "";//SessionKey加密的信息

	public String getSession_key() {
		return session_key;
	}

	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}

	public String getCard_expire() {
		return card_expire;
	}

	public void setCard_expire(String card_expire) {
		this.card_expire = card_expire;
	}

	public String getCard_seq_id() {
		return card_seq_id;
	}

	public void setCard_seq_id(String card_seq_id) {
		this.card_seq_id = card_seq_id;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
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

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getPay_request_id() {
		return pay_request_id;
	}

	public void setPay_request_id(String pay_request_id) {
		this.pay_request_id = pay_request_id;
	}

	public String getTrx_amount() {
		return trx_amount;
	}

	public void setTrx_amount(String trx_amount) {
		this.trx_amount = trx_amount;
	}

	public String getCard_2_magnet() {
		return card_2_magnet;
	}

	public void setCard_2_magnet(String card_2_magnet) {
		this.card_2_magnet = card_2_magnet;
	}

	public String getCard_3_magnet() {
		return card_3_magnet;
	}

	public void setCard_3_magnet(String card_3_magnet) {
		this.card_3_magnet = card_3_magnet;
	}

	public String getAdd_data() {
		return add_data;
	}

	public void setAdd_data(String add_data) {
		this.add_data = add_data;
	}

	/**
	 * Static accessor for the serialization id; it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Lists the own fields of this class but none of the inherited BaseRequest fields; the PIN
	 * block, MAC, tracks, card number and session key are left out.
	 */
	@Override
	public String toString() {
		return "PayRequest [terminal_no=" + terminal_no + ", term_type=" + term_type + ", request_id=" + request_id + ", merchant_no=" + merchant_no + ", pay_request_id=" + pay_request_id + ", trx_amount=" + trx_amount + ", add_data=" + add_data + ", card_expire=" + card_expire + ", card_seq_id=" + card_seq_id + "]";
	}
}
