/*
 * Login request bean. The constructor sets the inherited service_type, so every instance targets
 * the login service; the caller fills in the merchant number and password.
 */
package com.dalneren.silupaymr.entry;

/**
 * 商户登录
 */
public class LoginRequest extends BaseRequest {

	private static final long serialVersionUID = 2716354398123476501L;

	private String merchant_no; // 商户号
	private String login_pwd; // 3DES加密后的登录密码

	public LoginRequest() {
		this.service_type = "dalneren.pos.merchant.login";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getLogin_pwd() {
		return login_pwd;
	}

	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}
}
