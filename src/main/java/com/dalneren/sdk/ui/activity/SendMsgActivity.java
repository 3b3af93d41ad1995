/*
 * Lets the user send a payment notice SMS to a mobile number. onCreate takes the order bundle from
 * saved state or the intent and reads the PaymentTransBean under "DATA", whose app key, merchant
 * number, version, secret key and host name feed the request. sendMsg checks the number, then
 * posts a NoticeSmsRequest through NetAsyncTask; the dialog opens in onTaskStart and is dismissed
 * in both the success and failure callbacks. A "0000" response finishes with RESULT_OK, and the
 * cancel button and back paths also return RESULT_OK.
 */
package com.dalneren.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.bean.trade.NoticeSmsRequest;
import com.dalneren.sdk.bean.trade.NoticeSmsResult;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.TipsUtils;
import com.dalneren.sdk.utils.net.AsyncTaskListener;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.dalneren.sdk.utils.net.RequestList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendMsgActivity extends BaseActivity {

	private EditText mobileET;
	private PaymentTransBean transData;
	private Bundle orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent; onSaveInstanceState copies the bundle back so "DATA"
		// survives recreation.
		if(null != savedInstanceState){
			orderInfo = savedInstanceState;
			Logst.i(getClass(), "DalneRenSuccessAct 重载");
		}else{
			orderInfo = getIntent().getExtras();
		}
		transData = (PaymentTransBean) orderInfo.getSerializable("DATA");
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(orderInfo);
	}

	@Override
	public void initViews() {
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mobileET = (EditText) findViewById(R.id.mobile); 
		findViewById(R.id.dalneren_msg_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		findViewById(R.id.dalneren_msg_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	protected void sendMsg() {
		String mobileStr = mobileET.getText().toString();
		// Empty and malformed numbers each give a toast and send nothing.
		if(TextUtils.isEmpty(mobileStr)){
			TipsUtils.sToast(this, "手机号不能为空~");
		}else if (!isMobileRight(mobileStr)) {
			TipsUtils.sToast(this, "请输入正确的手机号~");
		} else{
			NoticeSmsRequest request = new NoticeSmsRequest();
			request.app_key = transData.getApp_key();
			request.mobile = mobileStr;
			request.merchant_no = transData.getMerchant_no();
			request.service_type = "dalneren.pos.notice.sms";
			request.version = transData.getVersion();
			request.secreat_key = transData.getSecreat_key();
			// The target host comes from transData's host name, not from a stored preference.
			NetAsyncTask asyncTask = new NetAsyncTask(NoticeSmsResult.class,new AsyncTaskListener() {
				
				@Override
				public void onTaskSuccess(int requestId, BaseResult result) {
					dismissDialog();
					// A null result shows the same "request failed" toast used for a failed task.
					if(null != result){	
						if(result.getRsp_code().equals("0000")){
							TipsUtils.sToast(SendMsgActivity.this, "发送成功~");
							setResult(RESULT_OK);
							finish();
						}else{
							TipsUtils.sToast(SendMsgActivity.this, result.getRsp_msg());
						}
					}else{
						TipsUtils.sToast(SendMsgActivity.this, "请求失败~");
					}
				}
				
				@Override
				public void onTaskStart(int requestId) {
					showDialog("正在发送，请稍等~");
				}
				
				@Override
				public void onTaskFail(int requestId, Exception e) {
					dismissDialog();
					TipsUtils.sToast(SendMsgActivity.this, "请求失败~");
				}
			}, RequestList.getNoticeSmsList(request));
			asyncTask.execute(Environment.getUrl(transData.getHost_name()));
			
		}
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_send_msg;
	}

	@Override
	public String getTitleStr() {
		return "发送消费短信";
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * The whole string must match: "1", then one of 3, 4, 5, 7 or 8, then nine digits, eleven in
	 * all. "13800000000" matches; "12345678901" fails on its second digit, and surrounding spaces
	 * fail because matches() covers the entire input.
	 */
	public static boolean isMobileRight(String mobile) {
		String reg = "[1][34578]\\d{9}";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	
}
