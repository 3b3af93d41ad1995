/*
 * Base of every reply bean, holding the app key, response code, message and signature that all
 * replies share. Subclasses add their own fields and can read these protected fields directly. All
 * values are strings and none is checked here.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

/**
 * Fields every reply carries. rsp_code "0000" means success; any other code comes with rsp_msg.
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 5467312890456712341L;

	protected String app_key;
	protected String rsp_msg;
	protected String rsp_code;
	protected String sign;

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getRsp_msg() {
		return rsp_msg;
	}

	public void setRsp_msg(String rsp_msg) {
		this.rsp_msg = rsp_msg;
	}

	public String getRsp_code() {
		return rsp_code;
	}

	public void setRsp_code(String rsp_code) {
		this.rsp_code = rsp_code;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
