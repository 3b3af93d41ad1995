/*
 * One frozen-funds record holding an amount, a serial number, a description and a time, each as a
 * plain string; FrozenHistoryQueryRes returns a list of these.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

/**
 * 冻结明细
 *
 */
public class FrozenHistory implements Serializable{
	
	private static final long serialVersionUID = -6046012433203531619L;
	
	private String frozen_amount; 	//冻结金额
	private String frozen_serial_no; //系统号
	private String frozen_desc;// 冻结说明
	/**
	 * Times and amounts are not parsed here, so ordering or summing records needs conversion by
	 * the caller.
	 */
	private String trx_time; // 冻结时间

	public String getFrozen_amount() {
		return frozen_amount;
	}

	public void setFrozen_amount(String frozen_amount) {
		this.frozen_amount = frozen_amount;
	}

	public String getFrozen_serial_no() {
		return frozen_serial_no;
	}

	public void setFrozen_serial_no(String frozen_serial_no) {
		this.frozen_serial_no = frozen_serial_no;
	}

	public String getFrozen_desc() {
		return frozen_desc;
	}

	public void setFrozen_desc(String frozen_desc) {
		this.frozen_desc = frozen_desc;
	}

	public String getTrx_time() {
		return trx_time;
	}

	public void setTrx_time(String trx_time) {
		this.trx_time = trx_time;
	}

	/**
	 * Prints all four fields, so a list of records logs readably through the list's own toString.
	 */
	@Override
	public String toString() {
		return "FrozenHistory [frozen_amount=" + frozen_amount
				+ ", frozen_serial_no=" + frozen_serial_no + ", frozen_desc="
				+ frozen_desc + ", trx_time=" + trx_time + "]";
	}

}
