/*
 * RSA public key download response. rsa_key is hex text, and toString prints it along with the
 * result code and message.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * RSA公钥下载返回参数
 */
public class PublicKeyDownResponse extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String rsa_key;// RSA公钥（十六进制）

	public String getRsa_key() {
		return rsa_key;
	}

	public void setRsa_key(String rsa_key) {
		this.rsa_key = rsa_key;
	}

	@Override
	public String toString() {
		return "PublicKeyDownResponse [rsa_key=" + rsa_key + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}
}
