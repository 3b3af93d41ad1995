/*
 * Hosts the amount-entry payment screen: it builds a title bar and a MonetaryKeyboardView, and the
 * keyboard's commit callbacks drive each payment. A card commit rejects a zero amount, asks
 * SelectDeviceDialog for a device, switches the SDK device by terminal type and stores the chosen
 * terminal and serial number in fields. It then either loads a master key or hands the order to
 * DalneRenManager.setData through creatOrder. The two other commits start CaptureActivity with
 * request code 255, passing the amount, the merchant number and a type extra. Title-bar clicks go
 * through onClick to the hosting MainActivity, so the fragment must be attached to that activity.
 */
package com.dalneren.silupaymr.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SelectDeviceDialog;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.MonetaryKeyboardView;
import com.dalneren.silupaymr.zxing.activity.CaptureActivity;
import com.spaytone.mr.R;

public class MainFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private ImageView left, right;
	private TextView title;
	public static MonetaryKeyboardView keyboardview;
	private View surfaceView;

	/**
	 * Both numbers are set from the device dialog's selection before creatOrder reads them, so an
	 * order always carries the most recently selected terminal and serial.
	 */
	private String terminalNo="";
	private String snNo="";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout params are not resolved
		// against the container.
		rootView = inflater.inflate(R.layout.fragment_main, null);
		findView();
		return rootView;
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * 查找控件
	 * */
	private void findView() {
		title = (TextView) findViewById(R.id.public_title_tv);

		if(BaseConfigure.isXiayuesheng){
			title.setText("快捷支付");
		}else {
			title.setText("收款");
		}

		left = (ImageView) findViewById(R.id.public_title_left_iv);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.setup_icon);
		findViewById(R.id.public_title_left_view).setOnClickListener(this);

		// The right-hand title ids come from the SDK's R class, not the app's, and onClick matches
		// clicks against those same SDK ids.
		right = (ImageView) findViewById(com.dalneren.sdk.R.id.public_title_right_iv);
		right.setVisibility(View.VISIBLE);
		findViewById(com.dalneren.sdk.R.id.public_title_right_view).setOnClickListener(this);

		// The keyboard is created in code, added to the RelativeLayout with id keyboard, and given
		// its three commit callbacks through init.
		keyboardview = new MonetaryKeyboardView(getActivity());
		RelativeLayout rllayout = (RelativeLayout) findViewById(R.id.keyboard);
		rllayout.addView(keyboardview);

		keyboardview.init(new MonetaryKeyboardView.OnCommitListener() {
			@Override
			public void onCommit(final String amount) {

				// For example "0" or "0.00" parses to 0.0 and stops here with a tip; the amount
				// string must be numeric, or parseDouble throws NumberFormatException.
				if(Double.parseDouble(amount)==0) {
					Tips.tipLong(getActivity(),"请输入有效金额");
					return;
				}

				SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {
					@Override
					public void onSelect(final String terminalNo,final String serialNo, String termType,String loadStatus) {


						// Only "101" and "103" switch the SDK device (to 1 and 2 respectively);
						// any other type keeps whichever device is current.
						if(termType.equals("101")){
							DalneRenManager.switchDevice(getActivity().getApplicationContext(),1);
						}else if(termType.equals("103")){

							DalneRenManager.switchDevice(getActivity().getApplicationContext(),2);
						}



						// The terminal and serial are stored before branching so that creatOrder,
						// reached on either non-key path, sends the selected device.
						setTerminal(terminalNo);
						snNo=serialNo;

						// A loadStatus of "0" loads the master key, and this callback then creates
						// no order for the entered amount; a null, empty or any other status
						// creates the order directly.
						if(!TextUtils.isEmpty(loadStatus)){
							if(loadStatus.equals("0")){
								if(BaseConfigure.isDebug()) {
									// Debug builds pick the environment by comparing the stored
									// current host with a fixed gateway address: an exact match
									// selects WORK and anything else selects QA. Release builds
									// call the overload that takes no environment.
									Environment environment = CommonPreference.getInstance().getCurrentHost().equals("http://api.payments.example/pos/gateway.do") ?
											Environment.WORK : Environment.QA;
									DalneRenManager.loadMasterKey(getActivity(), environment,CommonPreference.getInstance()
											.getMerchantNo(),terminalNo, CommonPreference.getInstance().getSecretKey(),serialNo, CommonPreference
											.getInstance().getAppKey());
								}else {
									DalneRenManager.loadMasterKey(getActivity(),CommonPreference.getInstance().getMerchantNo(), terminalNo,
											CommonPreference.getInstance().getSecretKey(),serialNo, CommonPreference.getInstance().getAppKey());
								}
							}else {
								creatOrder(amount);
							}
						}else{
							creatOrder(amount);
						}


					}
				});

			}

			@Override
			public void onAlipayCommit(String amount) {

				if(Double.parseDouble(amount)==0) {
					Tips.tipLong(getActivity(), "请输入有效金额");
					return;
				}

				// The two wallet commits differ only in the TYPE and GOODSNAME extras. Because
				// startActivityForResult is called on the activity, the result returns to the
				// activity's onActivityResult with request code 255.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("TYPE", "ALIPAY");
				intent.putExtra("AMOUNT", amount);
				intent.putExtra("MERCHANTNO",CommonPreference.getInstance().getMerchantNo());
				intent.putExtra("GOODSNAME","支付宝支付");
				getActivity().startActivityForResult(intent, 255);

			}

			@Override
			public void onWechatCommit(String amount) {

				if(Double.parseDouble(amount)==0) {
					Tips.tipLong(getActivity(),"请输入有效金额");
					return;
				}

				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("TYPE", "WECHAT");
				intent.putExtra("AMOUNT", amount);
				intent.putExtra("MERCHANTNO",CommonPreference.getInstance().getMerchantNo());
				intent.putExtra("GOODSNAME","微信支付");
				getActivity().startActivityForResult(intent, 255);

			}
		});


		Button test = (Button)findViewById(R.id.test);
		test.setOnClickListener(this);

	}


	public void setSurfaceViewVisibility(int visibility){
		surfaceView.setVisibility(visibility);
	}


	/**
	 * Sends the amount, the stored terminal and serial numbers, the merchant credentials from
	 * CommonPreference and the saved coordinates to DalneRenManager.setData. The coordinates
	 * default to "0.0" when LATITUDE or LONTITUDE was never stored. The two branches differ only
	 * in the trailing Environment argument, chosen as in the master-key path.
	 */
	private void creatOrder(final String amount){

		if(BaseConfigure.isDebug()) {

			Environment environment = CommonPreference.getInstance().getCurrentHost().equals("http://api.payments.example/pos/gateway.do") ?
					Environment.WORK : Environment.QA;

			DalneRenManager.setData(getActivity(), amount, "", "", terminalNo, "移动pos支付",
					CommonPreference.getInstance().getAppKey(), "1.0",
							CommonPreference.getInstance().getMerchantNo(),CommonPreference.getInstance()
							.getSecretKey(),SharedPreferencesAccess.getInstance().getString("LATITUDE","0.0")
							,SharedPreferencesAccess.getInstance().getString
							("LONTITUDE","0.0"),null,snNo,environment);
		}else {
			DalneRenManager.setData(getActivity(), amount, "", "", terminalNo, "移动pos支付",
					CommonPreference.getInstance().getAppKey(), "1.0",
							CommonPreference.getInstance().getMerchantNo(), CommonPreference.getInstance()
							.getSecretKey(), SharedPreferencesAccess.getInstance().getString("LATITUDE", "0.0")
					, SharedPreferencesAccess.getInstance().getString
					("LONTITUDE", "0.0"), null,snNo);
		}
	}

	private void setTerminal(String terminal){
		terminalNo=terminal;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Title-bar cases cast the host to MainActivity, and a ClassCastException follows if
		// another activity hosts this fragment.
		switch (v.getId()) {
			case R.id.test:
				netTest();
				break;
			case R.id.public_title_left_view:
				((MainActivity) getActivity()).toggleLeftMenu();
				break;
			case com.dalneren.sdk.R.id.public_title_right_view:
				((MainActivity) getActivity()).openRightMene();
				break;
			default:
				break;
		}
	}


	private void netTest(){
	}

	public interface SLMenuListOnItemClickListener {
		void selectItem(int position, String text);
	}

}
