/*
 * Adapter that shows a list of frozen-amount records, binding each row's amount with a currency
 * suffix, its description, time and serial label. It reads the list it was given directly, so
 * changes to that list show after notifyDataSetChanged.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.FrozenHistory;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.spaytone.mr.R;

import java.util.List;

/**
 * 冻结明细适配器: one row per FrozenHistory with its amount, description, time and serial number.
 */
public class FrozenHistoryAdapter extends BaseAdapter {

	private Context context;

	private List<FrozenHistory> list;

	public FrozenHistoryAdapter(Context context, List<FrozenHistory> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; recycled rows get every field
		// rebound below, so no old values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_frozen_history, parent, false);
		}
		FrozenHistory frozen = list.get(position);
		TextView amount = ViewHolder.get(convertView, R.id.frozen_amount);
		TextView desc = ViewHolder.get(convertView, R.id.frozen_desc);
		TextView time = ViewHolder.get(convertView, R.id.trx_time);
		TextView serial = ViewHolder.get(convertView, R.id.frozen_serial_no);
		amount.setText(CurrencyUtil.formatMoney(frozen.getFrozen_amount()) + "元");
		desc.setText(frozen.getFrozen_desc());
		time.setText(frozen.getTrx_time());
		// A null serial shows only the label instead of the text null.
		serial.setText("系统号：" + (frozen.getFrozen_serial_no() == null ? "" : frozen.getFrozen_serial_no()));
		return convertView;
	}
}
