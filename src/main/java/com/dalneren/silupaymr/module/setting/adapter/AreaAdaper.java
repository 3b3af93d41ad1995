/*
 * Binds a list of Area entries to plain one-line rows showing each name and reuses recycled rows;
 * the province and city levels use it too.
 */
package com.dalneren.silupaymr.module.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.Area;

import java.util.List;

/**
 * 区县列表：每行显示区县名称
 */
public class AreaAdaper extends BaseAdapter {

	private List<Area> areas;
	private Context context;

	public AreaAdaper(List<Area> areas, Context context) {
		this.areas = areas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing, though getItem and getView still expect a
		// real list.
		return areas == null ? 0 : areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a reused row just gets its text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(areas.get(position).getArea_name());
		return convertView;
	}

}
