/*
 * Master key download response that carries the master key as hex. toString prints that hex
 * together with the result code and message.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 主密钥下载返回参数（主密钥通知也用它）
 */
public class MasterKeyDowloadRep extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String primary_key;// 传输密钥加密的主密钥（十六进制）

	public String getPrimary_key() {
		return primary_key;
	}

	public void setPrimary_key(String primary_key) {
		this.primary_key = primary_key;
	}

	@Override
	public String toString() {
		return "MasterKeyDowloadRep [primary_key=" + primary_key + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}
}
