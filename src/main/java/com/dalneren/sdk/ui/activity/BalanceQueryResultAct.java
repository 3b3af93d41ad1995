/*
 * Shows the result of a balance query: the card's bank, the formatted card number and the balance.
 * The result and transaction data come from saved state after recreation and from the launching
 * intent otherwise. The complete view and system back hand a RESULT_OK result holding the result's
 * JSON back to the caller. The continue option and the requery view record the same result, start
 * a new query through DalneRenManager.queryBalance with the stored transaction fields, and then
 * close this screen.
 */
package com.dalneren.sdk.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.bean.common.BaseTransData;
import com.dalneren.sdk.bean.trade.BalanceQueryResult;
import com.dalneren.sdk.utils.Utils;

public class BalanceQueryResultAct extends BaseActivity{
	private BluetoothAdapter mBluetoothAdapter;
	private BalanceQueryResult result;
	private String cardNo;
	private String balance;
	private ImageView bank_img;
	private TextView bank_name;
	private BaseTransData transData;
	private Intent intent;
	private String pan = "";
	private TextView card_no;
	private TextView tv_balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		if(savedInstanceState != null){
			result = (BalanceQueryResult)savedInstanceState.getSerializable("RESULT");
			transData = (BaseTransData)savedInstanceState.getSerializable("DATA");
		}else{
			result = (BalanceQueryResult) getIntent().getSerializableExtra("RESULT");
			transData = (BaseTransData) getIntent().getSerializableExtra("DATA");
		}
		
		// The card number on screen comes from this PAN extra, not from the result's card number.
		pan = getIntent().getStringExtra("PAN");
		cardNo = result.getCard_no();
		balance = result.getBalance();
		// initViews runs after the base class has inflated the layout, so the views and the right
		// title option already exist.
		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copying every intent extra lets the restore branch in onCreate find the same RESULT and
		// DATA keys that it reads from the intent.
		outState.putAll(getIntent().getExtras());
	}
	
	@Override
	public void initViews() {
		findViewById(R.id.dalneren_success_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.dalneren_requery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("RESULT",result.toJson());
				setResult(RESULT_OK,intent);
				
				// The new query reuses every field of the previous transaction, with the
				// environment looked up from its host name.
				Environment environment = Environment.getEnvironment(transData.getHost_name());
				DalneRenManager.queryBalance(BalanceQueryResultAct.this, transData.getTerminal_no(), transData.getApp_key(),
						transData.getVersion(), transData.getMerchant_no(), transData.getSecreat_key(), 
						transData.getLatitude(), transData.getLongitude(), transData.getSn_no(), environment);
				// Finishing delivers the RESULT_OK result set above to the activity that started
				// this screen.
				finish();
			}
		});
		bank_img = (ImageView) findViewById(R.id.bank_img);
		bank_name = (TextView) findViewById(R.id.bank_name);
		card_no = (TextView) findViewById(R.id.card_no);
		tv_balance = (TextView) findViewById(R.id.balance);
		tv_balance.setText(balance + "元");
		card_no.setText(Utils.getFormatCardNumb(pan));
		// Same steps as the requery view.
		setRightOption("继续查询", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("RESULT",result.toJson());
				setResult(RESULT_OK,intent);
				
				Environment environment = Environment.getEnvironment(transData.getHost_name());
				DalneRenManager.queryBalance(BalanceQueryResultAct.this, transData.getTerminal_no(), transData.getApp_key(),
						transData.getVersion(), transData.getMerchant_no(), transData.getSecreat_key(), 
						transData.getLatitude(), transData.getLongitude(), transData.getSn_no(), environment);
				finish();
			}
		});
		String imgSrc = result.getBank_abbr();
		// The lowercased bank abbreviation names the logo; a failure to set it is printed and the
		// screen still shows.
		imgSrc = imgSrc.toLowerCase();
		bank_name.setText(result.getBank_name());
		try {
			Utils.setBankLogo(imgSrc, bank_img);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_bq;
	}
	@Override
	public String getTitleStr() {
		return "余额查询";
	}
	
	@Override
	public void onBackPressed() {
		// System back returns RESULT_OK with the result JSON, the same as the complete view.
		intent = new Intent();
		intent.putExtra("RESULT",result.toJson());
		setResult(RESULT_OK,intent);
		finish();
	}
}
