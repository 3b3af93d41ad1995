/*
 * Shows the success and cancelled trade totals passed in MainActivity's bundle, and swaps a child
 * fragment under two tab labels. initView reads the totals and selects the first tab by simulating
 * a tap on it. initView runs again each time the fragment is shown, so the screen always returns
 * to the first tab, scrolled to the top. The current field records which child fragment is in
 * place, so a repeated tap does not replace it again.
 */
package com.dalneren.silupaymr.module.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalneren.silupaymr.module.funds.TradeDetailList;
import com.spaytone.mr.R;

public class TradeManagerFrg extends ContentFragment implements
		View.OnClickListener {
	private FragmentManager manager;
	private TextView tongji, fenbu, amount_success, amount_fail;
	/**
	 * These keep their values across initView calls. If MainActivity's bundle is null, the
	 * previous totals are shown again, or 0.0 the first time.
	 */
	private float suc_amount, cancel_amount;
	private View rootview;
	private ScrollView scrollview;

	/**
	 * -1 means no child fragment yet, 0 means Cake01Feagment and 1 means Cake02Feagment. Starting
	 * at -1 makes the first performClick add a fragment.
	 */
	private int current = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_trade, null);
		// Must be set before initView, because its performClick starts a transaction on manager.
		manager = getChildFragmentManager();
		initView();
		return rootview;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden){
			initView();
			scrollview.scrollTo(0, 0);
		}
		super.onHiddenChanged(hidden);
	}

	private void initView() {
		Bundle bundle = ((MainActivity) getActivity()).bundle;
		if (bundle != null) {
			suc_amount = bundle.getFloat("suc_amount", 0.00f);
			cancel_amount = bundle.getFloat("cancel_amount", 0.00f);
		}
		scrollview = (ScrollView) rootview.findViewById(R.id.scrollview);
		amount_success = (TextView) rootview.findViewById(R.id.amount_success);
		amount_fail = (TextView) rootview.findViewById(R.id.amount_fail);
		// Concatenating a float gives Java's float text followed by the unit suffix. For example,
		// 100f shows as 100.0 and 12.5f as 12.5.
		amount_success.setText(suc_amount + "\u5143");
		amount_fail.setText(cancel_amount + "\u5143");
		rootview.findViewById(R.id.trade_detail).setOnClickListener(this);

		ImageView imageView = (ImageView) rootview
				.findViewById(R.id.public_title_left_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.setup_icon);
		TextView title = (TextView) rootview.findViewById(R.id.public_title_tv);
		title.setText("\u4ea4\u6613\u7ba1\u7406");
		rootview.findViewById(R.id.public_title_left_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).toggleLeftMenu();
					}
				});
		tongji = (TextView) rootview.findViewById(R.id.tongji);
		fenbu = (TextView) rootview.findViewById(R.id.fenbu);
		tongji.setOnClickListener(this);
		fenbu.setOnClickListener(this);
		tongji.performClick();
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction transaction;
		switch (v.getId()) {
		case R.id.tongji:
			transaction = manager.beginTransaction();
			tongji.setTextColor(Color.WHITE);
			tongji.setBackgroundColor(getResources().getColor(
					R.color.dalneren_color));
			fenbu.setTextColor(Color.BLACK);
			fenbu.setBackgroundColor(Color.WHITE);
			if (current != 0) {
				transaction.replace(R.id.cake_content, new Cake01Feagment());
				transaction.commit();
				current = 0;
			}
			break;

		case R.id.fenbu:
			transaction = manager.beginTransaction();
			fenbu.setTextColor(Color.WHITE);
			fenbu.setBackgroundColor(getResources().getColor(
					R.color.dalneren_color));
			tongji.setTextColor(Color.BLACK);
			tongji.setBackgroundColor(Color.WHITE);
			if (current != 1) {
				transaction.replace(R.id.cake_content, new Cake02Feagment());
				transaction.commit();
				current = 1;
			}
			break;

		case R.id.trade_detail:
			Intent intent = new Intent();
			intent.setClass(getActivity(), TradeDetailList.class);
			startActivity(intent);
			break;
		}
	}

}
