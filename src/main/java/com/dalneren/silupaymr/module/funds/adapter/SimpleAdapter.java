/*
 * Builds and displays a fixed A–Z sample list for a PinnedSectionListView. For each letter, the
 * constructor adds a SECTION row followed by a varying number of ITEM rows. getView then restyles
 * the stock ArrayAdapter text view so that section rows stand out, and isItemViewTypePinned keeps
 * them pinned.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.Locale;

public class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

	private final static int[] COLORS = new int[] { R.color.keyboard_display_color };

	public SimpleAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
		prepareSections(26);
		// listPosition counts every row across the whole list. sectionPosition counts letters and
		// is shared by a section and its items.
		int sectionPosition = 0, listPosition = 0;
		for(char i = 0; i < 26; i++) {
			Item section = new Item(Item.SECTION, String.valueOf((char) ('A' + i)));
			section.sectionPosition = sectionPosition;
			section.listPosition = listPosition++;
			onSectionAdded(section, sectionPosition);
			add(section);
			// varying number of sample items per section
			int size = (int) Math.abs(Math.cos(54.454272662223076 / (i + 1f)) * 25);
			// The absolute cosine times 25, truncated to int, keeps each section's item count
			// between 0 and 25.
			for(int j = 0; j < size; j++) {
				Item item = new Item(Item.ITEM, ((String) section.getText()).toUpperCase(Locale.ENGLISH) + " - " + j);
				item.sectionPosition = sectionPosition;
				item.listPosition = listPosition++;
				add(item);
			}
			sectionPosition++;
		}
	}

	protected void onSectionAdded(Item section, int sectionPosition) {
	}

	protected void prepareSections(int sectionsNumber) {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setTextColor(Color.DKGRAY);
		textView.setTag("" + position);
		Item item = getItem(position);
		if(item.type == Item.SECTION) {
			textView.setTextColor(Color.WHITE);
			// COLORS has one entry, so the modulo always picks it; adding entries would cycle them
			// by section.
			textView.setBackgroundColor(parent.getResources().getColor(COLORS[item.sectionPosition % COLORS.length]));
		}
		return textView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}
}
