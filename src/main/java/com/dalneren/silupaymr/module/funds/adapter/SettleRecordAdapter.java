/*
 * Renders settlement history for a PinnedSectionListView from Item rows. ITEM rows hold a
 * SettleHistoryEntry shown with date, time, amount and a coloured status. Other rows hold a
 * TradeRecordSection header with a name and a received-total summary. Every row is inflated fresh
 * on each getView call, and no row is enabled for clicks.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.SettleHistoryEntry;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.math.BigDecimal;
import java.util.List;

public class SettleRecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;

	private List<Item> itemList;

	public SettleRecordAdapter(Context context, List<Item> itemList) {
		this.context = context;
		this.itemList = itemList;
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	};

	@Override
	public int getItemViewType(int position) {
		return this.itemList.get(position).getType();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (itemList.get(position).getType() == Item.ITEM) {
			v = mInflater.inflate(R.layout.item_trade_record, null);
			TextView card_no = (TextView) v.findViewById(R.id.card_no);
			TextView amount = (TextView) v.findViewById(R.id.trade_amount);
			TextView time = (TextView) v.findViewById(R.id.time);
			TextView state = (TextView) v.findViewById(R.id.trade_state);
			SettleHistoryEntry settle = (SettleHistoryEntry) itemList.get(position).getText();
			// settle_time is split at fixed offsets. For "yyyy-MM-dd HH:mm:ss", characters 0–10
			// give the date plus its trailing space, and characters 11–18 give "HH:mm:ss". Fewer
			// than 19 characters makes substring throw.
			card_no.setText(settle.getSettle_time().substring(0, 11));
			// The amount is parsed from its string and rounded half-up to two places, so "12.345"
			// shows as "12.35". A non-numeric string makes the BigDecimal constructor throw
			// NumberFormatException.
			BigDecimal settlfAmount = new BigDecimal(settle.getSettle_amount());
			amount.setText(String.valueOf(settlfAmount.setScale(2, BigDecimal.ROUND_HALF_UP)));
			time.setText(settle.getSettle_time().substring(11, 19));
			String status = settle.getSettle_status();
			Resources res = context.getResources();
			// SUCCESS shows green with 交易成功, FAIL shows red with 交易失败, and any other status shows
			// blue with 处理中. The state and amount labels always share the colour.
			if(status.equals("SUCCESS")) {
				state.setTextColor(res.getColor(R.color.text_green));
				amount.setTextColor(res.getColor(R.color.text_green));
				state.setText("交易成功");
			} else if(status.equals("FAIL")){
				state.setTextColor(res.getColor(R.color.text_red));
				amount.setTextColor(res.getColor(R.color.text_red));
				state.setText("交易失败");
			} else {
				state.setTextColor(res.getColor(R.color.text_blue));
				amount.setTextColor(res.getColor(R.color.text_blue));
				state.setText("处理中");
			}
		} else {
			v = mInflater.inflate(R.layout.section_trade_record, null);
			TextView title = (TextView) v.findViewById(R.id.text1);
			v.setBackgroundColor(parent.getResources().getColor(R.color.keyboard_display_color));
			title.setTextColor(0xFF288EE6);
			TradeRecordSection section = (TradeRecordSection) itemList.get(position).getText();
			title.setText(section.getName());
			String realmny = section.getAmount();
			String traNum = section.getCount();
			TextView detail = (TextView) v.findViewById(R.id.text2);
			// An empty amount or count falls back to "0.00" or "0", so amount "" with count "3"
			// gives "实收 0.00元（共计3笔）".
			detail.setText("实收 "+(TextUtils.isEmpty(realmny) ? "0.00" : realmny)+"元（共计"+(TextUtils.isEmpty(traNum) ? "0" : traNum)+"笔）");
			v.findViewById(R.id.text2).setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}
}
