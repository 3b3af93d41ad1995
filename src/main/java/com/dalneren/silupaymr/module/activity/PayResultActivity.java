/*
 * Runs a scan-code payment and shows its outcome. On creation it reads the order details from the
 * launching intent and sends a payment request. If the reply is accepted, it waits seven seconds
 * and then polls a transaction-detail query every seven seconds until the status leaves INIT or
 * the retry limit is reached. The progress dialog opened by the payment call stays up through the
 * whole poll and is dismissed on each final outcome, which setData shows as a success or failure
 * icon and message. The shared resultOK flag decides which result code each exit path hands back
 * to the caller.
 */
package com.dalneren.silupaymr.module.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.ScanPayRequest;
import com.dalneren.silupaymr.entry.ScanPayRes;
import com.dalneren.silupaymr.entry.TrxDetailQueryReq;
import com.dalneren.silupaymr.entry.TrxDetailQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.spaytone.mr.R;

public class PayResultActivity extends BaseActivity {
	private ImageView resultIV;
	private TextView resultTV;
	/**
	 * Set only when a detail query reports SUCCESS; the left button, the OK button and the back
	 * key all return 254 when it is true and RESULT_OK otherwise.
	 */
	private boolean resultOK = false;
	private Button okBtn;
	private String type;
	private String amount;
	private String merchantNo;
	private String auth_code;
	private String goodsName;
	/**
	 * Number of detail queries started so far, incremented in each query's onTaskStart before its
	 * reply is checked.
	 */
	private int count = 0;
	/**
	 * Because count is already 1 when the first reply arrives and INIT replies are retried while
	 * count is at most 5, at most six detail queries run before the timeout message.
	 */
	private static final int QUERY_COUNT = 5;
	/**
	 * Milliseconds waited both before the first detail query and between retries, so a payment
	 * that stays in INIT is given up after about 42 seconds plus network time.
	 */
	private static final int QUERY_DELY_TIME = 7000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must run before scanPay, which reads the amount, merchant number, auth code, type and
		// goods name that this fills from the intent extras.
		initDatass();
		scanPay(merchantNo, amount, auth_code);
		this.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e("我惦记了啊back");
				if (resultOK) {
					PayResultActivity.this.setResult(254);
				}else{
					PayResultActivity.this.setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	@Override
	protected void initDatass() {
		super.initDatass();
		type = getIntent().getStringExtra("TYPE");
		amount = getIntent().getStringExtra("AMOUNT");
		merchantNo = getIntent().getStringExtra("MERCHANTNO");
		auth_code = getIntent().getStringExtra("AUTH_CODE");
		goodsName = getIntent().getStringExtra("GOODSNAME");
	}

	@Override
	public void initViews() {
		resultIV = (ImageView) findViewById(R.id.pay_result_iv);
		resultTV = (TextView) findViewById(R.id.pay_result_tv);
		okBtn = (Button) findViewById(R.id.pay_result_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e("我惦记了啊okBtn");
				if (resultOK) {
					PayResultActivity.this.setResult(254);
				}else{
					PayResultActivity.this.setResult(RESULT_OK);
				}
				finish();
			}
		});

	}

	@Override
	public String getTitleStr() {
		return "";
	}

	@Override
	public void onBackPressed() {
		if (resultOK) {
			this.setResult(254);
		}else{
			this.setResult(RESULT_OK);
		}
		this.finish();
	}

	private void scanPay(String merchant_no, String trx_amount, String auth_code) {
		ScanPayRequest request = new ScanPayRequest();
		request.setMerchant_no(merchant_no);
		request.setTrx_amount(trx_amount);
		request.setOrder_type("SALE");
		// The TYPE extra becomes the order category, while the order type is always SALE.
		request.setOrder_category(type);
		request.setGoods_name(goodsName);
		request.setAuth_code(auth_code);
		request.setReq_source("spaytone");
		// ScanPayRes.class tells the task which response type to build, which is why the reply can
		// be cast to ScanPayRes below.
		NetworkTask<ScanPayRequest, Void, BaseResponse> task = new NetworkTask<ScanPayRequest, Void, BaseResponse>(ScanPayRes.class);
		task.execute(new AsyncTaskHandler<ScanPayRequest, Void, BaseResponse>() {
			@Override
			public void onTaskStart() {
				showProgressDialog("正在支付，请稍等~");
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(BaseResponse result) {
				// A missing reply or a missing reply code ends the flow as a data failure.
				if (result == null || result.getRsp_code() == null) {
					dismissProgressDialog();
					setData(false, "数据返回失败");
				} else if (result.getRsp_code().equals("0000")
						|| result.getRsp_code().equals("5113")) {
					// Codes 0000 and 5113 are both treated as accepted: the dialog is left open
					// and, after QUERY_DELY_TIME, the status is polled using the request id from
					// this reply.
					final ScanPayRes payRes = (ScanPayRes) result;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							detailQuery(payRes.getRequest_id());
						}
					}, QUERY_DELY_TIME);
				} else {
					dismissProgressDialog();
					// Any other code shows the server's own message as the failure text.
					setData(false, result.getRsp_msg());
				}
			}

			@Override
			public void onTaskFailed(BaseResponse result, Exception exception) {
				dismissProgressDialog();
				setData(false, "网络连接失败");
			}

		}, request);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_pay_result;
	}

	/**
	 * Every final outcome goes through here: it picks the SDK's success or failure drawable, shows
	 * the message, and sets the title bar text that getTitleStr left empty.
	 */
	private void setData(boolean isSuccess, String resultStr) {
		resultIV.setImageResource(isSuccess ? com.dalneren.sdk.R.drawable.success_
				: com.dalneren.sdk.R.drawable.fail_);
		resultTV.setText(resultStr);
		title.setText("支付结果");
	}

	private void detailQuery(final String request_id) {
		TrxDetailQueryReq request = new TrxDetailQueryReq();
		// The merchant number comes from stored preferences, not from the MERCHANTNO extra used
		// for the payment, and is empty if none was stored.
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		request.setRequest_id(request_id);
		request.setReq_source("spaytone");
		NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes> task = new NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes>(
				TrxDetailQueryRes.class);
		task.execute(new AsyncTaskHandler<TrxDetailQueryReq, Void, TrxDetailQueryRes>() {
			@Override
			public void onTaskStart() {

				// Counting at task start means the first reply is checked with count 1 and the
				// retry limit compares against the already-incremented value.
				count++;
			}

			@Override
			public void onTaskProgress(Void... value) {

			}

			@Override
			public void onTaskFinish(TrxDetailQueryRes result) {
				if (result == null || result.getRsp_code() == null) {
					dismissProgressDialog();
					setData(false, "数据返回失败");
					return;
				}
				if (result.getRsp_code().equals("0000")) {
					// INIT is retried with the same request id after the same delay until the
					// count limit, then reported as a timeout.
					if (result.getTrx_status().equals("INIT")) {
						if (count <= QUERY_COUNT) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									detailQuery(request_id);
								}
							}, QUERY_DELY_TIME);
						} else {
							dismissProgressDialog();
							setData(false, "支付超时");
						}
					} else if (result.getTrx_status().equals("SUCCESS")) {
						// SUCCESS is the only status that sets resultOK; any status other than
						// INIT or SUCCESS is shown as a payment failure.
						dismissProgressDialog();
						setData(true, "支付成功");
						resultOK = true;
					} else {
						dismissProgressDialog();
						setData(false, "支付失败");
					}
				} else {
					dismissProgressDialog();
					setData(false, result.getRsp_msg());
				}
			}

			@Override
			public void onTaskFailed(TrxDetailQueryRes result, Exception exception) {
				dismissProgressDialog();
				setData(false, "网络连接失败");
			}
		}, request);
	}
}
