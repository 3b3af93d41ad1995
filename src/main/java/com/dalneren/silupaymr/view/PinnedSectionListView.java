/*
 * Subclass that only passes its constructors through, so layouts can name the list by this
 * package's class.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with pinned section headers; the app's name for de.halfbit's PinnedSectionListView, whose
 * nested PinnedSectionListAdapter the adapters implement.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

	/**
	 * The two-argument form is the one used when inflating from XML.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
