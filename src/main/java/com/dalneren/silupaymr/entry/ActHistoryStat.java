/*
 * Carries one month's account totals for display: the month key with its income and cost, set
 * through setters or by Gson. The one-argument constructor presets only the month. The amounts are
 * kept as text exactly as received, and nothing here parses them as numbers.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

/**
 * 账务月统计: one month (stat_time "yyyyMM") of an account history with its income and cost.
 */
public class ActHistoryStat implements Serializable {

	private static final long serialVersionUID = 2687530911462870140L;

	private String stat_time;// 统计月份
	private String income;// 收入
	private String cost;// 支出

	public ActHistoryStat() {
	}

	public ActHistoryStat(String stat_time) {
		this.stat_time = stat_time;
	}

	public String getStat_time() {
		return stat_time;
	}

	public void setStat_time(String stat_time) {
		this.stat_time = stat_time;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

}
