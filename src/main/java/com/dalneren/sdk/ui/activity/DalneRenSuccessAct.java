/*
 * Shows the completed transaction and hands the payment result back to the caller. The order
 * bundle comes from the intent or, after recreation, from the saved state. It must hold a
 * serializable PayResult under "PayResult" and a PaymentTransBean under "DATA". Every exit path
 * goes through signOut, which returns RESULT_OK with the result as JSON and finishes: title-bar
 * back, system back, the complete button and returning from SendMsgActivity.
 */
package com.dalneren.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.bean.trade.CreateOrderResult;
import com.dalneren.sdk.bean.trade.PayResult;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;

public class DalneRenSuccessAct extends BaseActivity {
	private PaymentTransBean transData;
	private CreateOrderResult createOrderResult;
	private Intent intent;
	private Bundle orderInfo;
	private String hostname ;
	private PayResult result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			orderInfo = savedInstanceState;
			Logst.i(getClass(), "DalneRenSuccessAct 重载");
		}else {
			orderInfo = getIntent().getExtras();
		}
		
		result = (PayResult) orderInfo.getSerializable("PayResult");
		transData = (PaymentTransBean) orderInfo.getSerializable("DATA");
		createOrderResult = transData.getOrderResult();
		// Falls back to the WORK environment name when no host name has been stored.
		hostname = SharedPreUtil.getIntence(this).getPreferences("HOSTNAME", Environment.WORK.getEnvName());
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(orderInfo);
	}

	@Override
	public void initViews() {
		setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signOut();
			}
		});

		findViewById(R.id.send_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DalneRenSuccessAct.this, SendMsgActivity.class);
				// Forwards the original launch intent's extras, not orderInfo, to the message
				// screen.
				i.putExtras(getIntent());
				startActivityForResult(i, 255);
			}
		});
		findViewById(R.id.dalneren_success_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();
			}
		});
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_success;
	}

	@Override
	public String getTitleStr() {
		return "交易完成";
	}

	@Override
	public void onBackPressed() {
		signOut();
	}

    /**
     * Does no sign-out of its own: it only packs result.toJson() under "RESULT" and closes the
     * screen.
     */
    private void signOut() {
        Logst.i(getClass(), "debug 不签退");
        intent = new Intent();
        intent.putExtra("RESULT", result.toJson());
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so any return from a started screen ends this one
		// with RESULT_OK.
		signOut();
	}
}
