/*
 * Screen that loads the stored merchant's registration, bank, settlement and channel details and
 * shows them in read-only text fields. onCreate sends a MerchantQueryRequest through a
 * NetworkTask. On a "0000" response the callback casts the result and passes it to fillDate.
 * fillDate fills the fields bound in initViews and hides rows that do not apply to the merchant
 * type. The progress dialog opened at task start is closed in both the finish and failure
 * callbacks.
 */
package com.dalneren.silupaymr.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.MerchantQueryRequest;
import com.dalneren.silupaymr.entry.MerchantQueryResponse;
import com.dalneren.silupaymr.entry.Trixlimit;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

public class MerchantInfo extends BaseActivity {

	/**
	 * Each of these views is bound once in initViews and written only by fillDate.
	 */
	private TextView merchantname;
	private TextView merchant_no;
	private TextView username;
	private TextView idcard_no;
	private TextView scope;
	private TextView addrs;
	private TextView postcode;
	private TextView tel_no;
	private TextView mobile_no;
	private TextView email;
	private TextView device_type;
	private TextView device_no;
	private TextView bankname;
	private TextView usertype;
	private TextView subbankname;
	private TextView bankcardno;
	private TextView checktime;
	private TextView leastamount;
	private TextView limits;
	private TextView licence_no;
	private TextView tax_no;
	private TextView org_no;
	private TextView bank_licence_no;
	private TextView finace_no;
	private TextView channal_type;
	private TextView fee;
	private TextView credit;
	private TextView debit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Typed as BaseResponse but built with MerchantQueryResponse.class; the cast in
		// onTaskFinish relies on the result being that subtype.
		NetworkTask<MerchantQueryRequest, Void, BaseResponse> task = new NetworkTask<MerchantQueryRequest, Void, BaseResponse>(
				MerchantQueryResponse.class);
		final MerchantQueryRequest entry = new MerchantQueryRequest();
		entry.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", "9000000"));
		task.execute(new AsyncTaskHandler<MerchantQueryRequest, Void, BaseResponse>() {

			@Override
			public void onTaskStart() {
				MerchantInfo.this.showProgressDialog("正在加载");
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(BaseResponse result) {
				if (result != null && result.getRsp_code() != null) {
					if (result.getRsp_code().equals("0000")) {
						MerchantInfo.this.fillDate((MerchantQueryResponse) result);
					} else {
						Tips.tipLong(MerchantInfo.this, result.getRsp_msg());
					}
				} else {
					// A null result or null code is treated as a network error; a code other than
					// "0000" shows the server message.
					Tips.tipLong(MerchantInfo.this, "网络链接错误，请稍后再试");
				}
				MerchantInfo.this.dismissProgressDialog();
			}

			@Override
			public void onTaskFailed(BaseResponse result, Exception exception) {
				// Only closes the dialog; no message is shown for a failed task.
				MerchantInfo.this.dismissProgressDialog();
			}

		}, entry);
	}

