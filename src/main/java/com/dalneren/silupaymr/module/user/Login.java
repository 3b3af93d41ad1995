/*
 * Login screen that checks that both fields are filled and blocks login when the installed version
 * is older than a remotely configured minimum. It then sends a LoginRequest carrying the
 * Des3Util-encoded password. On a "0000" response the returned merchant, terminal and key fields,
 * plus the encoded password, go to CommonPreference.login, and MainActivity replaces this screen.
 * From KitKat on it pads the layout below a tinted status bar. It hides the logo when the root
 * layout shrinks sharply and shows it again when the layout grows back. Outside the isXiayuesheng
 * build it also sets up Umeng update checks, whose cancel and ignore choices end the process.
 */
package com.dalneren.silupaymr.module.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.LoginRequest;
import com.dalneren.silupaymr.entry.LoginResponse;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.util.ExitUtils;
import com.dalneren.silupaymr.util.SystemUtils;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.LoginLayout;
import com.dalneren.silupaymr.view.PurpleProgressDialog;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 登录 界面
 * 
 * 
 */
public class Login extends FragmentActivity implements View.OnClickListener {
	private EditText et_userno;
	private EditText et_passwd;
	private LinearLayout logoLayout;
	private String pwd;
	private int decorH;
	/**
	 * BIGGER, SMALLER and STAY are resize directions carried in Message.arg1. BIGGER also doubles
	 * as the message's what code.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int STAY = 3;
	private String versionCode;
	/**
	 * Applies the logo visibility chosen in OnResize. arg1 BIGGER shows the logo, SMALLER hides
	 * it, and STAY leaves it as it is.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIGGER:
				if (msg.arg1 == BIGGER) {
					logoLayout.setVisibility(View.VISIBLE);
				} else if (msg.arg1 == SMALLER) {
					logoLayout.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Minimum version from Umeng online config. It may be empty, which the login check
		// tolerates.
		versionCode = MobclickAgent.getConfigParams(this, "version_code");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_login);
		initView();
		// Adjust-resize makes the root layout shrink when the keyboard opens. That size change is
		// what fires OnResize and hides the logo.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initSystemBar();
	}

	private SystemBarTintManager.SystemBarConfig config;

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.dalneren_color);
			config = tintManager.getConfig();
			View content = findViewById(R.id.login_root);
			// Before the first layout pass this height is normally 0. OnResize later raises decorH
			// to the largest height seen.
			decorH = content.getHeight();
			Logger.e("statuebar height: " + config.getPixelInsetTop(false));
			// Pads the root by the status bar height from the tint config, so content starts below
			// the tinted bar.
			content.setPadding(0, config.getPixelInsetTop(false), 0, 0);
		}
	}

	private void initView() {
		// The isXiayuesheng build swaps the logo image and caption and never sets up Umeng
		// updates.
		if (BaseConfigure.isXiayuesheng) {
			((ImageView) findViewById(R.id.logo_img)).setImageResource(R.drawable.logo_xia);
			((TextView) findViewById(R.id.logo_des)).setText("快捷支付");
		} else {
			initUmeng();
		}
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		et_userno = (EditText) findViewById(R.id.userno);
		et_passwd = (EditText) findViewById(R.id.password);
		// Debug builds prefill the current debug merchant, other builds the last saved merchant
		// number.
		if (BaseConfigure.isDebug()) {
			et_userno.setText(CommonPreference.getInstance().getCurrentDebugMerchant());
		} else {
			et_userno.setText(CommonPreference.getInstance().getMerchantNo());
		}
		logoLayout = (LinearLayout) findViewById(R.id.lay_logo);
		final LoginLayout rootview = (LoginLayout) findViewById(R.id.login_root);
		rootview.setOnResizeListener(new LoginLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Keeps the tallest height seen. Here it is only logged.
				decorH = rootview.getHeight() > decorH ? rootview.getHeight() : decorH;
				Logger.e("decorH:" + decorH);
				Logger.e("rootview.getHeight():" + rootview.getHeight());
				Logger.e("rootview.oldh:" + oldh);
				Logger.e("rootview.h:" + h);
				int change = STAY;
				// The threshold is a quarter of the taller height. For example, 1600 to 1000 drops
				// 600 > 400, giving SMALLER. 1000 to 1600 grows 600 > 400, giving BIGGER. 1600 to
				// 1300 drops only 300, so it stays STAY.
				if (h < oldh && (oldh - h > oldh / 4)) {
					change = SMALLER;
				} else if (h > oldh && (h - oldh > h / 4)) {
					change = BIGGER;
				}
				Message msg = Message.obtain();
				// The handler only acts on what == BIGGER, so every resize is sent under that code
				// with the real direction in arg1.
				msg.what = BIGGER;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields must be non-empty, or no request is sent.
			if (isNull(et_userno) || isNull(et_passwd)) {
				Tips.tipLong(getApplicationContext(), "商户号和密码不能为空");
				break;
			}
			// The gate applies only outside isXiayuesheng, and only when the remote value is
			// non-empty and all digits. For example, installed 12 against remote 13 blocks login.
			if (!BaseConfigure.isXiayuesheng && !TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode)) {
				if (Integer.parseInt(SystemUtils.getVersionCode(this)) < Integer.parseInt(versionCode)) {
					Tips.tipShort(this, "请更新最新版本后进行登录");
					return;
				}
			}
			LoginRequest loginReq = new LoginRequest();
			// The trimmed password is encoded with Des3Util. The encoded form is kept in pwd so it
			// can be saved after a successful login.
			pwd = Des3Util.encode("REPLACE_WITH_24_BYTE_KEY", et_passwd.getText().toString().trim());
			loginReq.setLogin_pwd(pwd);
			loginReq.setMerchant_no(et_userno.getText().toString().trim());
			loginReq.setVersion("1.1");

			NetworkTask<LoginRequest, Void, BaseResponse> task = new NetworkTask<LoginRequest, Void, BaseResponse>(
					LoginResponse.class);
			task.execute(new AsyncTaskHandler<LoginRequest, Void, BaseResponse>() {
				// Created in onTaskStart. Every later callback dismisses it, so those callbacks
				// rely on onTaskStart having run first.
				private PurpleProgressDialog dialog;

				@Override
				public void onTaskStart() {
					dialog = new PurpleProgressDialog();
					dialog.setMessage("正在登录..");
					dialog.show(getSupportFragmentManager(), "login");
				}

				@Override
				public void onTaskProgress(Void... value) {
				}

				@Override
				public void onTaskFinish(BaseResponse result) {
					if (result != null && result.getRsp_code() != null) {
						if (result.getRsp_code().equals("0000")) {
							LoginResponse loginRsp = (LoginResponse) result;
							String appKey = loginRsp.getApp_key();
							String merchantNo = loginRsp.getMerchant_no();
							String merchantName = loginRsp.getMerchant_name();
							String terminalNo = loginRsp.getTerminal_more();
							String secretKey = loginRsp.getKey_value();
							String termType = loginRsp.getTerm_type();
							// Receives the encoded password held in pwd, not the typed text.
							CommonPreference.getInstance().login(merchantName, merchantNo, terminalNo, appKey, pwd,
									secretKey, termType);
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							// The dialog is dismissed before this activity starts MainActivity and
							// finishes itself.
							dialog.dismiss();
							startActivity(intent);
							finish();
						} else {
							dialog.dismiss();
							Tips.tipLong(Login.this, result.getRsp_msg());
						}
					} else {
						dialog.dismiss();
						Tips.tipLong(Login.this, "网络链接失败，请稍后再试");
					}
				}

				@Override
				public void onTaskFailed(BaseResponse result, Exception exception) {
					dialog.dismiss();
					Tips.tipLong(Login.this, "网络链接失败，请稍后再试");
				}
			}, loginReq);

			break;
		case R.id.register:
			startActivity(new Intent(this, Register.class));
			break;
		default:
			break;
		}

	}

	/**
	 * True only for empty text. Whitespace-only input passes here, although the request trims it.
	 */
	public boolean isNull(EditText edit) {
		return TextUtils.isEmpty(edit.getText());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Acts on status 0 (update available) and 2 (no WiFi). Every other status is ignored.
	 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(Login.this, updateInfo);
				break;
			case 2: // none wifi
				Toast.makeText(Login.this, "有最新版本，请连接WiFi更新", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void initUmeng() {
		UmengUpdateAgent.forceUpdate(getApplicationContext());
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(updateListener);
		// Status 5 continues with the update. Statuses 6 (cancel) and 7 (ignore) kill the process
		// through ExitUtils, so login is not reached without updating.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					Toast.makeText(Login.this, "User chooses update.",
							Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(Login.this, "User chooses cancel.",
							Toast.LENGTH_SHORT).show();
					ExitUtils.getInstance().killProcess();
					break;
				case 7:
					Toast.makeText(Login.this, "User chooses ignore.",
							Toast.LENGTH_SHORT).show();
					ExitUtils.getInstance().killProcess();
					break;
				default:
					break;
				}
			}
		});
	}
}
