/*
 * Response to the frozen history query, holding the merchant number and a list of FrozenHistory
 * records alongside the status and sign fields from BaseResponse.
 */
package com.dalneren.silupaymr.entry;

import java.util.List;

public class FrozenHistoryQueryRes extends BaseResponse{

	private static final long serialVersionUID = 602619921266333706L;

	private String merchant_no;
	/**
	 * Stored as given, with no copy and no null check; if it is never set, it stays null.
	 */
	private List<FrozenHistory> frozen_history;
	
	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public List<FrozenHistory> getFrozen_history() {
		return frozen_history;
	}

	public void setFrozen_history(List<FrozenHistory> frozen_history) {
		this.frozen_history = frozen_history;
	}

	@Override
	public String toString() {
		return "FrozenHistoryQueryRes [merchant_no=" + merchant_no
				+ ", frozen_history=" + frozen_history + ", app_key=" + app_key
				+ ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code + ", sign="
				+ sign + "]";
	}



	
}