	/**
	 * Precondition: the merchant type is non-null and the response has at least one channel whose
	 * limit list holds at least two entries; otherwise this throws before the limit texts are set.
	 */
	protected void fillDate(MerchantQueryResponse resp) {
		// Natural-person merchants hide the licence block. Individual-business merchants hide the
		// bank licence, financial registration, organisation code and tax rows. Any other type
		// shows every row.
		if (resp.getMerchant_type().equals("自然人")) {
			findViewById(R.id.merchantlicence).setVisibility(View.GONE);
		} else if (resp.getMerchant_type().equals("个体")) {
			findViewById(R.id.ll_bank_licence).setVisibility(View.GONE);
			findViewById(R.id.ll_finace_no).setVisibility(View.GONE);
			findViewById(R.id.ll_org_no).setVisibility(View.GONE);
			findViewById(R.id.ll_tax_no).setVisibility(View.GONE);
		}
		merchantname.setText(resp.getMerchant_name());
		merchant_no.setText(resp.getMerchant_no());
		username.setText(resp.getReal_name());
		// ID and bank card numbers go through CurrencyUtil.getFormatCardNumb before display.
		idcard_no.setText(CurrencyUtil.getFormatCardNumb(resp.getCred_no()));
		scope.setText(resp.getBiz_scope());
		addrs.setText(resp.getAddr());
		postcode.setText(resp.getPost_code());
		tel_no.setText(resp.getPhone());
		mobile_no.setText(resp.getMobile());
		email.setText(resp.getEmail());
		device_type.setText(resp.getTerm_type());
		device_no.setText(resp.getTerminal_no());

		bankname.setText(resp.getBank_name());
		usertype.setText(resp.getAct_type());
		subbankname.setText(resp.getBank_branch());
		bankcardno.setText(CurrencyUtil.getFormatCardNumb(resp.getCard_no()));
		// The settlement cycle is shown as a T+ offset, e.g. "1" becomes "T+1".
		checktime.setText("T+" + resp.getSettle_cycle());
		leastamount.setText(resp.getMin_settle_amt());
		licence_no.setText(resp.getBiz_license_no());
		tax_no.setText(resp.getTax_reg_card_no());
		org_no.setText(resp.getOrg_code());
		bank_licence_no.setText(resp.getAccount_permit_no());
		finace_no.setText(resp.getFinacial_reg_cert());
		// Only the first channel is shown, even if the list holds more.
		channal_type.setText(resp.getChannel().get(0).getChannel_name());
		fee.setText(resp.getChannel().get(0).getRate());
		Trixlimit limit = null;
		resp.getChannel().get(0).getTrx_limit().size();
		StringBuffer limit_credit = new StringBuffer();			//信用
		// Limit entry 0 is read as the credit card limits, per the inline comment, and entry 1 as
		// the debit limits.
		limit = resp.getChannel().get(0).getTrx_limit().get(0);
		// Example: per-transaction 5000, daily count 20, monthly merchant 100000 and monthly
		// terminal 50000 give a sentence saying each trade is at most 5000元, at most 20 trades a
		// day, at most 100000元 a month and at most 50000元 per device per month.
		String creditMsg = "每笔交易不超过" + limit.getPer_trx_amount() + "元，每日交易不超过" + limit.getDay_trx_count()
				+ "笔，每月交易最大金额不超过" + limit.getMonth_merchant_amount() + "元，每月每个设备最大交易金额不超过" + limit.getMonth_terminal_amount()
				+ "元。";
		limit_credit.append(creditMsg);
		StringBuffer limit_debit = new StringBuffer();			//储蓄卡
		limit = resp.getChannel().get(0).getTrx_limit().get(1);
		String debitMsg = "每笔交易不超过" + limit.getPer_trx_amount() + "元，每日交易不超过" + limit.getDay_trx_count()
				+ "笔，每月交易最大金额不超过" + limit.getMonth_merchant_amount() + "元，每月每个设备最大交易金额不超过" + limit.getMonth_terminal_amount()
				+ "元。";
		limit_debit.append(debitMsg);
		credit.setText(limit_credit.toString());
		debit.setText(limit_debit.toString());
	}

	@Override
	protected void initViews() {
		// Every id must exist in activity_merchant_info; a missing one leaves its field null, and
		// fillDate would then throw.
		merchantname = (TextView) findViewById(R.id.merchant_name);
		merchant_no = (TextView) findViewById(R.id.merchant_no);
		username = (TextView) findViewById(R.id.username);
		idcard_no = (TextView) findViewById(R.id.idcard_no);
		scope = (TextView) findViewById(R.id.scope);
		addrs = (TextView) findViewById(R.id.addrs);
		postcode = (TextView) findViewById(R.id.postcode);
		tel_no = (TextView) findViewById(R.id.tel_no);
		mobile_no = (TextView) findViewById(R.id.mobile_no);
		email = (TextView) findViewById(R.id.email);
		device_type = (TextView) findViewById(R.id.device_type);
		device_no = (TextView) findViewById(R.id.device_no);

		bankname = (TextView) findViewById(R.id.bankname);
		usertype = (TextView) findViewById(R.id.usertype);
		subbankname = (TextView) findViewById(R.id.subbankname);
		bankcardno = (TextView) findViewById(R.id.bankcardno);
		checktime = (TextView) findViewById(R.id.checktime);
		leastamount = (TextView) findViewById(R.id.leastamount);
		licence_no = (TextView) findViewById(R.id.licence_no);
		tax_no = (TextView) findViewById(R.id.tax_no);
		org_no = (TextView) findViewById(R.id.org_no);
		bank_licence_no = (TextView) findViewById(R.id.bank_licence_no);
		finace_no = (TextView) findViewById(R.id.finace_no);
		channal_type = (TextView) findViewById(R.id.channal_type);
		fee = (TextView) findViewById(R.id.fee);
		credit = (TextView) findViewById(R.id.credit_trade);
		debit = (TextView) findViewById(R.id.debit_trade);
		setOnLeftClickListener();
		setLeftDrawable(R.drawable.setup_icon);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_merchant_info;
	}

	@Override
	protected String getTitleStr() {
		return "商户信息";
	}
}
