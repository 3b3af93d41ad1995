/*
 * Settings screen that routes each row click to a sub-screen, to update-checker setup or to a card
 * balance query. The balance path opens a device picker, switches the reader from the chosen
 * terminal's type code, and then calls the SDK balance query with keys from CommonPreference and
 * stored coordinates. The version row only configures the Umeng update agent and its listeners.
 * updateListener reacts to the status codes the agent reports and shows the update dialog itself,
 * because automatic pop-ups are turned off.
 */
package com.dalneren.silupaymr.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.module.setting.About;
import com.dalneren.silupaymr.module.setting.ChangeCheckInfo;
import com.dalneren.silupaymr.module.setting.ChangePwd;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SelectDeviceDialog;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.SystemUtils;
import com.spaytone.mr.R;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class Setting extends BaseActivity implements View.OnClickListener {

	/**
	 * Registered only by initUmeng; statuses other than 0, 1 and 2 are ignored.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(Setting.this, updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(Setting.this, "当前为最新版本", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2: // none wifi
				Toast.makeText(Setting.this, "有最新版本，请连接WiFi更新",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};
	private TextView version_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// Auto popup is off, so an available update is shown only through updateListener's
		// showUpdateDialog call.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.version_no).setOnClickListener(this);
		findViewById(R.id.changecheckinfo).setOnClickListener(this);
		findViewById(R.id.changepwd).setOnClickListener(this);
		findViewById(R.id.querybalance).setOnClickListener(this);
		version_no = (TextView) findViewById(R.id.tv_checkversion);
		// Shows the app version with a V prefix, so version 1.2 is displayed as V1.2.
		version_no.setText("V" + SystemUtils.getVersion(getApplicationContext()));
		setOnLeftClickListener();
		setLeftDrawable(R.drawable.setup_icon);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_setting;
	}

	@Override
	protected String getTitleStr() {
		return "设置";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.querybalance:
			SelectDeviceDialog.initDialog(this, new SelectDeviceDialog.DeviceCallback() {
				@Override
				public void onSelect(String terminalNo, String serialNo,
						String termType, String loadStatus) {
					// Type 101 selects device 1 and type 103 selects device 2; any other type
					// keeps the current device, and the balance query runs in every case.
					if (termType.equals("101")) {
						DalneRenManager.switchDevice(getApplicationContext(),
								1);
					} else if (termType.equals("103")) {
						DalneRenManager.switchDevice(getApplicationContext(),
								2);
					}
					queryBalance(terminalNo, serialNo);
				}
			});
			break;
		case R.id.changepwd:
			Intent changepwd = new Intent(this, ChangePwd.class);
			startActivity(changepwd);
			break;
		case R.id.changecheckinfo:
			Intent changecheckinfo = new Intent(this, ChangeCheckInfo.class);
			startActivity(changecheckinfo);
			break;
		case R.id.version_no:// 系统检测
			initUmeng();
			break;
		case R.id.about:
			Intent about = new Intent(this, About.class);
			startActivity(about);
			break;
		default:
			break;
		}
	}

	private void initUmeng() {
		// Allows updates on any network, not only Wi-Fi, and repeats the auto-popup setting from
		// initViews so it holds whenever the listeners are registered.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		// Each download event is reported as a short toast, including every progress step.
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
				Toast.makeText(Setting.this, "download start",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				Toast.makeText(Setting.this,
						"download progress : " + progress + "%",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				Toast.makeText(Setting.this, "download file path : " + file,
						Toast.LENGTH_SHORT).show();
			}

		});
		// 设置操作更新弹窗按钮的监听
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				default:
					break;
				}
			}
		});
	}

	private void queryBalance(String terminalNo, String serialNo) {
		// Debug builds pass an explicit environment: WORK when the current host equals the fixed
		// gateway address and QA for any other host; release builds use the overload without one.
		if (BaseConfigure.isDebug()) {
			Environment environment = CommonPreference.getInstance()
					.getCurrentHost()
					.equals("http://api.gateway.example/pos/gateway.do") ? Environment.WORK
					: Environment.QA;
			// Coordinates are read from preferences as strings and fall back to 0.0 when never
			// stored; the API version is fixed at 1.0.
			DalneRenManager
					.queryBalance(
							this,
							terminalNo,
							CommonPreference.getInstance().getAppKey(),
							"1.0",
							CommonPreference.getInstance().getMerchantNo(),
							CommonPreference.getInstance().getSecretKey(),
							SharedPreferencesAccess.getInstance().getString(
									"LATITUDE", "0.0"),
							SharedPreferencesAccess.getInstance().getString(
									"LONTITUDE", "0.0"), serialNo,
							environment);
		} else {
			DalneRenManager
					.queryBalance(
							this,
							terminalNo,
							CommonPreference.getInstance().getAppKey(),
							"1.0",
							CommonPreference.getInstance().getMerchantNo(),
							CommonPreference.getInstance().getSecretKey(),
							SharedPreferencesAccess.getInstance().getString(
									"LATITUDE", "0.0"),
							SharedPreferencesAccess.getInstance().getString(
									"LONTITUDE", "0.0"), serialNo);
		}
	}
}
