/*
 * Renders trade records for a PinnedSectionListView. ITEM rows show one TrxRecord with a card or
 * wallet source, amount, time and status. SECTION rows show a TradeRecordSection header with a
 * weekday and a received-total summary. Item views are recycled through a tag of 0, while section
 * views carry tag 1 so they are never reused as items. The clickable flag given at construction
 * decides whether rows respond to clicks.
 */
package com.dalneren.silupaymr.module.funds.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.TrxRecord;
import com.dalneren.silupaymr.util.CommonUtil;
import com.dalneren.silupaymr.util.Utils;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.List;

public class TradeRecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Indexed by the weekday number from CommonUtil, with index 0 being Sunday.
	 */
	public static String[] weekList = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	
	private Context context;

	private List<Item> list;
	
	/**
	 * Cached once in the constructor and used for the status colours of item rows.
	 */
	private Resources res;
	
	private boolean clickable;
	
	public TradeRecordAdapter(Context context, List<Item> list, boolean clickable) {
		this.context = context;
		this.list = list;
		this.clickable = clickable;
		res = context.getResources();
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
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return this.list.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		LayoutInflater mInflater = LayoutInflater.from(context);
		if (list.get(position).getType() == Item.ITEM) {
			// Reuse convertView only when its tag is 0, the marker set on item layouts. Section
			// views carry 1 and force a new inflation.
			if(convertView == null || ((Integer)convertView.getTag()) != 0) {
				v = mInflater.inflate(R.layout.item_trade_record_01, null);
				v.setTag(0);
			} else {
				v = convertView;
			}
			TextView card_no = ViewHolder.get(v, R.id.card_no);
			TextView card_type = ViewHolder.get(v, R.id.card_type);
			TextView amount = ViewHolder.get(v, R.id.trade_amount);
			TextView time = ViewHolder.get(v, R.id.time);
			TextView state = ViewHolder.get(v, R.id.trade_state);
			ImageView tradeType = ViewHolder.get(v, R.id.trade_type);
			TrxRecord trx = (TrxRecord) list.get(position).getText();
			// An empty category or "POS" is treated as a card payment. WECHAT and ALIPAY rows show
			// the payer's account name with their icon, and any other category clears the icon.
			if(TextUtils.isEmpty(trx.getOrder_category()) || trx.getOrder_category().equals("POS")) {
				String cardNo = trx.getCard_no();
				// Shows "尾号" plus the last four characters of the card number, so a number ending
				// in 1234 gives 尾号1234. A non-empty number shorter than four characters makes
				// substring throw.
				card_no.setText("尾号" + ((TextUtils.isEmpty(cardNo)) ? "" : cardNo.substring(cardNo.length()-4, cardNo.length())));
				if(!TextUtils.isEmpty(cardNo)){
					String type = trx.getCard_type();
					// Any card type other than "DEBIT" is labelled credit, and a missing one
					// is left blank. The leading spaces separate it from the number.
					card_type.setText(TextUtils.isEmpty(type) ? "" : type.equals("DEBIT") ? "    借记卡": "    信用卡");
				} else {
					card_type.setText("");
				}
				tradeType.setImageResource(R.drawable.ic_card);
			} else {
				card_no.setText(trx.getAccount_name());
				card_type.setText("");
				if(trx.getOrder_category().equals("WECHAT")) {
					tradeType.setImageResource(R.drawable.ic_wechat);
				} else if (trx.getOrder_category().equals("ALIPAY")){
					tradeType.setImageResource(R.drawable.ic_alipay);
				} else {
					tradeType.setImageDrawable(null);
				}
			}
			time.setText(Utils.formatTrans(trx.getTrx_time()));
			// Only SUCCESS gets a "+" prefix and green colours; every other status shows the bare
			// amount in red.
			if(trx.getTrx_status().equals("SUCCESS")) {
				amount.setText("+"+trx.getTrx_amount()+"元");
				state.setTextColor(res.getColor(R.color.text_green));
				amount.setTextColor(res.getColor(R.color.text_green));
			} else {
				amount.setText(trx.getTrx_amount()+"元");
				state.setTextColor(res.getColor(R.color.text_red));
				amount.setTextColor(res.getColor(R.color.text_red));
			}
			state.setText(getState(trx.getTrx_status()));
		} else {
			v = mInflater.inflate(R.layout.section_trade_record, null);
			v.setBackgroundColor(parent.getResources().getColor(R.color.dalneren_item_gray));
			v.setTag(1);
			TextView title = (TextView) v.findViewById(R.id.text1);
			TextView detail = (TextView) v.findViewById(R.id.text2);
			title.setTextColor(parent.getResources().getColor(R.color.dalneren_light_blue));
			detail.setTextColor(parent.getResources().getColor(R.color.dalneren_light_blue));
			TradeRecordSection section = (TradeRecordSection) list.get(position).getText();
			title.setText(section.getName());
			if(!TextUtils.isEmpty(section.getDate())) {
				// The first ten characters, the length of "yyyy-MM-dd", are taken as the date. A
				// result of -1 keeps the plain name.
				int week = CommonUtil.getWeekdayOfDateTime(section.getDate().substring(0, "yyyy-MM-dd".length()));
				if(week != -1) {
					title.setText(section.getName() + "    " + weekList[week]);
				}
			}
			String realmny = section.getAmount();
			String traNum = section.getCount();
			detail.setText("实收 "+(TextUtils.isEmpty(realmny) ? "0.00" : realmny)+"元（共计"+(TextUtils.isEmpty(traNum) ? "0" : traNum)+"笔）");
		}
		return v;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == Item.SECTION;
	}
	
	/**
	 * Maps status codes to labels by comparing them with Item.State names. INIT gives 未支付, and any
	 * code other than SUCCESS, CANCEL or INIT, FAIL and REFUND included, gives 退款.
	 */
	public String getState(String state){
		if (state.equals(Item.State.SUCCESS.toString())) {
			return "收款成功";
		} else if (state.equals(Item.State.CANCEL.toString())) {
			return "取消";
		} else if (state.equals(Item.State.INIT.toString())) {
			return "未支付";
		} else return "退款";
	}
	@Override
	public boolean areAllItemsEnabled() {
		// With clickable true this defers to BaseAdapter, which enables all rows; otherwise every
		// row is disabled.
		return clickable ? super.areAllItemsEnabled() : false;
	}

	@Override
	public boolean isEnabled(int position) {
		return clickable ? super.isEnabled(position) : false;
	}

}
