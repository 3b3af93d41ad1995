/*
 * Request that tells the gateway an IC public key or parameter download has finished. The
 * constructor fixes its service type, and the setters fill in merchant, terminal and type.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * IC卡公钥、参数下载结束通知
 */
public class IcDownloadNoticReq extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String merchant_no;//商家编号

	private String terminal_no;//终端编号

	private String trx_type;//ICPUBLICKEY 或 ICPARAM

	public IcDownloadNoticReq() {
		super();
		// Assigned after super(), so it replaces whatever BaseRequest's constructor set.
		service_type = "dalneren.pos.ic.downloadnotice";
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

	public String getTrx_type() {
		return trx_type;
	}

	public void setTrx_type(String trx_type) {
		this.trx_type = trx_type;
	}
}
