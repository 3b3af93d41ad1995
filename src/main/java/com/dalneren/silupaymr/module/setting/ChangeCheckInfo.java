/*
 * Form for changing a merchant's settlement account. The bank list comes from remote config, and
 * the bank and the address come from picker screens started with startActivityForResult. Request 0
 * is the bank picker and request 1 the address picker; onActivityResult copies their extras into
 * the fields that save reads, so save fails validation until both pickers have returned OK. The
 * gong and si views toggle the account type through isSi. save sends a request with the card
 * number encrypted, and a successful reply shows a dialog whose button closes the screen.
 */
package com.dalneren.silupaymr.module.setting;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.entry.Bank;
import com.dalneren.silupaymr.entry.BankContenter;
import com.dalneren.silupaymr.entry.SettleInfoModifyReq;
import com.dalneren.silupaymr.entry.SettleInfoModifyRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.CommonDialog;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChangeCheckInfo extends BaseActivity implements View.OnClickListener {
	
	private View bankNameView;
	private View cityView;
	/**
	 * Config key whose value is a #-separated list of further config keys; their values are joined
	 * into one bank list JSON.
	 */
	private static final String BANKS = "Banks";
	private List<Bank> list = new ArrayList<Bank>();
	private EditText subBankNameET;
	private EditText cardNoET;
	private TextView gong;
	private TextView si;
	private BankContenter contenter;
	private RadioButton privateRd;
	private RadioButton publicRd;
	/**
	 * False sends the public account type; it becomes true only after the si view is tapped.
	 */
	private boolean isSi = false;
	
	private String bank_code;
	private String bank_name;
	private String prov_code;
	private String prov_name;
	private String city_code;
	private String city_name; 
	private String area_code;
	private String area_name;

	@Override
	protected void initViews() {
		String banks = MobclickAgent.getConfigParams(this, BANKS);
		if(banks != null){
			// Example: a value of "b1#b2" reads params b1 and b2 and appends them in that order,
			// so the pieces must join into one valid JSON document.
			String[] bank = banks.split("#");
			StringBuffer bank_sb =  new StringBuffer();
			if(bank != null && bank.length>0){
				for(int i =0;i<bank.length;i++){
					bank_sb.append(MobclickAgent.getConfigParams(this, bank[i]));
				}
			}
			// If the joined text is empty, Gson returns null, contenter stays null and the bank
			// row then shows an error instead of opening the picker.
			contenter = new Gson().fromJson(bank_sb.toString(), BankContenter.class);
			if(contenter != null){
				list = contenter.getRECORDS();
			}
		}
		bankNameView = findViewById(R.id.ll_bankname);
		cityView = findViewById(R.id.ll_city);
		bankNameView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		subBankNameET = (EditText) findViewById(R.id.subbankname);
		cardNoET = (EditText) findViewById(R.id.bankno);
		findViewById(R.id.gong).setOnClickListener(this);
		findViewById(R.id.si).setOnClickListener(this);
		gong = (TextView) findViewById(R.id.gong);
		si = (TextView) findViewById(R.id.si);
		setOnRightClickListener(false, R.string.save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		privateRd = (RadioButton) findViewById(R.id.private_rd);
		publicRd = (RadioButton) findViewById(R.id.public_rd);
		setOnLeftClickListener();
	}
	
	protected void save() {
		String branchName = subBankNameET.getText().toString();
		String cardNo = cardNoET.getText().toString();
		// Checks run in order and stop at the first failure, so only one message shows; area_code
		// stands for the whole address because onActivityResult sets all the address fields
		// together.
		if(TextUtils.isEmpty(bank_code)){
			Tips.tipLong(this, "请选择开户行名称");
		}else if(TextUtils.isEmpty(area_code)){
			Tips.tipLong(this, "请选择开户行地址");
		}else if(TextUtils.isEmpty(branchName)){
			Tips.tipLong(this, "请填写支行名称");
		}else if(TextUtils.isEmpty(cardNo)){
			Tips.tipLong(this, "请填写银行卡号");
		}else{
			SettleInfoModifyReq request = new SettleInfoModifyReq();
			request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
			// The account type goes out as a Chinese label: private when isSi is true, public
			// otherwise.
			request.setAct_type(isSi?"对私":"对公");
			// bank_code is the abbreviation returned by BankListAct, sent here in the bank name
			// field.
			request.setBank_name(bank_code);
			request.setProvince(prov_code);
			request.setCity(city_code);
			request.setBank_branch(branchName);
			// Only the card number is encrypted, using Des3Util with the secret key from
			// CommonPreference.
			request.setCard_no(Des3Util.encode(CommonPreference.getInstance().getSecretKey(), cardNo));
			Logger.e("SettleInfoModifyReq:"+request);
			NetworkTask<SettleInfoModifyReq, Void, SettleInfoModifyRes> task = new NetworkTask<SettleInfoModifyReq, Void, SettleInfoModifyRes>(SettleInfoModifyRes.class);
			task.execute(new AsyncTaskHandler<SettleInfoModifyReq, Void, SettleInfoModifyRes>() {
				
				@Override
				public void onTaskStart() {
					showProgressDialog("正在加载..");
				}
				
				@Override
				public void onTaskProgress(Void... value) {
					
				}
				
				@Override
				public void onTaskFinish(SettleInfoModifyRes result) {
					// A null result or a missing code counts as a network error; any code other
					// than 0000 shows the server's message.
					if(result != null && result.getRsp_code() != null){
						if(result.getRsp_code().equals("0000")){
							CommonDialog dialog = new CommonDialog();
							dialog.setSingleButton(true);
							dialog.setMessage("您已提交修改结算信息请求，请耐心等待结果。");
							dialog.setSingleCallback(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The screen closes only from the dialog's button, so the
									// confirmation is seen before leaving.
									finish();
								}
							});
							dialog.show(getSupportFragmentManager(), "COMMONDIALOG");
						}else{
							Tips.tipLong(ChangeCheckInfo.this, result.getRsp_msg());
						}
					}else{
						Tips.tipLong(ChangeCheckInfo.this, "网络链接错误");
					}
					// Every outcome of this callback ends by dismissing the progress dialog opened
					// in onTaskStart.
					dismissProgressDialog();
				}
				
				@Override
				public void onTaskFailed(SettleInfoModifyRes result, Exception e) {
					Tips.tipLong(ChangeCheckInfo.this, "网络链接错误");
					dismissProgressDialog();
				}
			}, request);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_changecheckinfo;
	}

	@Override
	protected String getTitleStr() {
		return "修改结算信息";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gong:
			gong.setTextColor(Color.WHITE);
			gong.setBackgroundColor(getResources().getColor(R.color.dalneren_color));
			si.setTextColor(Color.BLACK);
			si.setBackgroundColor(Color.WHITE);
			isSi = false;
			break;
		case R.id.si:
			si.setTextColor(Color.WHITE);
			si.setBackgroundColor(getResources().getColor(R.color.dalneren_color));
			gong.setTextColor(Color.BLACK);
			gong.setBackgroundColor(Color.WHITE);
			isSi = true;
			break;
		case R.id.ll_bankname:
			// contenter is null when the remote config was missing or did not parse, so the picker
			// is never opened without data.
			if(contenter == null){
				Tips.tipLong(this, "获取银行信息失败，请稍后再试~");
			}else{
				Intent intent = new Intent(this, BankListAct.class);
				intent.putExtra("BankContenter", contenter);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.ll_city:
			// The address chain starts at ProvinceListAct; its result must carry all six PROV_,
			// CITY_ and AREA_ extras that case 1 reads.
			Intent intent = new Intent(this,ProvinceListAct.class);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves any earlier choice and its label in place.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 0:
				bank_code = data.getStringExtra("BANK_CODE");
				bank_name = data.getStringExtra("BANK_NAME");
				((TextView)findViewById(R.id.bankname)).setText(bank_name);
				break;
			case 1:
				prov_code = data.getStringExtra("PROV_CODE");
				prov_name = data.getStringExtra("PROV_NAME");
				city_code = data.getStringExtra("CITY_CODE");
				city_name = data.getStringExtra("CITY_NAME");
				area_code = data.getStringExtra("AREA_CODE");
				area_name = data.getStringExtra("AREA_NAME");
				((TextView)findViewById(R.id.area)).setText(prov_name+"-"+city_name+"-"+area_name);
				break;
			}
		}
	}

}
