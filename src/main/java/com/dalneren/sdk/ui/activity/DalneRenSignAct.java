/*
 * Collects a handwritten signature before the order flow continues. The order extras come with the
 * launching intent, or from the saved state after a restart, and are passed on unchanged to
 * DalneRenESignAct. The commit button is enabled only while the sign view reports at least one
 * change. Submitting encodes the drawn bitmap to a string in the background, stores it in shared
 * preferences under "dalneren_sign", then opens the next screen. Both the title-bar back button
 * and the system back key only show a toast, so the screen cannot be left without committing.
 */
package com.dalneren.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.view.SignView;
import com.dalneren.sdk.utils.BitmapUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;
import com.dalneren.sdk.utils.TipsUtils;

public class DalneRenSignAct extends BaseActivity implements SignView.SignChangeListener {

	private SignView signView;
	private Button commitBtn;
	private Button clearBtn;
	private Bundle orderinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch reads the order from the intent. On recreation the saved bundle holds the
		// same extras, because onSaveInstanceState copies them in.
		if (savedInstanceState==null) {
			orderinfo = getIntent().getExtras();
		}else {
			Logst.i(getClass(), "DalneRenSignAct \u91cd\u8f7d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d");
			orderinfo = savedInstanceState;
		}
		
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the launch extras rather than orderinfo, so the bundle restored in onCreate
		// carries the order keys alongside the framework's own saved state.
		outState.putAll(getIntent().getExtras());
	}
	
	
	
	
	@Override
	public void initViews() {
		signView = (SignView) findViewById(R.id.dalneren_sign_signview);
		signView.setOnSignChangedListener(this);
		
		commitBtn = (Button) findViewById(R.id.dalneren_sign_commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitSign();
			}
		});
		
		clearBtn = (Button) findViewById(R.id.dalneren_sign_clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (signView!=null) {
					signView.clearScreen();
				}
			}
		});
		
		setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TipsUtils.lToast(DalneRenSignAct.this, "请完成签名~");
			}
		});
		
	}

	/**
	 * 签名完成提交
	 */
	protected void commitSign() {
		// The bitmap is taken on the UI thread before the task starts; only the string encoding
		// and the preference write run in the background.
		final Bitmap bitmap = signView.getBitmap();
		//显示等待对话框
		showDialog("正在处理图片，请耐心等待~");
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				if (bitmap!=null) {
					SharedPreUtil.getIntence(DalneRenSignAct.this).setPreferences(
							"dalneren_sign",
							BitmapUtils.bitmaptoString(bitmap));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				//隐藏等待对话框
				dismissDialog();
				// The next screen is opened even when the bitmap was null and nothing was stored.
				Intent intent = new Intent(DalneRenSignAct.this, DalneRenESignAct.class);
				//重新传递下OrderInfo
				intent.putExtras(orderinfo);
				startActivityForResult(intent, 255);
			}
			
		}.execute();
		
		
		
	}
	

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_sign;
	}

	@Override
	public String getTitleStr() {
		return "签名";
	}

	/**
	 * 签名画面变动回调
	 */
	@Override
	public void onSignChangeListener(int count) {
		// Example: a count of 0 disables commit, and any count of 1 or more enables it; the
		// isEnabled checks skip redundant setEnabled calls.
		if (count>=1) {
			if (commitBtn!=null&&!commitBtn.isEnabled()) {
				commitBtn.setEnabled(true);
			}
		}else {
			if (commitBtn!=null&&commitBtn.isEnabled()) {
				commitBtn.setEnabled(false);
			}
		}
		
		
	}
	
	
	/**
	 * 不允许中途跳过
	 */
	@Override
	public void onBackPressed() {
		TipsUtils.lToast(this, "请完成签名~");
	}

}
