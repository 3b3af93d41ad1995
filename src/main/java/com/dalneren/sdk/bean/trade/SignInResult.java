/*
 * Sign-in response that carries the working keys as one hex string: three 40-character keys make
 * 120 characters in all.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 签到返回参数
 */
public class SignInResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String work_key;// 工作密钥：PIK、MAK、TDK各40位十六进制

	public String getWork_key() {
		return work_key;
	}

	public void setWork_key(String work_key) {
		this.work_key = work_key;
	}

	@Override
	public String toString() {
		return "SignInResult [work_key=" + work_key + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}
}
