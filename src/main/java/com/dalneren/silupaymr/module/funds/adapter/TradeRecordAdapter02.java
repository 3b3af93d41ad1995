/*
 * Displays transaction records in a list where each record row sits under a pinned section header
 * for its group. Each list entry carries a type that picks the row layout and holds its payload in
 * getText: a TrxRecord for record rows and a TradeRecordSection for header rows. getView fills
 * record rows from the card or account, the status and the order category, and getState turns the
 * status into its label. The clickable flag passed to the constructor decides whether any row can
 * be selected.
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

/**
 * 交易记录适配器
 *
 */
public class TradeRecordAdapter02 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;
	private Resources res;
	/**
	 * Shared with the caller rather than copied, so the caller must call notifyDataSetChanged
	 * after changing it.
	 */
	private List<Item> list;
	/**
	 * getView indexes this with the weekday from CommonUtil.getWeekdayOfDateTime and skips only
	 * -1, so any other value must lie in 0..6, with 0 meaning Sunday.
	 */
	public static String[] weekList = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };
	/**
	 * When false, areAllItemsEnabled and isEnabled both return false, so no row reacts to clicks.
	 */
	private boolean clickable;

	public TradeRecordAdapter02(Context context, List<Item> list,boolean clickable) {
		this.context = context;
		this.list = list;
		this.clickable = clickable;
		res = context.getResources();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView requires each view type to be in 0..getViewTypeCount()-1, so the Item type values
	 * must be 0 or 1.
	 */
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 类型 0 为交易记录，其余为分组标题
		if (list.get(position).getType() == Item.ITEM) {
			// The tag marks the layout: 0 for a record row and 1 for a header row. A recycled
			// header view is inflated again instead of being filled as a record row. The cast
			// needs every recycled view to carry an Integer tag.
			if (convertView == null || (Integer) convertView.getTag() != 0) {
				convertView = inflater.inflate(R.layout.item_trade_record_02, null);
				convertView.setTag(0);
			}
			TextView tv_cardno = ViewHolder.get(convertView, R.id.card_no);
			TextView tv_cardtype = ViewHolder.get(convertView, R.id.card_type);
			TextView tv_tradeamount = ViewHolder.get(convertView, R.id.trade_amount);
			TextView tv_time = ViewHolder.get(convertView, R.id.time);
			TextView tv_tradestate = ViewHolder.get(convertView, R.id.trade_state);
			ImageView icon = ViewHolder.get(convertView, R.id.trade_type);
			// For record rows the payload must be a TrxRecord; header rows hold a
			// TradeRecordSection instead.
			TrxRecord recordItem = (TrxRecord) list.get(position).getText();

			// 支付卡名
			if(!TextUtils.isEmpty(recordItem.getOrder_category()) && !recordItem.getOrder_category().equals("POS")){
				// Non-POS orders show the account name and no card type. Only WECHAT and ALIPAY
				// have their own icon here; any other shows none.
				tv_cardno.setText(recordItem.getAccount_name());
				tv_cardtype.setText("");
				if (recordItem.getOrder_category().equals("WECHAT")) {
					icon.setImageResource(R.drawable.ic_wechat);
				}else if(recordItem.getOrder_category().equals("ALIPAY")){
					icon.setImageResource(R.drawable.ic_alipay);
				}else{
					icon.setImageDrawable(null);
				}
			}else{
				String cardNo = recordItem.getCard_no();
				// Only the last four characters of the card number are shown, so "6222001234"
				// becomes "尾号1234". A non-empty number shorter than four characters would make
				// substring throw.
				tv_cardno.setText("尾号"+(!TextUtils.isEmpty(cardNo) ? cardNo.substring(cardNo.length() - 4, cardNo.length()) : ""));
				try {
					if(!TextUtils.isEmpty(cardNo)){
						String type = "";
						if(recordItem!=null && recordItem.getCard_type()!=null){
						type = recordItem.getCard_type();
						// An empty type shows nothing and "DEBIT" shows the debit label. Any other
						// non-empty value shows the credit label, and the leading spaces separate
						// it from the card number.
						tv_cardtype.setText(TextUtils.isEmpty(type)?"":(type.equals("DEBIT")?"    借记卡":"    信用卡"));
						}else
							tv_cardtype.setText("");
					}else
						tv_cardtype.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}

				icon.setImageResource(R.drawable.ic_card);
			}
			tv_time.setText(Utils.formatTrans(recordItem.getTrx_time()));
			// Non-POS orders get three colours, with INIT in its own colour as a pending payment.
			// POS orders, or those with no category, have only green for SUCCESS and red for every
			// other status. Only SUCCESS amounts get a "+" prefix.
			if(!TextUtils.isEmpty(recordItem.getOrder_category()) && !recordItem.getOrder_category().equals("POS")){
				// getTrx_status must not be null here or equals throws.
				if (recordItem.getTrx_status().equals("SUCCESS")) {
					tv_tradeamount.setText("+"+recordItem.getTrx_amount());
					tv_tradestate.setTextColor(res.getColor(R.color.text_green));
					tv_tradeamount.setTextColor(res.getColor(R.color.text_green));
				}  else if (recordItem.getTrx_status().equals("INIT")) {
					tv_tradeamount.setText(recordItem.getTrx_amount());
					tv_tradestate.setTextColor(res.getColor(R.color.text_zongse));
					tv_tradeamount.setTextColor(res.getColor(R.color.text_zongse));
				} else {
					tv_tradeamount.setText(recordItem.getTrx_amount());
					tv_tradestate.setTextColor(res.getColor(R.color.text_red));
					tv_tradeamount.setTextColor(res.getColor(R.color.text_red));
				}
			}else{
				if (recordItem.getTrx_status().equals("SUCCESS")) {
					tv_tradeamount.setText("+"+recordItem.getTrx_amount());
					tv_tradestate.setTextColor(res.getColor(R.color.text_green));
					tv_tradeamount.setTextColor(res.getColor(R.color.text_green));
				} else {
					tv_tradeamount.setText(recordItem.getTrx_amount());
					tv_tradestate.setTextColor(res.getColor(R.color.text_red));
					tv_tradeamount.setTextColor(res.getColor(R.color.text_red));
				}
			}
			// 交易状态
			tv_tradestate.setText(getState(recordItem.getTrx_status(),recordItem.getOrder_category()));
		} else {
			// Header rows are inflated on every call and never reused. Tag 1 keeps the record
			// branch from reusing a header view.
			convertView = inflater.inflate(R.layout.section_trade_record, null);

			convertView.setBackgroundColor(parent.getResources().getColor(R.color.dalneren_item_gray));
			convertView.setTag(1);
			TextView day = (TextView) convertView.findViewById(R.id.text1);
			TextView detail = (TextView) convertView.findViewById(R.id.text2);
			day.setTextColor(parent.getResources().getColor(R.color.dalneren_light_blue));
			detail.setTextColor(parent.getResources().getColor(R.color.dalneren_light_blue));
			TradeRecordSection section = (TradeRecordSection) list.get(position).getText();
			day.setText(section.getName());
			if (!TextUtils.isEmpty(section.getDate())) {
				// Only the first ten characters of the date are passed. A non-empty date shorter
				// than ten characters would make substring throw.
				int week = CommonUtil
						.getWeekdayOfDateTime(section.getDate().substring(0, 10));
				if (week != -1) {
					day.setText(section.getName() + "    " + weekList[week]);
				}
			}

			String amount = section.getAmount(), count = section.getCount();
			// An empty amount or count falls back to "0.00" or "0". The text is still set but the
			// next line hides it, and INVISIBLE keeps the row's height.
			detail.setText("实收 " + (TextUtils.isEmpty(amount) ? "0.00" : amount) + "元（共计"
					+ (TextUtils.isEmpty(count) ? "0" : count) + "笔）");
			detail.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Header rows are the ones the list keeps pinned at the top while scrolling.
		return viewType == Item.SECTION;
	}

	/**
	 * 获取交易状态中文名称
	 * 
	 * @param statuskey
	 * @param type
	 */
	public String getState(String statuskey,String type) {
		// Maps the status to a label. INIT depends on the category: ("INIT","WECHAT") gives "支付中",
		// while ("INIT","POS") or ("INIT",null) gives "交易失败". Any status matching no State
		// constant becomes "退款", and a null statuskey throws.
		String name = "";

		if (statuskey.equals(Item.State.SUCCESS.toString()))
			name = "交易成功";
		else if (statuskey.equals(Item.State.CANCEL.toString()))
			name = "取消";
		else if (statuskey.equals(Item.State.INIT.toString())) {
			if( !TextUtils.isEmpty(type) && !type.equals("POS")){
				name = "支付中";
			}else{
				name = "交易失败";
			}
		}
		else if (statuskey.equals(Item.State.FAIL.toString()))
			name = "交易失败";
		else
			name = "退款";

		return name;
	}
	 public boolean areAllItemsEnabled() {  
         return clickable ? super.areAllItemsEnabled() : false;  
      }  
    @Override
    public boolean isEnabled(int position) { 
         return clickable ? super.isEnabled(position) : false;  
    }
}
