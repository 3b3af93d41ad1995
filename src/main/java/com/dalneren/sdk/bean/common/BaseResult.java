/*
 * Common gateway response fields that every result bean extends. Gson sets them directly by field
 * name, so renaming a field breaks parsing.
 */
package com.dalneren.sdk.bean.common;

import java.io.Serializable;

/**
 * 网关返回的公共参数，各返回类继承它，由Gson按字段名填充
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String app_key;

	protected String rsp_code;// 返回码，"0000"为成功

	protected String rsp_msg;// 返回信息

	protected String sign;

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getRsp_code() {
		return rsp_code;
	}

	public void setRsp_code(String rsp_code) {
		this.rsp_code = rsp_code;
	}

	public String getRsp_msg() {
		return rsp_msg;
	}

	public void setRsp_msg(String rsp_msg) {
		this.rsp_msg = rsp_msg;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// toString leaves out app_key and sign, so logs show only the code and message. Subclasses
		// override it with their own field lists.
		return getClass().getSimpleName() + " [rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}
}
