/*
 * Landscape test screen for the signature pad: drawing enables the confirm button and clearing
 * disables it again. Confirming only closes the page; nothing reads the drawn signature.
 */
package com.dalneren.sdk.test;

import android.os.Bundle;
import android.view.View;

import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.BaseActivity;
import com.dalneren.sdk.ui.view.SignView;

/**
 * 签名板测试页面（横屏）：画签名、清除，确认后关闭
 */
public class SignatrueTest extends BaseActivity implements SignView.SignChangeListener {
	private SignView signView;
	private View commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_sign;
	}

	@Override
	public String getTitleStr() {
		return "签名测试";
	}

	@Override
	public void initViews() {
		signView = (SignView) findViewById(R.id.dalneren_sign_signview);
		signView.setOnSignChangedListener(this);
		commitBtn = findViewById(R.id.dalneren_sign_commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.dalneren_sign_clear_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clearScreen();
			}
		});
	}

	@Override
	public void onSignChangeListener(int count) {
		// count comes from SignView: it rises by one per finished stroke and returns to 0 after
		// clearScreen. The button is therefore enabled exactly while at least one stroke is on
		// screen.
		commitBtn.setEnabled(count >= 1);
	}
}
