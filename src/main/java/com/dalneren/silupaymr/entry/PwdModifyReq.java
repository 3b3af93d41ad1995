/*
 * Password-change request bean whose constructor fixes the inherited service_type to the modify
 * service. It carries the merchant number with the old, new and confirmed new passwords, each sent
 * as set. Nothing here checks that new and confirm match.
 */
package com.dalneren.silupaymr.entry;

/**
 * 修改登录密码
 * 
 */
public class PwdModifyReq extends BaseRequest {

	private static final long serialVersionUID = 4122837410653375121L;

	private String merchant_no;
	private String old_pwd;
	private String new_pwd;
	private String confirm_new_pwd;

	public PwdModifyReq() {
		this.service_type = "dalneren.pos.password.modify";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getOld_pwd() {
		return old_pwd;
	}

	public void setOld_pwd(String old_pwd) {
		this.old_pwd = old_pwd;
	}

	public String getNew_pwd() {
		return new_pwd;
	}

	public void setNew_pwd(String new_pwd) {
		this.new_pwd = new_pwd;
	}

	public String getConfirm_new_pwd() {
		return confirm_new_pwd;
	}

	public void setConfirm_new_pwd(String confirm_new_pwd) {
		this.confirm_new_pwd = confirm_new_pwd;
	}

}
