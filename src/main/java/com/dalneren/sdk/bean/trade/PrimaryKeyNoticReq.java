/*
 * Request that reports the master key download result for one merchant terminal and key batch. The
 * constructor fixes its gateway service type.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 主密钥下载结果通知
 */
public class PrimaryKeyNoticReq extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String merchant_no;//商家编号

	private String terminal_no;//终端编号

	private String batch_no;//主密钥批次号

	public PrimaryKeyNoticReq() {
		super();
		// Assigned after super(), so this value replaces any default from BaseRequest.
		service_type = "dalneren.pos.primarykey.notice";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getBatch_no() {
		return batch_no;
	}

	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}
}
