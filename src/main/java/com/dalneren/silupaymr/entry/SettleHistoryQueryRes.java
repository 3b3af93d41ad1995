/*
 * Holds a settlement history reply: the merchant number, a list of SettleHistoryEntry records and
 * a list of SettleHistoryStat values. rsp_code, rsp_msg, app_key and sign come from BaseResponse.
 * Both lists are stored and returned as given, not copied.
 */
package com.dalneren.silupaymr.entry;

import java.util.List;

public class SettleHistoryQueryRes extends BaseResponse{

	private static final long serialVersionUID = 4629176608723090694L;

	private String merchant_no;
	private List<SettleHistoryEntry> settle_history;
	private List<SettleHistoryStat> settle_history_stat;

	public List<SettleHistoryStat> getSettle_history_stat() {
		return settle_history_stat;
	}
	public void setSettle_history_stat(List<SettleHistoryStat> settle_history_stat) {
		this.settle_history_stat = settle_history_stat;
	}
	public String getMerchant_no() {
		return merchant_no;
	}
	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}
	public List<SettleHistoryEntry> getSettle_history() {
		return settle_history;
	}
	public void setSettle_history(List<SettleHistoryEntry> settle_history) {
		this.settle_history = settle_history;
	}
	@Override
	public String toString() {
		// settle_history_stat is not printed. settle_history prints each entry through
		// SettleHistoryEntry.toString, or "null" if the list is unset.
		return "SettleHistoryQueryRes [merchant_no=" + merchant_no + ", settle_history=" + settle_history + ", app_key="
				+ app_key + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
	}
	
}
