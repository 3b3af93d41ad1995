/*
 * Settlement-change request bean. The constructor fixes the inherited service_type, and the caller
 * fills in the account type, bank, province, city, branch and card number.
 */
package com.dalneren.silupaymr.entry;

/**
 * 修改结算信息
 * 
 */
public class SettleInfoModifyReq extends BaseRequest {

	private static final long serialVersionUID = -1851062790712954437L;

	private String merchant_no;
	private String act_type; // 对私 / 对公
	private String bank_name; // 开户行简称
	/**
	 * Province and city are free strings here; nothing ties them to Area codes.
	 */
	private String province;
	private String city;
	private String bank_branch;
	private String card_no; // 3DES 加密的卡号

	public SettleInfoModifyReq() {
		this.service_type = "dalneren.pos.settleinfo.modify";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getAct_type() {
		return act_type;
	}

	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBank_branch() {
		return bank_branch;
	}

	public void setBank_branch(String bank_branch) {
		this.bank_branch = bank_branch;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	@Override
	public String toString() {
		// card_no is left out, so logging this object does not print the card number; the merchant
		// number and service_type are included.
		return "SettleInfoModifyReq [merchant_no=" + merchant_no + ", act_type=" + act_type
				+ ", bank_name=" + bank_name + ", province=" + province + ", city=" + city
				+ ", bank_branch=" + bank_branch + ", service_type=" + service_type + "]";
	}

}
