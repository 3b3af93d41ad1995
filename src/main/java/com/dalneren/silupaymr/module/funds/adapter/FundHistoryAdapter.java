/*
 * Feeds a PinnedSectionListView with a flat list of Item rows. SECTION rows carry an
 * ActHistoryStat month summary, and ITEM rows carry one ActHistory entry. A row's type picks the
 * layout built in getView and, through isItemViewTypePinned, whether the row sticks to the top
 * while scrolling. No row can be clicked or selected.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.ActHistory;
import com.dalneren.silupaymr.entry.ActHistoryStat;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.List;

public class FundHistoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;

	private List<Item> itemList;

	public FundHistoryAdapter(Context context, List<Item> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	protected void onSectionAdded(Item section, int sectionPosition) {
	}

	protected void prepareSections(int sectionsNumber) {
	}

	@Override
	public int getItemViewType(int position) {
		return this.itemList.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types match Item.ITEM (0) and Item.SECTION (1), so every value getItemViewType
		// returns must stay within 0..1.
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return itemList.size();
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
		if (itemList.get(position).getType() == Item.SECTION) {
			v = mInflater.inflate(R.layout.section_fund_history, null);
			TextView mounth = (TextView) v.findViewById(R.id.mounth);
			TextView income = (TextView) v.findViewById(R.id.income);
			TextView out = (TextView) v.findViewById(R.id.out);
			String data = ((ActHistoryStat) itemList.get(position).getText()).getStat_time();
			// stat_time is read as year digits followed by month digits, so "YYYYMM" becomes
			// "YYYY-MM". It needs at least six characters or substring throws.
			mounth.setText(data.subSequence(0, 4) + "-" + data.substring(4, 6));
			income.setText(CurrencyUtil.formatMoney(((ActHistoryStat) itemList.get(position).getText()).getIncome()));
			out.setText(CurrencyUtil.formatMoney(((ActHistoryStat) itemList.get(position).getText()).getCost()));
		} else {
			// Reuse convertView only if it carries the tag 0 set just below, which marks an item
			// layout; otherwise inflate a fresh one.
			if(convertView == null || ((Integer)convertView.getTag()) != 0) {
				v = mInflater.inflate(R.layout.item_fund_history, null);
				v.setTag(0);
			} else {
				v = convertView;
			}
			TextView amount = ViewHolder.get(v, R.id.trade_amount);
			TextView type = ViewHolder.get(v, R.id.trade_type);
			TextView time = ViewHolder.get(v, R.id.time);
			amount.setText(CurrencyUtil.formatMoney(((ActHistory) itemList.get(position).getText()).getTrx_amount()));
			String typeStr = ((ActHistory) itemList.get(position).getText()).getAct_history_type();
			String typeName = Trx_Type.getTrxType(typeStr);
			type.setText(typeName);
			// A row whose mapped type name is the expense label 支出 gets opaque red text; every
			// other type gets green.
			if (typeName.equals("支出")) {
				type.setTextColor(0xFFD94848);
			} else {
				type.setTextColor(0xFF65DE75);
			}
			String content = ((ActHistory) itemList.get(position).getText()).getTrx_time();
			// Keep at most 19 characters, the length of a "yyyy-MM-dd HH:mm:ss" stamp, then double
			// the space between date and time. A null time leaves the text view empty.
			if(content != null && content.length() > 19) {
				content = content.substring(0, 19);
			}
			if(content != null) {
				content = content.replace(" ", "  ");
			}
			time.setText(content);
		}
		return v;
	}

}
