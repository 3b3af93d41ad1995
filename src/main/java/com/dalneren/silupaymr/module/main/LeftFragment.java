/*
 * Side menu fragment that routes menu taps to content fragments hosted by MainActivity, and
 * fetches transaction statistics before it shows the trade manager screen. Each target fragment is
 * created on first use and cached in a field, so MainActivity.switchContent gets the same instance
 * on later taps and can show it instead of adding it again. The statistics query runs through
 * NetworkTask, parses the response into float fields, stores them in a Bundle on
 * MainActivity.bundle and then switches content. The device item picks a reader through
 * SelectDeviceDialog, then either loads a master key or queries the balance through
 * DalneRenManager.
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
import android.widget.TextView;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.silupaymr.entry.TrxstatQueryReq;
import com.dalneren.silupaymr.entry.TrxstatQueryRes;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.test.DebugActivity;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SelectDeviceDialog;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.CommonDialog;
import com.dalneren.silupaymr.view.PurpleProgressDialog;
import com.spaytone.mr.R;

public class LeftFragment extends Fragment implements View.OnClickListener {
	private SettingFrg setting;
	private MerchantInfoFrg merchantInfo;
	private FundManagerFrg fundsManager;
	private TradeManagerFrg tradeManaager;
	private MainFragment mainFragment;
	private View gathering_view, merchant_info_view, fund_manager_view, trade_manager_view, setting_view, logout_view;
	private PurpleProgressDialog dialog;
	private Bundle bundle;
	private View rootView;
	/**
	 * Last parsed statistics. They start at 0, keep their values between queries and are copied
	 * into the Bundle each time a query finishes.
	 */
	private float suc_count, init_count, fail_count, cancel_count, trx_count, suc_amount, cancel_amount, pos_count, wechat_count, alipay_count;
	private boolean isDebug;
	/**
	 * State for the merinfo tap sequence: waitTime is the 2000 ms window compared against
	 * currentTime - touchTime, and pressCount counts the taps that fell inside it.
	 */
	private long touchTime = 0;
	private long waitTime = 2000;
	private long currentTime = 0;
	private int pressCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent. rootView must be set before findView runs, because the
		// local findViewById helper reads from it.
		rootView = inflater.inflate(R.layout.fragment_left, null);
		findView();
		return rootView;
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	private void findView() {
		gathering_view = findViewById(R.id.left_menu_ll01);
		merchant_info_view = findViewById(R.id.left_menu_ll02);
		fund_manager_view = findViewById(R.id.left_menu_ll03);
		trade_manager_view = findViewById(R.id.left_menu_ll04);
		setting_view = findViewById(R.id.left_menu_ll05);
		logout_view = findViewById(R.id.left_menu_ll06);
		TextView name = (TextView) findViewById(R.id.merchantname);
		// The header text is read from CommonPreference once, when the view is created.
		name.setText(CommonPreference.getInstance().getMerchantName());
		TextView no = (TextView) findViewById(R.id.merchanno);
		no.setText("商户号: " + CommonPreference.getInstance().getMerchantNo());
		findViewById(R.id.merinfo).setOnClickListener(this);

		findViewById(R.id.debug).setOnClickListener(this);

		gathering_view.setOnClickListener(this);
		merchant_info_view.setOnClickListener(this);
		fund_manager_view.setOnClickListener(this);
		trade_manager_view.setOnClickListener(this);
		setting_view.setOnClickListener(this);
		logout_view.setOnClickListener(this);
		findViewById(R.id.left_menu_ll07).setOnClickListener(this);

		// Restores the persisted debug flag. The debug entry is only made visible here; otherwise
		// it keeps the visibility declared in the layout.
		isDebug = CommonPreference.getInstance().getDebugState();
		if (isDebug) {
			findViewById(R.id.debug).setVisibility(View.VISIBLE);

		}
	}

	public interface SLMenuListOnItemClickListener {
		public void selectItem(int position, String num);
	}

	@Override
	public void onClick(View v) {
        boolean isdebug;
		switch (v.getId()) {
		case R.id.left_menu_ll01:
			// Content fragments are created on the first tap and reused, so switchContent can see
			// that a fragment was already added and just show it.
			if (mainFragment == null) {
				mainFragment = new MainFragment();
			}
			((MainActivity) getActivity()).switchContent(mainFragment);

			break;
		case R.id.left_menu_ll02:
			// Does not switch directly; the trade manager is shown only after the statistics query
			// finishes.
			getTrxData();
			break;
		case R.id.left_menu_ll03:
			if (fundsManager == null) {
				fundsManager = new FundManagerFrg();
			}
			((MainActivity) getActivity()).switchContent(fundsManager);
			break;
		case R.id.left_menu_ll04:
			if (merchantInfo == null) {
				merchantInfo = new MerchantInfoFrg();
			}
			((MainActivity) getActivity()).switchContent(merchantInfo);

			break;
		case R.id.left_menu_ll05:
			if (setting == null) {
				setting = new SettingFrg();
			}
			((MainActivity) getActivity()).switchContent(setting);

			break;
		case R.id.left_menu_ll06:
			// The positive button only dismisses the dialog. The negative one clears the session
			// through logout, then starts Login and finishes the host activity.
			final CommonDialog dialog = new CommonDialog();
			dialog.setMessage("您确定要退出当前账户吗？");
			dialog.setPositiveBtn("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeBtn("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), Login.class);
					CommonPreference.getInstance().logout();
					startActivity(intent);
					getActivity().finish();
				}
			});
			dialog.show(getFragmentManager(), "COMMONDIALOG");

			break;
		case R.id.merinfo:
			// Repeated taps on the merchant info toggle the debug mode
			if (BaseConfigure.isDebug()) {
				if (currentTime != 0) {
					currentTime = System.currentTimeMillis();
				}
				if ((currentTime - touchTime) >= waitTime) {
					touchTime = currentTime;
				} else if (pressCount < 5) {
					touchTime = currentTime;
					pressCount++;
				} else {
					// Reached once pressCount has hit 5 and another tap falls inside the window.
					// The counter resets and the flag flips; it is persisted through setDebugState
					// and mirrored into isDebug, so the next toggle reads the new state. The whole
					// sequence is ignored unless BaseConfigure.isDebug() is true.
					pressCount = 0;
					if (isDebug) {
						Tips.tipLong(getActivity(), "调试模式已关闭  :) ");
						findViewById(R.id.debug).setVisibility(View.GONE);
						isdebug = false;
					} else {
						Tips.tipLong(getActivity(), "调试模式已开启  :) ");
						findViewById(R.id.debug).setVisibility(View.VISIBLE);
						isdebug = true;
					}
					CommonPreference.getInstance().setDebugState(isdebug);
					isDebug = isdebug;
				}
			}
			break;
		case R.id.left_menu_ll07:
			SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {

				@Override
				public void onSelect(String terminalNo, String serialNo, String termType, String loadStatus) {
					// termType "101" selects device 1 and "103" selects device 2; any other value
					// leaves the SDK's device selection unchanged.
					if (termType.equals("101")) {
						DalneRenManager.switchDevice(getActivity().getApplicationContext(), 1);
					} else if (termType.equals("103")) {
						DalneRenManager.switchDevice(getActivity().getApplicationContext(), 2);
					}
					// A loadStatus of "0" triggers a master key load. A null, empty or any other
					// status goes straight to the balance query.
					if (!TextUtils.isEmpty(loadStatus) && loadStatus.equals("0")) {
						if (BaseConfigure.isDebug()) {
							Environment environment;
							// Debug builds choose Environment.WORK only when the stored host
							// equals this fixed gateway URL, and QA for every other host. Release
							// builds call the overload that takes no environment.
							if (CommonPreference.getInstance().getCurrentHost().equals("http://api.payment.example/pos/gateway.do")) {
								environment = Environment.WORK;
							} else {
								environment = Environment.QA;
							}
							DalneRenManager.loadMasterKey(getActivity(), environment, CommonPreference.getInstance().getMerchantNo(), terminalNo,
									CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
						} else {
							DalneRenManager.loadMasterKey(getActivity(), CommonPreference.getInstance().getMerchantNo(), terminalNo, CommonPreference
									.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());

						}
					} else {
						queryBalance(terminalNo, serialNo);
					}
				}
			});
			break;
		case R.id.debug:
			startActivity(new Intent(getActivity(), DebugActivity.class));
			break;
		default:
			break;
		}
	}

	private void getTrxData() {
		// A new dialog is stored in the field on each call, so the task callbacks show and dismiss
		// the one created here.
		dialog = new PurpleProgressDialog();
		dialog.setMessage("正在查询..");
		final TrxstatQueryReq request = new TrxstatQueryReq();
		// The merchant number comes from SharedPreferencesAccess under MERCHANT_NO, with an empty
		// string as the default.
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		NetworkTask<TrxstatQueryReq, Void, TrxstatQueryRes> task = new NetworkTask<TrxstatQueryReq, Void, TrxstatQueryRes>(TrxstatQueryRes.class);
		task.execute(new AsyncTaskHandler<TrxstatQueryReq, Void, TrxstatQueryRes>() {

			@Override
			public void onTaskStart() {
				dialog.show(getFragmentManager(), "login");
			}

			@Override
			public void onTaskProgress(Void... params) {

			}

			@Override
			public void onTaskFinish(TrxstatQueryRes result) {
				if (result == null || result.getRsp_code() == null) {
					Tips.tipLong(getActivity(), "网络链接错误");

				} else if (result.getRsp_code().equals("0000")) {
					// Each value falls back to "0" when it is null or empty. A non-numeric string
					// makes Float.parseFloat throw NumberFormatException. For example, a
					// suc_trx_count of "12" becomes 12.0f.
					suc_count = Float.parseFloat(TextUtils.isEmpty(result.getSuc_trx_count()) ? "0" : result.getSuc_trx_count());
					init_count = Float.parseFloat(TextUtils.isEmpty(result.getInit_trx_count()) ? "0" : result.getInit_trx_count());
					trx_count = Float.parseFloat(TextUtils.isEmpty(result.getTrx_count()) ? "0" : result.getTrx_count());
					fail_count = Float.parseFloat(TextUtils.isEmpty(result.getFail_trx_count()) ? "0" : result.getFail_trx_count());
					cancel_count = Float.parseFloat(TextUtils.isEmpty(result.getCancel_count()) ? "0" : result.getCancel_count());
					suc_amount = Float.parseFloat(TextUtils.isEmpty(result.getSuc_trx_amount()) ? "0" : result.getSuc_trx_amount());
					cancel_amount = Float.parseFloat(TextUtils.isEmpty(result.getCancel_amount()) ? "0" : result.getCancel_amount());
					pos_count = Float.parseFloat(TextUtils.isEmpty(result.getPos_count()) ? "0" : result.getPos_count());
					wechat_count = Float.parseFloat(TextUtils.isEmpty(result.getWechat_count()) ? "0" : result.getWechat_count());
					alipay_count = Float.parseFloat(TextUtils.isEmpty(result.getAlipay_count()) ? "0" : result.getAlipay_count());
				} else {
					Tips.tipLong(getActivity(), result.getRsp_msg());
				}
				// This block runs for every outcome of onTaskFinish, including a null result or a
				// code other than 0000. In those cases the trade manager opens with the values
				// left from the last successful query, or with 0 on the first call.
				dialog.dismiss();
				bundle = new Bundle();
				bundle.putFloat("suc_count", suc_count);
				bundle.putFloat("pos_count", pos_count);
				bundle.putFloat("wechat_count", wechat_count);
				bundle.putFloat("alipay_count", alipay_count);
				bundle.putFloat("init_count", init_count);
				bundle.putFloat("trx_count", trx_count);
				bundle.putFloat("fail_count", fail_count);
				bundle.putFloat("cancel_count", cancel_count);
				bundle.putFloat("suc_amount", suc_amount);
				bundle.putFloat("cancel_amount", cancel_amount);
				((MainActivity) getActivity()).bundle = bundle;
				if (tradeManaager == null) {
					tradeManaager = new TradeManagerFrg();
				}
				((MainActivity) getActivity()).switchContent(tradeManaager);
			}

			@Override
			public void onTaskFailed(TrxstatQueryRes result, Exception exception) {
				// On failure the dialog is dismissed and no screen switch happens.
				Tips.tipLong(getActivity(), "网络链接错误");
				dialog.dismiss();
			}
		}, request);
	}

	private void queryBalance(String terminalNo, String serialNo) {
		// Both branches pass the same stored values, with LATITUDE and LONTITUDE defaulting to
		// "0.0". Debug builds also pass an Environment, chosen by comparing the stored host with a
		// fixed gateway URL.
		if (BaseConfigure.isDebug()) {
			Environment environment;
			if (CommonPreference.getInstance().getCurrentHost().equals("http://api.payment.example/pos/gateway.do")) {
				environment = Environment.WORK;
			} else {
				environment = Environment.QA;
			}
			DalneRenManager.queryBalance(getActivity(), terminalNo, CommonPreference.getInstance().getAppKey(), "1.0", CommonPreference.getInstance()
					.getMerchantNo(), CommonPreference.getInstance().getSecretKey(), SharedPreferencesAccess.getInstance().getString("LATITUDE", "0.0"),
					SharedPreferencesAccess.getInstance().getString("LONTITUDE", "0.0"), serialNo, environment);
		} else {
			DalneRenManager.queryBalance(getActivity(), terminalNo, CommonPreference.getInstance().getAppKey(), "1.0", CommonPreference.getInstance()
					.getMerchantNo(), CommonPreference.getInstance().getSecretKey(), SharedPreferencesAccess.getInstance().getString("LATITUDE", "0.0"),
					SharedPreferencesAccess.getInstance().getString("LONTITUDE", "0.0"), serialNo);
		}
	}

}
