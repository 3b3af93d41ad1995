/*
 * Shows the merchant's profile, settlement account, channel fee and transaction limits.
 * onCreateView inflates the layout, binds the views in initViews, then calls getMerchantInfo.
 * onHiddenChanged repeats that request and scrolls to the top each time the fragment is shown
 * again. getMerchantInfo sends a MerchantQueryRequest for the stored merchant number through
 * NetworkTask, with a progress dialog while it runs, and hands a "0000" response to fillDate.
 * fillDate hides licence rows by merchant type, fills the text views, and saves the settlement
 * details to CommonPreference as a CheckInfo.
 */
package com.dalneren.silupaymr.module.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.CheckInfo;
import com.dalneren.silupaymr.entry.MerchantQueryRequest;
import com.dalneren.silupaymr.entry.MerchantQueryResponse;
import com.dalneren.silupaymr.entry.Trixlimit;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MerchantInfoFrg extends ContentFragment {

	/**
	 * The inflated root: fillDate looks up the licence rows on it, and onCreateView assigns it
	 * before the first request is sent.
	 */
	private View view;
	private TextView merchantname, username, idcard_no,
			scope, addrs, postcode, tel_no, mobile_no,
			email, device_type, device_no, bankname, usertype,
			subbankname, bankcardno, checktime, leastamount,
			licence_no, tax_no, org_no, bank_licence_no, finace_no,
			channal_type, fee, credit_day, credit_month, credit_trade,
			debit_day, debit_month, debit_trade, merchant_no;

	private ScrollView scrollview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_merchant_info, null);
		initViews(view);
		getMerchantInfo();
		Logger.e("MerchantInfoFrg---");
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		// Only becoming visible triggers a request, and each show issues a fresh one; hiding just
		// reaches the super call.
		if (!hidden) {
			getMerchantInfo();
			scrollview.scrollTo(0, 0);
		}
		super.onHiddenChanged(hidden);
	}

	private void getMerchantInfo() {
		Logger.e("getMerchantInfo");
		// The task is declared over BaseResponse but constructed with MerchantQueryResponse.class,
		// which is what lets onTaskFinish cast a successful result to MerchantQueryResponse.
		NetworkTask<MerchantQueryRequest, Void, BaseResponse> task = new NetworkTask<MerchantQueryRequest, Void, BaseResponse>(
				MerchantQueryResponse.class);
		MerchantQueryRequest request = new MerchantQueryRequest();
		// When no MERCHANT_NO has been saved, the literal default "9000000" is sent instead.
		request.setMerchant_no(SharedPreferencesAccess.getInstance()
				.getString("MERCHANT_NO", "9000000"));
		task.execute(
				new AsyncTaskHandler<MerchantQueryRequest, Void, BaseResponse>() {

					@Override
					public void onTaskStart() {
						showProgressDialog("正在加载");
					}

					@Override
					public void onTaskProgress(Void... value) {
					}

					@Override
					public void onTaskFinish(BaseResponse result) {
						// A null result or one with no code shows the network tip. A non-"0000" code shows
						// the server's message. The progress dialog is dismissed on every finish
						// path and on failure.
						if (result != null && result.getRsp_code() != null) {
							if (result.getRsp_code().equals("0000")) {
								fillDate((MerchantQueryResponse) result);
							} else {
								Tips.tipLong(MerchantInfoFrg.this.getActivity(),
										result.getRsp_msg());
							}
						} else {
							Tips.tipLong(MerchantInfoFrg.this.getActivity(),
									"网络链接错误，请稍后再试");
						}
						dismissProgressDialog();
					}

					@Override
					public void onTaskFailed(BaseResponse result, Exception e) {
						// On failure only the dialog is closed: no tip is shown, and the views
						// keep whatever they displayed before.
						dismissProgressDialog();
					}
				}, request);

	}

	protected void fillDate(MerchantQueryResponse resp) {
		// getMerchant_type must be non-null. "自然人" hides the whole merchantlicence block, while
		// "个体" or "个体户" hide only the bank-licence, finance, org and tax rows; any other type
		// hides nothing. No branch here sets a row back to visible, so rows hidden by one response
		// stay hidden for later responses.
		if (resp.getMerchant_type().equals("自然人")) {
			view.findViewById(R.id.merchantlicence).setVisibility(View.GONE);
		} else if (resp.getMerchant_type().equals("个体")
				|| resp.getMerchant_type().equals("个体户")) {
			view.findViewById(R.id.ll_bank_licence).setVisibility(View.GONE);
			view.findViewById(R.id.ll_finace_no).setVisibility(View.GONE);
			view.findViewById(R.id.ll_org_no).setVisibility(View.GONE);
			view.findViewById(R.id.ll_tax_no).setVisibility(View.GONE);
		}
		merchantname.setText(resp.getMerchant_name());
		merchant_no.setText(resp.getMerchant_no());
		username.setText(resp.getReal_name());
		idcard_no.setText(CurrencyUtil.getFormatCardNumb(resp.getCred_no()));
		scope.setText(resp.getBiz_scope());
		addrs.setText(resp.getAddr());
		postcode.setText(resp.getPost_code());
		tel_no.setText(resp.getPhone());
		mobile_no.setText(resp.getMobile());
		email.setText(resp.getEmail());
		// Term types "100" to "104" each map to a fixed device label; any other code leaves
		// device_type with its previous text.
		if (resp.getTerm_type().equals("100")) {
			device_type.setText("联迪E550");
		} else if (resp.getTerm_type().equals("101")) {
			device_type.setText("联迪M35");
		} else if (resp.getTerm_type().equals("102")) {
			device_type.setText("联迪E330");
		} else if (resp.getTerm_type().equals("103")) {
			device_type.setText("新大陆ME30");
		} else if (resp.getTerm_type().equals("104")) {
			device_type.setText("新大陆ME31");
		}
		device_no.setText(resp.getTerminal_no());

		// The settlement fields are also copied into a new CheckInfo and saved through
		// CommonPreference.setCheckInfo before they are displayed.
		CheckInfo checkinfo = new CheckInfo();
		checkinfo.setBankName(resp.getBank_name());
		checkinfo.setUserType(resp.getAct_type());
		checkinfo.setSubBankName(resp.getBank_branch());
		checkinfo.setBankCardNo(resp.getCard_no());
		checkinfo.setSettleCycle(resp.getSettle_cycle());
		checkinfo.setMinSettleAmt(resp.getMin_settle_amt());
		CommonPreference.getInstance().setCheckInfo(checkinfo);

		bankname.setText(resp.getBank_name());
		usertype.setText(resp.getAct_type());
		subbankname.setText(resp.getBank_branch());
		bankcardno.setText(CurrencyUtil.getFormatCardNumb(resp.getCard_no()));
		// The cycle is shown with a "T+" prefix, so a settle_cycle of "1" displays "T+1".
		checktime.setText("T+" + resp.getSettle_cycle());
		leastamount.setText(resp.getMin_settle_amt());
		licence_no.setText(resp.getBiz_license_no());
		tax_no.setText(resp.getTax_reg_card_no());
		org_no.setText(resp.getOrg_code());
		bank_licence_no.setText(resp.getAccount_permit_no());
		finace_no.setText(resp.getFinacial_reg_cert());
		// Only the first channel is displayed, so the response must contain at least one channel.
		channal_type.setText(resp.getChannel().get(0).getChannel_name());
		// The rate string is scaled by 100 and formatted to two decimals: "0.0038" becomes 0.3800
		// and shows "0.38%". A null or empty rate leaves the fee view unchanged.
		if (!TextUtils.isEmpty(resp.getChannel().get(0).getRate())) {
			BigDecimal decimal = new BigDecimal(resp.getChannel().get(0)
					.getRate());
			BigDecimal result = decimal.multiply(new BigDecimal(100));
			DecimalFormat myformat = new DecimalFormat("0.00");
			String str = myformat.format(result);
			fee.setText(str + "%");
		}
		int trxlimitcount = resp.getChannel().get(0).getTrx_limit().size();
		// The first trx_limit entry fills the credit rows and the second fills the debit rows, so
		// the list needs at least two entries; for example, a day count of 5 shows as
		// "单日≤5笔（同一张信用卡）".
		Trixlimit creditLimit = resp.getChannel().get(0).getTrx_limit().get(0);
		credit_day.setText("单日≤" + creditLimit.getDay_trx_count() + "笔（同一张信用卡）");
		credit_month.setText("单月≤" + creditLimit.getMonth_merchant_amount() + "元");
		credit_trade.setText("单笔≤" + creditLimit.getPer_trx_amount() + "元");

		Trixlimit debitLimit = resp.getChannel().get(0).getTrx_limit().get(1);
		debit_day.setText("单日≤" + debitLimit.getDay_trx_count() + "笔（同一张借记卡）");
		debit_month.setText("单月≤" + debitLimit.getMonth_merchant_amount() + "元");
		debit_trade.setText("单笔≤" + debitLimit.getPer_trx_amount() + "元");
	}

	/**
	 * Binds every text view that fillDate writes, plus the scroll view that onHiddenChanged
	 * resets. It also sets up the title, whose left area toggles MainActivity's left menu.
	 */
	protected void initViews(View view) {
		merchantname = ((TextView) view.findViewById(R.id.merchant_name));
		merchant_no = ((TextView) view.findViewById(R.id.merchant_no));
		username = ((TextView) view.findViewById(R.id.username));
		idcard_no = ((TextView) view.findViewById(R.id.idcard_no));
		scope = ((TextView) view.findViewById(R.id.scope));
		addrs = ((TextView) view.findViewById(R.id.addrs));
		postcode = ((TextView) view.findViewById(R.id.postcode));
		tel_no = ((TextView) view.findViewById(R.id.tel_no));
		mobile_no = ((TextView) view.findViewById(R.id.mobile_no));
		email = ((TextView) view.findViewById(R.id.email));
		device_type = ((TextView) view.findViewById(R.id.device_type));
		device_no = ((TextView) view.findViewById(R.id.device_no));
		bankname = ((TextView) view.findViewById(R.id.bankname));
		usertype = ((TextView) view.findViewById(R.id.usertype));
		subbankname = ((TextView) view.findViewById(R.id.subbankname));
		bankcardno = ((TextView) view.findViewById(R.id.bankcardno));
		checktime = ((TextView) view.findViewById(R.id.checktime));
		leastamount = ((TextView) view.findViewById(R.id.leastamount));
		licence_no = ((TextView) view.findViewById(R.id.licence_no));
		tax_no = ((TextView) view.findViewById(R.id.tax_no));
		org_no = ((TextView) view.findViewById(R.id.org_no));
		bank_licence_no = ((TextView) view.findViewById(R.id.bank_licence_no));
		finace_no = ((TextView) view.findViewById(R.id.finace_no));
		channal_type = ((TextView) view.findViewById(R.id.channal_type));
		fee = ((TextView) view.findViewById(R.id.fee));
		credit_day = ((TextView) view.findViewById(R.id.credit_day));
		credit_month = ((TextView) view.findViewById(R.id.credit_month));
		credit_trade = ((TextView) view.findViewById(R.id.credit_trade));
		debit_day = ((TextView) view.findViewById(R.id.debit_day));
		debit_month = ((TextView) view.findViewById(R.id.debit_month));
		debit_trade = ((TextView) view.findViewById(R.id.debit_trade));
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		ImageView left = (ImageView) view
				.findViewById(R.id.public_title_left_iv);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.setup_icon);
		TextView top_title = (TextView) view.findViewById(R.id.public_title_tv);
		top_title.setText("商户信息");
		view.findViewById(R.id.public_title_left_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).toggleLeftMenu();
					}
				});

	}

}
