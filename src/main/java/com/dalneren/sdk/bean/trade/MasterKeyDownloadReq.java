/*
 * Requests a terminal master key download, sending merchant, terminal and batch numbers with an
 * encrypted session key and its check value. The constructor fixes service_type. All five own
 * fields are private and null until set, and this class has no toString override of its own.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 获取主密钥
 */
public class MasterKeyDownloadReq extends BaseRequest {

	private static final long serialVersionUID = -7359011222355706719L;

	private String merchant_no;//商家编号

	private String terminal_no;//终端编号

	private String batch_no;//主密钥批次号

	private String session_key;//SESSION Key 密文(进行数据加密用)

	private String session_key_cv;//Session Key 校验值

	public MasterKeyDownloadReq() {
		super();
		// Assigned after super(), so it overrides any service_type set by the BaseRequest
		// constructor.
		service_type = "dalneren.pos.primarykey.download";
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

	public String getSession_key() {
		return session_key;
	}

	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}

	public String getSession_key_cv() {
		return session_key_cv;
	}

	public void setSession_key_cv(String session_key_cv) {
		this.session_key_cv = session_key_cv;
	}
}
