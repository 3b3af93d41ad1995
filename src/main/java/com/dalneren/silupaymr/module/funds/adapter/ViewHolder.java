/*
 * Gives list rows a typed child-view lookup, so callers skip the cast at each call site.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.view.View;

/**
 * Looks up a child view of a list row. The row's tag is left alone, because the adapters keep
 * their own row type in it.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cast is unchecked: asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result.
		return (T) view.findViewById(id);
	}
}
