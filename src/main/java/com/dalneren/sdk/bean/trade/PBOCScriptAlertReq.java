/*
 * Carries IC-card script data for a PBOC script notice, linked to a transaction channel id,
 * together with merchant and terminal numbers. The constructor fixes service_type. The four
 * private fields stay null until set.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * PBOC 脚本通知
 */
public class PBOCScriptAlertReq extends BaseRequest {

	private static final long serialVersionUID = 5389722010644682216L;

	private String merchant_no;//商家编号

	private String terminal_no;//终端编号

	private String add_data;//IC 卡脚本数据

	private String external_id;//交易渠道 id

	public PBOCScriptAlertReq() {
		super();
		// Runs after super(), so it replaces any service_type that BaseRequest assigned.
		service_type = "dalneren.pos.ic.scriptnotice";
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

	public String getAdd_data() {
		return add_data;
	}

	public void setAdd_data(String add_data) {
		this.add_data = add_data;
	}

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Prints only this class's own fields, including the full add_data script data; no
		// inherited BaseRequest field appears.
		return "PBOCScriptAlertReq [merchant_no=" + merchant_no + ", terminal_no=" + terminal_no + ", add_data=" + add_data + ", external_id=" + external_id + "]";
	}
}
