/*
 * Shows the details of one transaction passed in the starting Intent. The serialized
 * TrxDetailQueryRes under "TradeDetail" fills the fields, and the "TYPE" extra picks between a
 * card layout (empty or "POS") and a wallet layout ("WECHAT" or "ALIPAY"). initViews binds the
 * views that onCreate writes to, so it must run before those writes. getState turns a status code
 * into the text shown and also decides whether the state is coloured as a failure.
 */
package com.dalneren.silupaymr.module.funds;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.TrxDetailQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.dalneren.silupaymr.util.StringUtil;
import com.spaytone.mr.R;

public class TradeDetail extends BaseActivity {
	
	private String type;
	private TextView amount;
	private TextView bankname;
	private TextView tradeTime;
	private TextView cardno;
	private TextView tradeno;
	private TextView tradetype;
	private TextView tradestate;
	private TextView tradedesc;
	private TextView tradestate2;
	private TextView cardtype;
	private ImageView tradeImage;
	private ImageView labalIV;
	private TextView yhkh;
	private TextView fkh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("TYPE");
		TrxDetailQueryRes entry = (TrxDetailQueryRes) getIntent().getSerializableExtra("TradeDetail");
		amount.setText(CurrencyUtil.formatMoney(entry.getTrx_amount()) + "元");
		bankname.setText(entry.getBank_name());
		tradedesc.setText(entry.getDesc());
		tradeTime.setText(entry.getTrx_time());
		tradetype.setText(entry.getTrx_type());
		tradestate.setText(getState(entry.getTrx_status()));
		// An empty type is treated as POS. The card type is filled only when a card number is
		// present, and the card-type row is made visible.
		if(TextUtils.isEmpty(type) || type.equals("POS")) {//如果是POS刷卡
			labalIV.setImageResource(R.drawable.labal_pos);
			cardno.setText(StringUtil.getFormatCardNumb(entry.getCard_no()));
			if(!TextUtils.isEmpty(entry.getCard_no())) {
				cardtype.setText(entry.getCard_type());
			}
			this.findViewById(R.id.kazhong).setVisibility(View.VISIBLE);
		} else if(type.equals("WECHAT")) {
			labalIV.setImageResource(R.drawable.labal_wechat);
			yhkh.setText("支付账号");
			fkh.setText("支付方式");
			bankname.setText("微信支付");
			cardno.setText(getIntent().getStringExtra("ACCOUNTNAME"));
			this.findViewById(R.id.kazhong).setVisibility(View.GONE);
		} else if(type.equals("ALIPAY")) {
			labalIV.setImageResource(R.drawable.labal_alipay);
			yhkh.setText("支付账号");
			fkh.setText("支付方式");
			bankname.setText("支付宝支付");
			cardno.setText(getIntent().getStringExtra("ACCOUNTNAME"));
			this.findViewById(R.id.kazhong).setVisibility(View.GONE);
		}
		/**
		 * 失败--状态显示为红色
		 */
		if(getState(entry.getTrx_status()).equals("交易失败")) {
			// Red only when getState returns "交易失败", which for POS also covers the INIT status.
			tradestate.setTextColor(0xffdc5454);
		}
		tradestate2.setText(getState(entry.getTrx_status()));
		tradeno.setText(entry.getRequest_id());
		if(TextUtils.isEmpty(type) || type.equals("POS")) {//如果是POS刷卡
			// POS shows only success or failure images, so any status other than success, INIT
			// included, shows the failure image; wallet types also get a pending image for
			// statuses that are neither success nor failure.
			tradeImage.setImageResource(entry.getTrx_status().equals(Item.State.SUCCESS.toString())?R.drawable.success:R.drawable.fail);
		} else {
			tradeImage.setImageResource(entry.getTrx_status().equals(Item.State.SUCCESS.toString())?R.drawable.success:
											(entry.getTrx_status().equals(Item.State.FAIL.toString()))?R.drawable.fail:R.drawable.paying);
		}
		// The remark row is hidden only for successful transactions.
		if(entry.getTrx_status().equals(Item.State.SUCCESS.toString())) {
			this.findViewById(R.id.beizhu).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {
		amount  = (TextView) this.findViewById(R.id.amount);
		tradeTime  = (TextView) this.findViewById(R.id.tradetime);
		cardno  = (TextView) this.findViewById(R.id.cardno);
		tradeno = (TextView) this.findViewById(R.id.tradeno);
		bankname = (TextView) this.findViewById(R.id.bankname);
		tradetype = (TextView) this.findViewById(R.id.tradetype);
		tradestate = (TextView) this.findViewById(R.id.tradestate);
		tradedesc = (TextView) this.findViewById(R.id.tradedesc);
		tradestate2 = (TextView) this.findViewById(R.id.tradestate2);
		cardtype = (TextView) this.findViewById(R.id.card_type);
		tradeImage = (ImageView) this.findViewById(R.id.tradeimage);
		labalIV = (ImageView) this.findViewById(R.id.labal);
		yhkh = (TextView) this.findViewById(R.id.yhkh);
		fkh = (TextView) this.findViewById(R.id.fkh);
		
		setOnLeftClickListener();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_trade_detail_item;
	}

	@Override
	protected String getTitleStr() {
		return "交易详情";
	}
	
	/**
	 * Status codes are matched against Item.State names. INIT reads as failed for POS but as in
	 * progress for wallets, and any status that matches none of the four is shown as a refund.
	 */
	public String getState(String status) {
		if(status.equals(Item.State.SUCCESS.toString())) {
			return "交易成功";
		} else if(status.equals(Item.State.CANCEL.toString())) {
			return "取消";
		} else if(status.equals(Item.State.INIT.toString())) {
			if(TextUtils.isEmpty(type) || type.equals("POS")) {
				return "交易失败";
			} else {
				return "支付中";
			}
		} else if(status.equals(Item.State.FAIL.toString())) {
			return "交易失败";
		}
		return "退款";
	}

}
