/*
 * Second registration step: asks the gateway to text a verify code to the number from step 1 and
 * runs a 60-second resend countdown. It also collects the code with agent id, merchant name,
 * address, business scope and device number. A SmsThread counts the shared second field down and
 * posts one message per tick to handler, which redraws the resend label and, at zero, resets the
 * count and re-enables the label. Field values live in the Register activity's entry: onCreateView
 * refills the form from it, and nextStep writes the form back once no field is empty.
 */
package com.dalneren.silupaymr.module.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.RegisterRequest;
import com.dalneren.silupaymr.entry.VerifyCodeReq;
import com.dalneren.silupaymr.module.user.RegistAuthHelper;
import com.dalneren.silupaymr.module.user.Register;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

public class RegisterStep2 extends Fragment implements RegistAuthHelper,
		View.OnClickListener {
	private View view;

	private EditText captcha;
	private EditText ed_agentid;
	private EditText ed_merchant_name;
	private EditText ed_addrs;
	private EditText ed_scope;
	private EditText ed_device_no;
	private TextView tv_send;
	/**
	 * Each countdown tick is handled on the handler's own thread, so the label is changed there
	 * rather than on the counting thread; message -1 is the only one acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				tv_send.setText(second + "秒后重发");
				// After 60 ticks second is 0. The label briefly gets the zero text and is then
				// replaced by the resend text, and second goes back to 60 so the next click counts
				// a full minute again.
				if(second == 0){
					second = 60;
					tv_send.setEnabled(true);
					tv_send.setText("重新发送");
				}
				break;
			}
		}
	};
	/**
	 * Seconds left before a resend is allowed; SmsThread decrements it, and handler reads and
	 * resets it.
	 */
	int second = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_register_two, null);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// Posted rather than run inline, so the form is filled from the entry after onCreateView
		// returns; a revisited step then shows what an earlier nextStep stored.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				RegisterRequest registEntry = ((Register) getActivity()).getRegisterEntry();
				captcha.setText(registEntry.getVerify_code());
				ed_agentid.setText(registEntry.getApp_key());
				ed_merchant_name.setText(registEntry.getMerchant_name());
				ed_addrs.setText(registEntry.getAddr());
				ed_scope.setText(registEntry.getBiz_scope());
				ed_device_no.setText(registEntry.getTerminal_no());
			}
		});
		return view;
	}

	private void initView() {
		captcha = (EditText) view.findViewById(R.id.captcha);
		ed_agentid = (EditText)view.findViewById(R.id.agentid);
		ed_merchant_name = (EditText)view.findViewById(R.id.merchant_name);
		ed_addrs = (EditText)view.findViewById(R.id.addrs);
		ed_scope = (EditText)view.findViewById(R.id.bussness_scope);
		ed_device_no = (EditText)view.findViewById(R.id.device_no);
		tv_send = (TextView)view.findViewById(R.id.sendcaptcha);
		tv_send.setOnClickListener(this);
		// The label stays disabled through the first countdown. sendMesCode sends nothing while
		// the mobile number is still empty, and update sends the code later.
		tv_send.setEnabled(false);
		sendMesCode();
		new Thread(new SmsThread()).start();
	}

	@Override
	public boolean nextStep() {
		String captchaNo = captcha.getText().toString();
	    String agentId = ed_agentid.getText().toString();
	    String merchantName = ed_merchant_name.getText().toString();
	    String addrs = ed_addrs.getText().toString();
	    String scope = ed_scope.getText().toString();
	    String deviceNo = ed_device_no.getText().toString();
		// Fields are checked in form order, and the first empty one stops the step with its own
		// tip; the entry is written only when all six are filled.
		if(TextUtils.isEmpty(captchaNo)){
			Tips.tipLong(getActivity(), "请输入手机收到的验证码");
			return false;
		}else if(TextUtils.isEmpty(agentId)){
			Tips.tipLong(getActivity(), "请输入您所归属的代理id编号");
			return false;
		}else if(TextUtils.isEmpty(merchantName)){
			Tips.tipLong(getActivity(), "请输入您的商户名称");
			return false;
		}else if(TextUtils.isEmpty(addrs)){
			Tips.tipLong(getActivity(), "请输入商户所在地址");
			return false;
		}else if(TextUtils.isEmpty(scope)){
			Tips.tipLong(getActivity(), "请输入您营业执照上的经营范围");
			return false;
		}else if(TextUtils.isEmpty(deviceNo)){
			Tips.tipLong(getActivity(), "请输入您设备背面上的设备编号");
			return false;
		}
		((Register)getActivity()).getRegisterEntry().setApp_key(agentId);
		((Register)getActivity()).getRegisterEntry().setVerify_code(captchaNo);
		((Register)getActivity()).getRegisterEntry().setMerchant_name(merchantName);
		((Register)getActivity()).getRegisterEntry().setAddr(addrs);
		((Register)getActivity()).getRegisterEntry().setBiz_scope(scope);
		((Register)getActivity()).getRegisterEntry().setTerminal_no(deviceNo);
		return true;
	}

	/**
	 * Step 1 has just stored the mobile number, so the code is sent to it now.
	 */
	@Override
	public void update() {
		sendMesCode();
	}

	/**
	 * Asks the gateway to send a verify code to the mobile number of step 1. Before that number is
	 * known (this fragment is built while step 1 still shows) nothing is sent.
	 */
	private void sendMesCode() {
		String mobile = ((Register) getActivity()).getRegisterEntry().getMobile();
		if (TextUtils.isEmpty(mobile)) {
			return;
		}
		VerifyCodeReq request = new VerifyCodeReq();
		request.setMobile(mobile);
		new NetworkTask<VerifyCodeReq, Void, BaseResponse>(BaseResponse.class).execute(new AsyncTaskHandler<VerifyCodeReq, Void, BaseResponse>() {

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskProgress(Void... values) {
			}

			@Override
			public void onTaskFinish(BaseResponse result) {
				// The response can arrive after the fragment has left its activity, and then no
				// tip is shown.
				if (getActivity() == null) {
					return;
				}
				if (result == null || result.getRsp_code() == null) {
					Tips.tipLong(getActivity(), "网络链接错误");
				} else if (result.getRsp_code().equals("0000")) {
					Tips.tipLong(getActivity(), "验证码已发送，请注意查收");
				} else {
					Tips.tipLong(getActivity(), result.getRsp_msg());
				}
			}

			@Override
			public void onTaskFailed(BaseResponse result, Exception e) {
				if (getActivity() != null) {
					Tips.tipLong(getActivity(), "网络链接错误");
				}
			}
		}, request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcaptcha:
			// The label stays disabled until handler sees the count reach zero; second is already
			// back at 60 here, so a new minute starts.
			tv_send.setEnabled(false);
			sendMesCode();
			new Thread(new SmsThread()).start();
			break;
		default:
			break;
		}
	}
	private class SmsThread implements Runnable {
		@Override
		public void run() {
			// Sleeps one second per pass, so starting from 60 it posts 60 messages over about a
			// minute and stops when second reaches 0.
			while (second > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				second--;
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
