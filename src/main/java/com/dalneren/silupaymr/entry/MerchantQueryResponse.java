/*
 * Holds a merchant profile returned by a query, on top of the response fields from BaseResponse
 * (app_key, rsp_msg, rsp_code and sign, which toString prints). Most fields are plain strings that
 * the getters and setters pass through unchanged. getCred_no and getCard_no are the exceptions:
 * they decode the stored text on every read, using Des3Util and the secret key held by the
 * CommonPreference singleton. So the setters expect already encoded text, and the key must be
 * available before either getter is called. Per-channel details sit in a list of the inner Channel
 * type.
 */
package com.dalneren.silupaymr.entry;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.util.CommonPreference;

import java.io.Serializable;
import java.util.List;

public class MerchantQueryResponse extends BaseResponse{
	private static final long serialVersionUID = 2571412121642434149L;

	private String merchant_no;
	private String merchant_name;
	private String merchant_type;
	/**
	 * The getter returns this list itself, not a copy, and returns null if it was never set.
	 */
	private List<Channel> channel;
	private String real_name;
	/**
	 * Stored exactly as set. Only getCred_no decodes it, and toString prints this stored form.
	 */
	private String cred_no;
	private String biz_scope;
	private String addr;
	private String post_code;
	private String phone;
	private String mobile;
	private String email;
	private String term_type;
	private String terminal_no;
	private String bank_name;
	private String act_type;
	private String bank_branch;
	/**
	 * Works like cred_no: the text is kept as set, and only getCard_no decodes it.
	 */
	private String card_no;
	private String settle_cycle;
	private String min_settle_amt;
	private String biz_license_no;
	private String tax_reg_card_no;
	private String org_code;
	private String account_permit_no;
	private String finacial_reg_cert;

	public String getMerchant_no(){
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no){
		this.merchant_no = merchant_no;
	}

	public String getMerchant_name(){
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name){
		this.merchant_name = merchant_name;
	}

	public String getMerchant_type(){
		return merchant_type;
	}

	public void setMerchant_type(String merchant_type){
		this.merchant_type = merchant_type;
	}

	public List<Channel> getChannel(){
		return channel;
	}

	public void setChannel(List<Channel> channel){
		this.channel = channel;
	}

	public String getReal_name(){
		return real_name;
	}

	public void setReal_name(String real_name){
		this.real_name = real_name;
	}

	/**
	 * Decodes on each call instead of caching a result, so every read fetches the key through
	 * CommonPreference.getInstance() and runs Des3Util.decode. What a null cred_no or a missing
	 * key leads to depends on those two calls.
	 */
	public String getCred_no(){
		return Des3Util.decode(CommonPreference.getInstance().getSecretKey(), cred_no);
	}

	/**
	 * Stores the argument unchanged and encodes nothing, so callers must pass the encoded text
	 * that getCred_no will decode.
	 */
	public void setCred_no(String cred_no){
		this.cred_no = cred_no;
	}

	public String getBiz_scope(){
		return biz_scope;
	}

	public void setBiz_scope(String biz_scope){
		this.biz_scope = biz_scope;
	}

	public String getAddr(){
		return addr;
	}

	public void setAddr(String addr){
		this.addr = addr;
	}

	public String getPost_code(){
		return post_code;
	}

	public void setPost_code(String post_code){
		this.post_code = post_code;
	}

	public String getPhone(){
		return phone;
	}

	public void setPhone(String phone){
		this.phone = phone;
	}

	public String getMobile(){
		return mobile;
	}

	public void setMobile(String mobile){
		this.mobile = mobile;
	}

