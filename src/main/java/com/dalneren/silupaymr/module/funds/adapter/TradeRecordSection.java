/*
 * Holds one section header for a record list: name and date are fixed at construction, while
 * amount and count are filled in afterwards through their setters as ready-to-show strings.
 */
package com.dalneren.silupaymr.module.funds.adapter;

/**
 * Section header of a record list: its title, the time of its first record (may be null) and the
 * period's total amount and count.
 */
public class TradeRecordSection {

	private String name;
	private String date;
	private String amount;
	private String count;

	/**
	 * Date stays null here, so getDate returns null for a section built with a name only.
	 */
	public TradeRecordSection(String name) {
		this.name = name;
	}

	public TradeRecordSection(String name, String date) {
		this.name = name;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
