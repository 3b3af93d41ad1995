/*
 * Builds the settings screen and routes each row tap through onClick. Plain rows start another
 * activity. The balance, key, parameter and rename rows first open SelectDeviceDialog and do their
 * work later in its onSelect callback. Each callback maps the chosen terminal type to a
 * DalneRenManager.switchDevice index, then calls the SDK with the merchant number, secret key and
 * app key read from CommonPreference. The version row starts a forced Umeng update check, and
 * updateListener handles its result.
 */
package com.dalneren.silupaymr.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.module.setting.About;
import com.dalneren.silupaymr.module.setting.ChangePwd;
import com.dalneren.silupaymr.module.setting.CheckInfoModifi;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SelectDeviceDialog;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.SystemUtils;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Settings screen. Plain rows open another screen. Device rows first let the user pick a device
 * through SelectDeviceDialog, then call DalneRenManager for that device.
 */
public class SettingFrg extends ContentFragment implements View.OnClickListener {

	/**
	 * Inflated layout root. initView finds every row and title view through it, so it must be set
	 * before initView runs.
	 */
	private View rootview;
	
	/**
	 * Points to the tv_checkversion label, not to the R.id.version_no row that starts the update
	 * check.
	 */
	private TextView version_no;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.activity_setting, null);
		initView();

		getData();
		return rootview;
	}

	private void getData() {

	}

	/**
	 * Makes this fragment the click listener of every settings row, so onClick dispatches on the
	 * tapped view id. It also fills in the shared title bar.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		rootview.findViewById(R.id.about).setOnClickListener(this);
		
		rootview.findViewById(R.id.version_no).setOnClickListener(this);
		
		rootview.findViewById(R.id.changecheckinfo).setOnClickListener(this);
		rootview.findViewById(R.id.changepwd).setOnClickListener(this);
		rootview.findViewById(R.id.loadmasterkey).setOnClickListener(this);
		rootview.findViewById(R.id.loadicparams).setOnClickListener(this);
		rootview.findViewById(R.id.modifyname).setOnClickListener(this);
		rootview.findViewById(R.id.querybalance).setOnClickListener(this);
		rootview.findViewById(R.id.loadkey).setOnClickListener(this);
		
		
		version_no=(TextView) rootview.findViewById(R.id.tv_checkversion);
		version_no.setText("V"+SystemUtils.getVersion(getActivity()));
		ImageView imageView = (ImageView) rootview.findViewById(R.id.public_title_left_iv);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.setup_icon);
		
		TextView title=(TextView) rootview.findViewById(R.id.public_title_tv);
		title.setText("\u8bbe\u7f6e");
		// The cast requires the fragment to be hosted by MainActivity. Under any other host,
		// tapping here throws ClassCastException.
		rootview.findViewById(R.id.public_title_left_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggleLeftMenu();
			}
		});
		
		// Hides the setting_opration group and the about row. Their listeners stay registered but
		// cannot be reached while the views are gone.
		if(BaseConfigure.isXiayuesheng) {
			rootview.findViewById(R.id.setting_opration).setVisibility(View.GONE);
			rootview.findViewById(R.id.about).setVisibility(View.GONE);
		}
	}

	/**
	 * Device rows only open the dialog here, so the SDK call runs later, once the user has picked
	 * a device. Ids not listed fall through the switch and do nothing.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.querybalance: {
				SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {
					@Override
					public void onSelect(String terminalNo, String serialNo, String termType, String loadStatus) {
						// termType must be non-null because equals is called on it. "101" selects
						// device index 1 and "103" selects index 2. Any other type skips
						// switchDevice, so the SDK keeps whichever device it had before.
						if (termType.equals("101")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 1);
						} else if (termType.equals("103")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 2);
						}

						//是否已经下载过密钥
						if (!TextUtils.isEmpty(loadStatus) && loadStatus.equals("0")) {
							// Reached only when loadStatus is exactly "0". That tap loads the
							// master key and shows no balance. A null or empty loadStatus goes to
							// queryBalance instead, unlike on the key rows.
							if (BaseConfigure.isDebug()) {
								// Debug builds pick Environment.WORK when the stored host equals
								// the fixed gateway URL and Environment.QA for any other host.
								// Changing the host preference therefore also changes the SDK
								// environment. Release builds use the overload that has no
								// Environment argument.
								Environment environment = (CommonPreference.getInstance().getCurrentHost().equals("http://api.gateway.example/pos/gateway.do")) ? Environment.WORK : Environment.QA;
								DalneRenManager.loadMasterKey(getActivity(), environment, CommonPreference.getInstance().getMerchantNo()
										, terminalNo, CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
							} else {
								DalneRenManager.loadMasterKey(getActivity(), CommonPreference.getInstance().getMerchantNo()
										, terminalNo, CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
							}
						} else {
							//查询余额
							queryBalance(terminalNo, serialNo);
						}
					}
				});
				break;
			}
			case R.id.changepwd:
				intent = new Intent(getActivity(), ChangePwd.class);
				startActivity(intent);
				break;
			case R.id.changecheckinfo:
				intent = new Intent(getActivity(), CheckInfoModifi.class);
				// Request code 99 marks the result that comes back through this fragment's
				// onActivityResult.
				startActivityForResult(intent, 99);
				break;
			// Both key rows share one handler.
			case R.id.loadkey:
			case R.id.loadmasterkey: {
				SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {
					@Override
					public void onSelect(String terminalNo, String serialNo, String termType, String loadStatus) {
						if (termType.equals("101")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 1);
						} else if (termType.equals("103")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 2);
						}
						// A non-empty loadStatus other than "0" only shows a tip. A loadStatus of
						// "0", empty or null loads the key. For example, with loadStatus "" this
						// row loads the key, while the balance row would query the balance for the
						// same device.
						if (!TextUtils.isEmpty(loadStatus) && !loadStatus.equals("0")) {
							Tips.tipLong(getActivity(), "\u672c\u8bbe\u5907\u5df2\u7ecf\u4e0b\u8f7d\u8fc7\u79d8\u94a5\uff0c\u65e0\u9700\u518d\u6b21\u4e0b\u8f7d\u5373\u53ef\u4f7f\u7528~");
						} else {
							if (BaseConfigure.isDebug()) {
								// Uses the same host-to-Environment rule as the balance row.
								Environment environment = (CommonPreference.getInstance().getCurrentHost().equals("http://api.gateway.example/pos/gateway.do")) ? Environment.WORK : Environment.QA;
								DalneRenManager.loadMasterKey(getActivity(), environment, CommonPreference.getInstance().getMerchantNo()
										, terminalNo, CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
							} else {
								DalneRenManager.loadMasterKey(getActivity(), CommonPreference.getInstance().getMerchantNo()
										, terminalNo, CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
							}

						}
					}
				});
				break;
			}
			case R.id.loadicparams: {
				SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {
					@Override
					public void onSelect(String terminalNo, String serialNo, String termType, String loadStatus) {
						if (termType.equals("101")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 1);
						} else if (termType.equals("103")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 2);
						}
						// Loads the parameters without checking loadStatus and without an
						// Environment argument, so debug and release builds make the same call.
						DalneRenManager.loadPbocParam(getActivity(), CommonPreference.getInstance().getMerchantNo()
								, terminalNo, CommonPreference.getInstance().getSecretKey(), serialNo, CommonPreference.getInstance().getAppKey());
					}
				});
				break;
			}
			case R.id.modifyname: {
				SelectDeviceDialog.initDialog(getActivity(), new SelectDeviceDialog.DeviceCallback() {
					@Override
					public void onSelect(String terminalNo, String serialNo, String termType, String loadStatus) {
						// Only type "101" can be renamed, and the selected serial number becomes the
						// name. Type "103" shows a tip, and any other type does nothing.
						if (termType.equals("101")) {
							DalneRenManager.switchDevice(getActivity().getApplicationContext(), 1);
							DalneRenManager.setName(getActivity(), serialNo);
						} else if (termType.equals("103")) {
							Tips.tipLong(getActivity(), "\u60a8\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u8be5\u64cd\u4f5c~");
						}


					}
				});

				break;
			}
				
			case R.id.version_no:
				// The tip appears at once, before the check started by initUmeng returns.
				// updateListener reports the check's outcome separately.
				Tips.tipLong(getActivity(), "\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u5566\uff01");
				initUmeng();
				break;
			case R.id.about:
				intent = new Intent(getActivity(), About.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Runs on every tap of the version row: it sets up the update agent, then forces a check.
	 * Auto-popup is off, so no dialog appears on its own and updateListener decides what to show.
	 * setUpdateOnlyWifi(false) lets the check run on any network.
	 */
	private void initUmeng(){
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				Toast.makeText(getActivity(), "download start", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				Toast.makeText(getActivity(), "download progress : " + progress
						+ "%", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				Toast.makeText(getActivity(), "download file path : " + file
						, Toast.LENGTH_SHORT).show();
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}
	
	/**
	 * For status 0 the returned update info goes to showUpdateDialog, because auto-popup was
	 * turned off in initUmeng. Any status other than 0, 1 or 2 is ignored.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(getActivity(), "\u5f53\u524d\u4e3a\u6700\u65b0\u7248\u672c", Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(getActivity(), "\u6709\u6700\u65b0\u7248\u672c\uff0c\u8bf7\u8fde\u63a5WiFi\u66f4\u65b0", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
	};

	/**
	 * Sends API version "1.0" with the location stored under LATITUDE and LONTITUDE. A key that
	 * was never written defaults to "0.0". Debug builds add the Environment from the same host
	 * comparison as the key rows.
	 */
	private void queryBalance(String terminalNo, String serialNo) {
		if (BaseConfigure.isDebug()) {
			Environment environment = (CommonPreference.getInstance().getCurrentHost().equals("http://api.gateway.example/pos/gateway.do")) ? Environment.WORK : Environment.QA;
			DalneRenManager.queryBalance(getActivity(), terminalNo, CommonPreference.getInstance().getAppKey()
					, "1.0", CommonPreference.getInstance().getMerchantNo(),
					CommonPreference.getInstance().getSecretKey(), SharedPreferencesAccess.getInstance().getString("LATITUDE", "0.0"), SharedPreferencesAccess.getInstance().getString("LONTITUDE", "0.0"), serialNo, environment);
		} else {
			DalneRenManager.queryBalance(getActivity(), terminalNo, CommonPreference.getInstance().getAppKey()
					, "1.0", CommonPreference.getInstance().getMerchantNo(),
					CommonPreference.getInstance().getSecretKey(), SharedPreferencesAccess.getInstance().getString("LATITUDE", "0.0"), SharedPreferencesAccess.getInstance().getString("LONTITUDE", "0.0"), serialNo);
		}
	}

}
