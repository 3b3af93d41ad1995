/*
 * Holds one list row: a type (ITEM 0 or SECTION 1) that the adapters use as view type and pin
 * test, plus an untyped payload that each adapter casts.
 */
package com.dalneren.silupaymr.module.funds.adapter;

public class Item {

	public static final int ITEM = 0;

	public static final int SECTION = 1;

	public final int type;

	public final Object text;

	public int sectionPosition;

	public int listPosition;

	public Item(int type, Object text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public Object getText() {
		return text;
	}

	public enum State {
		INIT,
		SUCCESS,
		REFUND,
		CANCEL,
		FAIL
	}
}
