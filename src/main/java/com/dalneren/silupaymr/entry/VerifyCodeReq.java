/*
 * SMS code request bean. The constructor fixes the inherited service_type, and the caller sets
 * only the mobile number.
 */
package com.dalneren.silupaymr.entry;

/**
 * 注册时发送短信验证码
 * 
 */
public class VerifyCodeReq extends BaseRequest {

	private static final long serialVersionUID = 2874133960215847301L;

	private String mobile;

	public VerifyCodeReq() {
		this.service_type = "dalneren.pos.verifycode.send";
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
