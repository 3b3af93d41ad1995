/*
 * Test screen whose one button builds a sign-in request from fixed merchant, key, terminal and
 * version values and sends it through NetworkTask.
 */
package com.dalneren.silupaymr.module.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.SigninRequest;
import com.dalneren.silupaymr.entry.SigninResponse;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.task.NetworkTask;
import com.spaytone.mr.R;

public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(0, null);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_test;
	}

	@Override
	protected void initViews() {
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SigninRequest request = new SigninRequest();
				request.setMerchant_no("9000000");
				request.setApp_key("YOUR_APP_KEY");
				request.setTerminal_id("20140709");
				request.setVersion("1.0");
				// SigninResponse.class sets the type the reply is parsed into, but execute is
				// given only the request and no handler, so nothing on this screen reacts to the
				// reply.
				NetworkTask<SigninRequest, Void, BaseResponse> task = new NetworkTask<SigninRequest, Void, BaseResponse>(SigninResponse.class);
				task.execute(request);
			}
		});

	}

	@Override
	protected String getTitleStr() {
		return "测试";
	}

}
