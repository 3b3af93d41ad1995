/*
 * Common base for the SDK screens. onCreate hides the soft keyboard, drops the window title, fixes
 * the orientation, inflates the subclass layout and wires a top bar with a title, a back button
 * and an optional right option. Subclasses supply the layout and the title, and they call
 * initViews themselves after super.onCreate. The base also owns one reusable progress dialog,
 * skips starting activities while finishing, and reports resume and pause to MobclickAgent.
 */
package com.dalneren.sdk.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalneren.sdk.R;
import com.dalneren.sdk.test.SignatrueTest;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/**
 * <h2>Activity基础类</h2>
 * <p/>
 * 可以再次封装，比如统一的header
 */
public abstract class BaseActivity extends Activity {
	protected TextView title;
	private View back;
	private TextView right;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isFinishing()) {
			/**
			 * 防止软键盘弹出，挤压布局
			 */
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			// This must run before setContentView, because Android rejects window feature requests
			// once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// DalneRenSignAct and SignatrueTest instances run in landscape; every other subclass
			// is locked to portrait.
			if (this instanceof DalneRenSignAct || this instanceof SignatrueTest) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// 自定义标题栏
			setContentView(getLayoutResID());
			title = (TextView) findViewById(R.id.dalneren_view_topbar_title);
			title.setText(getTitleStr());
			right = (TextView) findViewById(R.id.public_title_right_tv);

			// title: back
			back = findViewById(R.id.dalneren_view_topbar_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener set through setBackListener replaces the default finish, so a
					// screen can handle the top-bar back itself.
					if (callback != null) {
						callback.onClick(v);
					} else {
						finish();
					}
				}
			});
			initSystemBar();
		}

	}

	@TargetApi(19)
	private void initSystemBar() {
		// Build.VERSION_CODES.KITKAT added in API level 19.
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.dalneren_color);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// Every layout needs a view with id content; its top padding equals the status bar
			// inset so that content is not drawn under the tinted bar.
			View content = findViewById(R.id.content);
			content.setPadding(0, config.getPixelInsetTop(false), 0, 0);
		}

	}

	private View.OnClickListener callback;

	public void setBackListener(View.OnClickListener clickListener) {
		callback = clickListener;
	}

	public abstract int getLayoutResID();

	public abstract String getTitleStr();

	public abstract void initViews();

	@Override
	public void startActivity(Intent intent) {
		if (!isFinishing()) {
			super.startActivity(intent);
		}

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (!isFinishing()) {
			super.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Valid only after onCreate has bound the right text view.
	 */
	public void setRightOption(String text, View.OnClickListener l) {
		right.setText(text);
		right.setOnClickListener(l);
	}

	protected void showDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		// The dialog is created once, kept non-cancelable and reused; each call updates its
		// message, and it is shown only while the activity is not finishing.
		if (dialog != null && !isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request code 255 chains results: when a child started with it returns OK, its data
			// is passed on unchanged and this screen closes too.
			if (requestCode == 255) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
