/*
 * Response to an IC key or parameter download, whose add_data ICUtils parses.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * IC卡公钥、参数下载返回参数
 */
public class IcParamsDowloadRsp extends BaseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * ICUtils drops its first two hex characters, the status byte, before reading the TLV.
	 */
	private String add_data;// 状态字节+TLV（十六进制）

	public String getAdd_data() {
		return add_data;
	}

	public void setAdd_data(String add_data) {
		this.add_data = add_data;
	}

	@Override
	public String toString() {
		return "IcParamsDowloadRsp [add_data=" + add_data + ", rsp_code=" + rsp_code + ", rsp_msg=" + rsp_msg + "]";
	}
}
