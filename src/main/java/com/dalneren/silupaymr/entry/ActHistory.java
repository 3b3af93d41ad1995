/*
 * One account history entry, pairing a transaction amount and an operation type with a transaction
 * time; ActHistoryQueryRes carries a list of these.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

public class ActHistory implements Serializable{
	
	private static final long serialVersionUID = 4539718021726994751L;
	
	private String trx_amount;//交易金额
	private String act_history_type;//操作类型
	/**
	 * Kept as a string in whatever form it arrives; nothing here parses it, so sorting entries by
	 * time needs conversion by the caller.
	 */
	private String trx_time;
	
	public String getTrx_amount() {
		return trx_amount;
	}

	public void setTrx_amount(String trx_amount) {
		this.trx_amount = trx_amount;
	}

	public String getAct_history_type() {
		return act_history_type;
	}

	public void setAct_history_type(String act_history_type) {
		this.act_history_type = act_history_type;
	}

	public String getTrx_time() {
		return trx_time;
	}

	public void setTrx_time(String trx_time) {
		this.trx_time = trx_time;
	}

	@Override
	public String toString() {
		return "ActhistoryDetail [trx_amount=" + trx_amount
				+ ", act_history_type=" + act_history_type + ", trx_time="
				+ trx_time + "]";
	}
	
	
	
}
