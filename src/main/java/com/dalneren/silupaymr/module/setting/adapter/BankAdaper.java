/*
 * Binds a list of Bank entries to plain one-line rows that show each bank's name, reusing the
 * recycled rows the list passes back.
 */
package com.dalneren.silupaymr.module.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.Bank;

import java.util.List;

/**
 * 开户行列表：每行显示银行名称
 */
public class BankAdaper extends BaseAdapter {

	private List<Bank> banks;
	private Context context;

	public BankAdaper(List<Bank> banks, Context context) {
		this.banks = banks;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list draws nothing rather than failing.
		return banks == null ? 0 : banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; no bank field is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated without attaching to the parent, because the list adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(banks.get(position).getBank_name());
		return convertView;
	}

}
