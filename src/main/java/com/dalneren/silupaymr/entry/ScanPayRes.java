/*
 * Scan-pay reply that adds request_id to the common fields; it is null when the reply omits that
 * key.
 */
package com.dalneren.silupaymr.entry;

/**
 * 扫码支付应答：request_id 用于查询交易结果
 * 
 */
public class ScanPayRes extends BaseResponse {

	private static final long serialVersionUID = -7466620338307521409L;

	private String request_id;

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

}
