/*
 * Debug screen that edits two stored values, the gateway host and a merchant number. It shows the
 * current values, then saves both and closes when the save button is tapped.
 */
package com.dalneren.silupaymr.test;

import android.view.View;
import android.widget.EditText;

import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

/**
 * 调试：the gateway the app talks to and the merchant number the login is filled with.
 */
public class DebugActivity extends BaseActivity {

	private EditText host;
	private EditText merchant;

	@Override
	protected int getContentView() {
		return R.layout.activity_debug;
	}

	@Override
	protected String getTitleStr() {
		return "调试";
	}

	@Override
	protected void initViews() {
		setOnLeftClickListener();
		host = (EditText) findViewById(R.id.debug_host);
		merchant = (EditText) findViewById(R.id.debug_merchant);
		// Prefilled from the stored values, so saving without edits keeps them.
		host.setText(CommonPreference.getInstance().getCurrentHost());
		merchant.setText(CommonPreference.getInstance().getCurrentDebugMerchant());
		findViewById(R.id.debug_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before storing, and an empty field is saved as an empty string rather
				// than ignored. NetworkTask reads the host on every request, so the change applies
				// from the next call.
				CommonPreference.getInstance().setCurrentHost(host.getText().toString().trim());
				CommonPreference.getInstance().setCurrentDebugMerchant(merchant.getText().toString().trim());
				Tips.tipShort(DebugActivity.this, "已保存");
				finish();
			}
		});
	}
}
