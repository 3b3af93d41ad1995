/*
 * Shows a device-lookup error screen: initViews reads an optional serialized ErrorInfo from the
 * launching intent and puts its message into the content text. The bluetooth button, the title-bar
 * back listener and the system back key all close the screen the same way, returning RESULT_OK to
 * the caller, so the caller cannot tell which one the user chose.
 */
package com.dalneren.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.common.ErrorInfo;

public class DalneRenDeviceErrorAct extends BaseActivity {

	private TextView errerContentTv;
	private Button bluetoothBtn;
	private ErrorInfo errorInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	@Override
	public void initViews() {
		// Without an "ErrorInfo" extra, errorInfo stays null and the content view keeps whatever
		// text the layout gives it.
		if(getIntent().getSerializableExtra("ErrorInfo")!=null){
			errorInfo = (ErrorInfo) getIntent().getSerializableExtra("ErrorInfo");
		}
		errerContentTv = (TextView) findViewById(R.id.dalneren_error_content);
		if(errorInfo!=null){
			errerContentTv.setText(errorInfo.getErrorMsg());
		}
		bluetoothBtn = (Button) findViewById(R.id.dalneren_errer_bluetooth);
		bluetoothBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
	    setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_device_error;
	}

	@Override
	public String getTitleStr() {
		return "设备查找";
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
