/*
 * A single settlement record holding amount, status and time, all kept as text with no parsing. It
 * implements Serializable directly rather than through a base type, and it is used as an element
 * of SettleHistoryQueryRes.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

public class SettleHistoryEntry implements Serializable{

	private static final long serialVersionUID = -9196886729918790381L;
	private String settle_amount;	// 结算金额
	private String settle_status;	// 结算状态
	private String settle_time;		// 结算时间

	public String getSettle_amount(){
		return settle_amount;
	}

	public void setSettle_amount(String settle_amount){
		this.settle_amount = settle_amount;
	}

	public String getSettle_status(){
		return settle_status;
	}

	public void setSettle_status(String settle_status){
		this.settle_status = settle_status;
	}

	public String getSettle_time(){
		return settle_time;
	}

	public void setSettle_time(String settle_time){
		this.settle_time = settle_time;
	}

	@Override
	public String toString() {
		// The printed label is "SettleHistory", not the class name, so searches of printed output
		// should use that label.
		return "SettleHistory [settle_amount=" + settle_amount + ", settle_status=" + settle_status + ", settle_time="
				+ settle_time + "]";
	}
}