	public String getEmail(){
		return email;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getTerm_type(){
		return term_type;
	}

	public void setTerm_type(String term_type){
		this.term_type = term_type;
	}

	public String getTerminal_no(){
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no){
		this.terminal_no = terminal_no;
	}

	public String getBank_name(){
		return bank_name;
	}

	public void setBank_name(String bank_name){
		this.bank_name = bank_name;
	}

	public String getAct_type(){
		return act_type;
	}

	public void setAct_type(String act_type){
		this.act_type = act_type;
	}

	public String getBank_branch(){
		return bank_branch;
	}

	public void setBank_branch(String bank_branch){
		this.bank_branch = bank_branch;
	}

	/**
	 * Same pattern as getCred_no: decoded through the SDK's Des3Util with the key CommonPreference
	 * holds.
	 */
	public String getCard_no(){
		return Des3Util.decode(CommonPreference.getInstance().getSecretKey(), card_no);
	}

	/**
	 * Like setCred_no, this stores the text unchanged; getCard_no decodes it on each read.
	 */
	public void setCard_no(String card_no){
		this.card_no = card_no;
	}

	public String getSettle_cycle(){
		return settle_cycle;
	}

	public void setSettle_cycle(String settle_cycle){
		this.settle_cycle = settle_cycle;
	}

	public String getMin_settle_amt(){
		return min_settle_amt;
	}

	public void setMin_settle_amt(String min_settle_amt){
		this.min_settle_amt = min_settle_amt;
	}

	public String getBiz_license_no(){
		return biz_license_no;
	}

	public void setBiz_license_no(String biz_license_no){
		this.biz_license_no = biz_license_no;
	}

	public String getTax_reg_card_no(){
		return tax_reg_card_no;
	}

	public void setTax_reg_card_no(String tax_reg_card_no){
		this.tax_reg_card_no = tax_reg_card_no;
	}

	public String getOrg_code(){
		return org_code;
	}

	public void setOrg_code(String org_code){
		this.org_code = org_code;
	}

	public String getAccount_permit_no(){
		return account_permit_no;
	}

	public void setAccount_permit_no(String account_permit_no){
		this.account_permit_no = account_permit_no;
	}

	public String getFinacial_reg_cert(){
		return finacial_reg_cert;
	}

	public void setFinacial_reg_cert(String finacial_reg_cert){
		this.finacial_reg_cert = finacial_reg_cert;
	}

	/**
	 * Channel is a non-static inner class, so each instance holds a reference to its enclosing
	 * MerchantQueryResponse and is created as outer.new Channel(). Java serialization writes that
	 * enclosing object along with the Channel.
	 */
	public class Channel implements Serializable{
		private static final long serialVersionUID = -7028802605872344917L;
		private String channel_name;
		/**
		 * The rate is kept as text; this class does no parsing or range checks.
		 */
		private String rate;
		/**
		 * Holds Trixlimit entries; the getter and setter pass the list through without copying.
		 */
		private List<Trixlimit> trx_limit;

		public String getChannel_name(){
			return channel_name;
		}

		public void setChannel_name(String channel_name){
			this.channel_name = channel_name;
		}

		public String getRate(){
			return rate;
		}

		public void setRate(String rate){
			this.rate = rate;
		}

		public List<Trixlimit> getTrx_limit(){
			return trx_limit;
		}

		public void setTrx_limit(List<Trixlimit> trx_limit){
			this.trx_limit = trx_limit;
		}

		@Override
		public String toString() {
			// trx_limit is printed through List's own toString, which prints "null" when the list
			// is unset and otherwise calls each Trixlimit's toString.
			return "Channel [channel_name=" + channel_name + ", rate=" + rate + ", trx_limit=" + trx_limit + "]";
		}


	}

	@Override
	public String toString() {
		// Prints the stored cred_no and card_no, not the decoded values the getters return.
		// Channel entries print through Channel.toString, and the last four values are inherited
		// from BaseResponse.
		return "MerchantQueryResponse [merchant_no=" + merchant_no + ", merchant_name=" + merchant_name
				+ ", merchant_type=" + merchant_type + ", channel=" + channel + ", real_name=" + real_name
				+ ", cred_no=" + cred_no + ", biz_scope=" + biz_scope + ", addr=" + addr + ", post_code=" + post_code
				+ ", phone=" + phone + ", mobile=" + mobile + ", email=" + email + ", term_type=" + term_type
				+ ", terminal_no=" + terminal_no + ", bank_name=" + bank_name + ", act_type=" + act_type
				+ ", bank_branch=" + bank_branch + ", card_no=" + card_no + ", settle_cycle=" + settle_cycle
				+ ", min_settle_amt=" + min_settle_amt + ", biz_license_no=" + biz_license_no + ", tax_reg_card_no="
				+ tax_reg_card_no + ", org_code=" + org_code + ", account_permit_no=" + account_permit_no
				+ ", finacial_reg_cert=" + finacial_reg_cert + ", app_key=" + app_key + ", rsp_msg=" + rsp_msg
				+ ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
	}
	
	
}
