/*
 * Shows an error message passed as "ERROR_MSG" and returns to the caller. The re-order button, the
 * title-bar back listener and the back key all go through signOut, which logs and finishes with
 * RESULT_OK without contacting the server. onCreate runs initViews before it reads the "DATA"
 * extra, so transData is still null while the views are set up.
 */
package com.dalneren.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.common.BaseTransData;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;

public class DalneRenErrorAct extends BaseActivity {

	private TextView errorContentTv;
	private Button reOrderBtn;

	private String errorMsg;
	private String hostname;
	private BaseTransData transData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		transData = (BaseTransData) getIntent().getSerializableExtra("DATA");

	}

	@Override
	public void initViews() {
		hostname = SharedPreUtil.getIntence(this).getPreferences(
				"HOSTNAME", Environment.WORK.getEnvName());
		// When the extra is missing, errorMsg stays null and setText(null) shows an empty message.
		if (getIntent().getStringExtra("ERROR_MSG") != null) {
			errorMsg = getIntent().getStringExtra("ERROR_MSG");
		}
		errorContentTv = (TextView) findViewById(R.id.dalneren_error_content);
		errorContentTv.setText(errorMsg);
		reOrderBtn = (Button) findViewById(R.id.dalneren_errer_reorder);
		reOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signOut();
			}
		});
		
	    setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signOut();
			}
		});
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_error;
	}

	@Override
	public String getTitleStr() {
		return "结果";
	}

	@Override
	public void onBackPressed() {
		signOut();
		finish();
	}

	/**
	 * Only logs that sign-out is skipped; no network request is made here.
	 */
	private void signOut() {
		Logst.i(getClass(), "debug 不签退");
		setResult(RESULT_OK);
		finish();
	}
}
