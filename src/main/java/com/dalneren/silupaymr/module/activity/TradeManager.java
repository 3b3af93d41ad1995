/*
 * Shows a monthly trade summary passed in as float intent extras. Four of the counts become slices
 * of a CakeView pie chart, the success and cancelled amounts and the total count fill text views,
 * and a row opens TradeDetailList. The inner pager adapter renders one CakeView per list of
 * values. Page 1 of that adapter shows decimals and ranks by column, unlike the others.
 */
package com.dalneren.silupaymr.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.funds.TradeDetailList;
import com.dalneren.silupaymr.view.CakeView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.List;

public class TradeManager extends BaseActivity implements View.OnClickListener {

	private List<CakeView.CakeValue> list;
	private CakeView cakeView;
	/**
	 * Counts are floats because they are read with getFloatExtra and passed straight to CakeView
	 * values; a missing extra leaves 0.
	 */
	private float trx_count;  //总交易笔数
	private float suc_count;  //交易成功笔数
	private float init_count; //交易未支付笔数
	private float fail_count; //交易支付失败笔数
	private float cancel_count;//已撤销笔数
	private float suc_amount; //成功交易金额
	private float cancel_amount;//失败（已撤销）金额
	private TextView amount_success;
	private TextView amount_fail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		suc_count = intent.getFloatExtra("suc_count", 0);
		trx_count = intent.getFloatExtra("trx_count", 0);
		init_count = intent.getFloatExtra("init_count", 0);
		fail_count = intent.getFloatExtra("fail_count", 0);
		cancel_count = intent.getFloatExtra("cancel_count", 0);
		suc_amount = intent.getFloatExtra("suc_amount", 0);
		cancel_amount = intent.getFloatExtra("cancel_amount", 0);
		// Slice order is success, failure, unpaid and cancelled; trx_count is not a slice, so the
		// slices need not add up to it.
		list = new ArrayList<>();
		list.add(new CakeView.CakeValue("交易成功", suc_count, "本月交易成功笔数"));
		list.add(new CakeView.CakeValue("交易失败", fail_count, "本月交易失败笔数"));
		list.add(new CakeView.CakeValue("未支付", init_count, "本月交易未支付笔数"));
		list.add(new CakeView.CakeValue("已撤销", cancel_count, "本月交易撤销笔数"));

		cakeView = (CakeView) findViewById(R.id.cake1);
		cakeView.setDetailTopSpacing(20);
		cakeView.setDetailLeftSpacing(15);
		cakeView.setData(list);
		cakeView.setBackgroundColor(getResources().getColor(R.color.setting_background));
		cakeView.setShowDecimals(false);

		amount_success = (TextView) findViewById(R.id.amount_success);
		amount_fail = (TextView) findViewById(R.id.amount_fail);
		// Float concatenation keeps one decimal place at least, so 100 is shown as 100.0元 and 12.5
		// as 12.5元.
		amount_success.setText(suc_amount + "元");
		amount_fail.setText(cancel_amount + "元");
		TextView count = (TextView) findViewById(R.id.count);
		// The cast drops the fraction, so a total of 7.0 is shown as 7笔.
		count.setText((int) trx_count + "笔");
		findViewById(R.id.trade_detail).setOnClickListener(this);

		this.setOnLeftClickListener();
		setLeftDrawable(R.drawable.setup_icon);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_trade;
	}

	@Override
	protected String getTitleStr() {
		return "交易管理";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_detail:
			Intent detailintent = new Intent();
			detailintent.setClass(this, TradeDetailList.class);
			startActivity(detailintent);
			break;
		default:
			break;
		}
	}

	/**
	 * Each page is one list of chart values; the pager asks getCount for the number of pages and
	 * instantiateItem for each page view.
	 */
	public class CakeViewPagerAdapter extends PagerAdapter {
		List<List<CakeView.CakeValue>> list;
		LayoutInflater inflater;

		public CakeViewPagerAdapter(List<List<CakeView.CakeValue>> list) {
			this.list = list;
			this.inflater = TradeManager.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View viewLayout = inflater.inflate(R.layout.item_cake_view,
					container, false);
			CakeView cakeView = (CakeView) viewLayout
					.findViewById(R.id.cakeview);
			cakeView.setDetailTopSpacing(20);
			cakeView.setDetailLeftSpacing(15);
			cakeView.setData(list.get(position));
			// Only the page at index 1 shows decimals and ranks its details by column; every other
			// page hides decimals and keeps the default rank type.
			if (position == 1) {
				cakeView.setShowDecimals(true);
				cakeView.setRankType(CakeView.RankType.RANK_BY_COLUMN);
			} else {
				cakeView.setShowDecimals(false);
			}
			((ViewPager) container).addView(viewLayout, 0);
			return viewLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
