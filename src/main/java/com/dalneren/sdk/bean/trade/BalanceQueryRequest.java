/*
 * Holds the fields of a bank-card balance query on top of the common BaseRequest fields. Every
 * public String field starts as an empty string rather than null. Each field can be written
 * directly or through its setter, and both paths change the same value. No constructor here sets
 * service_type, so it keeps whatever BaseRequest gives it. Only is_encrypt is private, and it
 * defaults to "1".
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 余额查询请求
 */
public class BalanceQueryRequest extends BaseRequest {

	/**
	 * Java serialization compares this id with the one in the data being read, so changing it
	 * makes earlier serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = 5515754552433304647L;

	/**
	 * Because of the empty-string defaults, an unset field reads as "" rather than null, unless a
	 * setter is later given null.
	 */
	public String terminal_no = "";//终端号
	public String term_type = "";//终端类型
	public String card_pwd = "";//银行卡密码
	public String mac = "";//mac
	public String merchant_no = "";// 商家编号
	public String card_2_magnet = "";// 银行卡2磁道,外卡不得为空
	public String card_3_magnet = "";// 银行卡3磁道,外卡不得为空
	public String add_data = "";// 专门用来存放IC  与PBOC 相关的数据,一般为IC 卡二磁道数据,IC 获取随机数,及PBOC 公共参数信息.
	public String card_no = "";// 银行卡号
	public String card_expire = "";// 银行卡有效期
	public String card_seq_id = "";// 银行卡序列号

	/**
	 * 是否做加密
	 */
	private String is_encrypt = "1";

	/**
	 * Returns "1" until setIs_encrypt replaces it.
	 */
	public String getIs_encrypt() {
		return is_encrypt;
	}

	/**
	 * Accepts any string, including null, with no check on its form.
	 */
	public void setIs_encrypt(String is_encrypt) {
		this.is_encrypt = is_encrypt;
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
	 * Static accessor for the serialization id constant; it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Prints only this class's own card fields; is_encrypt, the inherited BaseRequest fields, the
	 * PIN block, MAC, tracks and card number are left out.
	 */
	@Override
	public String toString() {
		return "BanlanceQueryRequest [terminal_no=" + terminal_no + ", term_type=" + term_type + ", merchant_no=" + merchant_no + ", add_data=" + add_data + ", card_expire=" + card_expire + ", card_seq_id=" + card_seq_id + "]";
	}
}
