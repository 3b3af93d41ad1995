/*
 * Screen that queries the account for the stored merchant number and shows its balance, frozen
 * amount and a monthly sales diagram, with links to three history screens. onCreate starts the
 * NetworkTask right after super.onCreate. Its callback writes to the view fields that initViews
 * assigns, so those must be bound before the response arrives. The progress dialog opened in
 * onTaskStart is closed on every finish and failure path.
 */
package com.dalneren.silupaymr.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.AccountQueryReq;
import com.dalneren.silupaymr.entry.AccountQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.funds.FrozenRecord;
import com.dalneren.silupaymr.module.funds.FundHistory;
import com.dalneren.silupaymr.module.funds.SettleHistory;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.FundsDiagram;
import com.spaytone.mr.R;

import java.util.HashMap;

public class FundsManage extends BaseActivity implements View.OnClickListener {

	private FundsDiagram funds;
	private TextView amount_tv;
	private TextView freezen_tv;
	private HashMap<String, String> amountMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AccountQueryReq entry = new AccountQueryReq();
		// Falls back to "9000000" when no merchant number is stored.
		entry.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", "9000000"));
		NetworkTask<AccountQueryReq, Void, AccountQueryRes> task = new NetworkTask<AccountQueryReq, Void, AccountQueryRes>(
				AccountQueryRes.class);

		task.execute(new AsyncTaskHandler<AccountQueryReq, Void, AccountQueryRes>() {

			@Override
			public void onTaskStart() {
				FundsManage.this.showProgressDialog("正在查询..");
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(AccountQueryRes result) {
				if (result != null && result.getRsp_code() != null) {
					// Only "0000" fills the screen; any other code shows the server's own message,
					// and a null result or null code shows a network error.
					if (result.getRsp_code().equals("0000")) {
						String balance = result.getBalance();
						String frozen = result.getFrozen_amount();
						amountMap = result.getMonth_sale_amount();
						// Amounts are shown as received with a yuan suffix, e.g. "120.50" becomes
						// "120.50元".
						amount_tv.setText(balance + "元");
						freezen_tv.setText(frozen + "元");
						// The diagram is drawn from the monthly sales map returned by the query.
						funds.init(amountMap);
					} else {
						Tips.tipLong(FundsManage.this, result.getRsp_msg());
					}
				} else {
					Tips.tipLong(FundsManage.this, "网络链接错误");
				}
				FundsManage.this.dismissProgressDialog();

			}

			@Override
			public void onTaskFailed(AccountQueryRes result, Exception exception) {
				Tips.tipLong(FundsManage.this, "网络链接错误");
				FundsManage.this.dismissProgressDialog();
			}

		}, entry);

	}

	@Override
	protected void initViews() {
		funds = (FundsDiagram) findViewById(R.id.fundsView);
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		freezen_tv = (TextView) findViewById(R.id.freezen_amount_tv);
		findViewById(R.id.fund_history).setOnClickListener(this);
		findViewById(R.id.freeze_history).setOnClickListener(this);
		findViewById(R.id.withdraw_history).setOnClickListener(this);
		setOnLeftClickListener();
		setLeftDrawable(R.drawable.setup_icon);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_fund;
	}

	@Override
	protected String getTitleStr() {
		return "资金管理";
	}

	/**
	 * Rounds a uniform value in [Min, Max), so both ends can appear but at half weight: for Min 1
	 * and Max 3, values 1 and 3 each come up about a quarter of the time and 2 about half.
	 */
	public int getRandom(int Min, int Max) {
		return (int) Math.round(Math.random() * (Max - Min) + Min);
	}
 
	@Override
	public void onClick(View v) {
		// Each history row opens its own screen; any other id falls through with no action.
		switch (v.getId()) {
		case R.id.fund_history:
			startActivity(new Intent(FundsManage.this, FundHistory.class));
			break;
		case R.id.freeze_history:
			startActivity(new Intent(FundsManage.this,
					FrozenRecord.class));
			break;
		case R.id.withdraw_history:
			startActivity(new Intent(FundsManage.this, SettleHistory.class));
			break;
		}
	}
}
