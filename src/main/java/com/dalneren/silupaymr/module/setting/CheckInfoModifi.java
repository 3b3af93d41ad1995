/*
 * Shows the merchant's current settlement account and opens a password confirmation dialog to
 * start changing it. initViews binds the six text views, wires the modify button and then requests
 * the merchant record for the merchant number kept in shared preferences. On a "0000" response
 * fillDate both caches the values as a CheckInfo in CommonPreference and writes them to the
 * screen. Any other code shows the server's message, and a null response or a failed task shows a
 * generic network error. The progress dialog opened at task start is dismissed on every one of
 * these outcomes.
 */
package com.dalneren.silupaymr.module.setting;

import android.view.View;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.CheckInfo;
import com.dalneren.silupaymr.entry.MerchantQueryRequest;
import com.dalneren.silupaymr.entry.MerchantQueryResponse;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.CurrencyUtil;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.ComfirmPasswordDialog;
import com.spaytone.mr.R;

/**
 * 修改结算信息
 * 
 */
public class CheckInfoModifi extends BaseActivity implements View.OnClickListener
{
	public static int count = 3;
	private TextView tv_bankname;
	private TextView tv_usertype;
	private TextView tv_subbankname;
	private TextView tv_bankno;
	private TextView tv_settlecycle;
	private TextView tv_minamt;

	@Override
	public void initViews()
	{
		tv_bankname = (TextView) findViewById(R.id.bank_name);
		tv_usertype = (TextView) findViewById(R.id.user_type);
		tv_subbankname = (TextView) findViewById(R.id.sub_bank_name);
		tv_bankno = (TextView) findViewById(R.id.bank_no);
		tv_settlecycle = (TextView) findViewById(R.id.settle_cycle);
		tv_minamt = (TextView) findViewById(R.id.min_settle_amt);

		findViewById(R.id.btn_modifi).setOnClickListener(this);
		setOnLeftClickListener();
		// Called last because fillDate writes into the text views, which must already be bound.
		getMerchantInfo();
	}

	/**
	 * 获取结算商户信息
	 */
	private void getMerchantInfo()
	{
		NetworkTask<MerchantQueryRequest, Void, BaseResponse> task = new NetworkTask<>(
				MerchantQueryResponse.class);
		MerchantQueryRequest request = new MerchantQueryRequest();
		// Reads the merchant number stored under "MERCHANT_NO", sending a fixed default when none
		// is stored.
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", "9000000"));
		task.execute(new AsyncTaskHandler<MerchantQueryRequest, Void, BaseResponse>()
		{
			@Override
			public void onTaskStart()
			{
				CheckInfoModifi.this.showProgressDialog("正在加载");
			}

			@Override
			public void onTaskProgress(Void... value)
			{

			}

			@Override
			public void onTaskFinish(BaseResponse result)
			{
				// A null result and a result with no response code are both treated as a network
				// error. Only "0000" fills the screen.
				if (result != null && result.getRsp_code() != null)
				{
					if (result.getRsp_code().equals("0000"))
					{
						// The cast matches the MerchantQueryResponse class passed when the task
						// was built.
						fillDate((MerchantQueryResponse) result);
					}
					else
					{
						Tips.tipLong(CheckInfoModifi.this, result.getRsp_msg());
					}
				}
				else
				{
					Tips.tipLong(CheckInfoModifi.this, "网络链接错误，请稍后再试");
				}
				// Runs after the tip in every branch, so the dialog closes whatever the response
				// code.
				dismissProgressDialog();
			}

			@Override
			public void onTaskFailed(BaseResponse result, Exception exception)
			{
				dismissProgressDialog();
				Tips.tipLong(CheckInfoModifi.this, "网络链接错误，请稍后再试");
			}
		}, request);
	}

	/**
	 * 填充数据
	 */
	protected void fillDate(final MerchantQueryResponse result)
	{
		CheckInfo checkinfo = new CheckInfo();
		checkinfo.setBankName(result.getBank_name());
		checkinfo.setUserType(result.getAct_type());
		checkinfo.setSubBankName(result.getBank_branch());
		checkinfo.setBankCardNo(result.getCard_no());
		checkinfo.setSettleCycle(result.getSettle_cycle());
		checkinfo.setMinSettleAmt(result.getMin_settle_amt());
		// The values are stored in CommonPreference as well as displayed.
		CommonPreference.getInstance().setCheckInfo(checkinfo);
		tv_bankname.setText(result.getBank_name());
		tv_usertype.setText(result.getAct_type());
		tv_subbankname.setText(result.getBank_branch());
		// Only the card number is reformatted, through CurrencyUtil.getFormatCardNumb. The other
		// fields are shown exactly as received.
		tv_bankno.setText(CurrencyUtil.getFormatCardNumb(result.getCard_no()));
		// Builds the label by string concatenation. A settle cycle of 1 shows "T+1", and a minimum
		// of 100 shows "100元".
		tv_settlecycle.setText("T+" + result.getSettle_cycle());
		tv_minamt.setText(result.getMin_settle_amt() + "元");

	}

	@Override
	public String getTitleStr()
	{
		return "修改结算信息";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_modifi:
			ComfirmPasswordDialog dialog = new ComfirmPasswordDialog();
			// Non-cancelable, so back or an outside tap cannot dismiss the password dialog.
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "pwddialog");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected int getContentView()
	{
		return R.layout.activity_checkinfo;
	}

}
