/*
 * Response to the account history query, returning the merchant number with a list of ActHistory
 * entries and a list of ActHistoryStat items, alongside the status and sign fields from
 * BaseResponse.
 */
package com.dalneren.silupaymr.entry;

import java.util.List;

public class ActHistoryQueryRes extends BaseResponse {

	private static final long serialVersionUID = -8542152197404908412L;

	private String merchant_no;
	private List<ActHistory> act_history;
	/**
	 * Both lists are held by reference; the getters and setters neither copy nor null-check them,
	 * so a list that is never set stays null rather than empty.
	 */
	private List<ActHistoryStat> act_history_stat;

	public List<ActHistoryStat> getAct_history_stat() {
		return act_history_stat;
	}

	public void setAct_history_stat(List<ActHistoryStat> act_history_stat) {
		this.act_history_stat = act_history_stat;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public List<ActHistory> getAct_history() {
		return act_history;
	}

	public void setAct_history(List<ActHistory> act_history) {
		this.act_history = act_history;
	}

	@Override
	public String toString() {
		return "ActHistoryQueryRes [merchant_no=" + merchant_no
				+ ", act_history=" + act_history + ", act_history_stat="
				+ act_history_stat + ", app_key=" + app_key + ", rsp_msg="
				+ rsp_msg + ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
	}

}
