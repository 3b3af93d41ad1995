/*
 * Shows the electronic sales slip for a finished card payment and uploads a capture of it as the
 * e-signature. onCreate takes the order bundle, holding a PayResult under "PayResult" and a
 * PaymentTransBean under "DATA", from the intent or, after recreation, from the saved state that
 * onSaveInstanceState refills; initViews then fills the slip fields and the stored signature
 * image. The commit button captures the slip view as a bitmap and hands it to upLoadSign, which
 * builds the request on a background thread and then posts it through NetAsyncTask. On response
 * code "0000" DalneRenSuccessAct starts with the same bundle; re-sign just finishes this screen.
 */
package com.dalneren.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.bean.trade.CreateOrderResult;
import com.dalneren.sdk.bean.trade.ElectricSignRequest;
import com.dalneren.sdk.bean.trade.ElectricSignResult;
import com.dalneren.sdk.bean.trade.PayResult;
import com.dalneren.sdk.utils.Base64;
import com.dalneren.sdk.utils.BitmapUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;
import com.dalneren.sdk.utils.SystemInfo;
import com.dalneren.sdk.utils.TipsUtils;
import com.dalneren.sdk.utils.Utils;
import com.dalneren.sdk.utils.net.AsyncTaskListener;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.dalneren.sdk.utils.net.RequestList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SdCardPath")
public class DalneRenESignAct extends BaseActivity {

	private TextView merchantNameTV;
	private TextView merchantIdTV;
	private TextView deviceIdTV;
	private TextView authNoTV;
	private TextView cardNoTV;
	private TextView cardTypeTV;
	private TextView amountTV;
	private TextView tradeTpyeTV;
	private TextView queryIdTV;
	private TextView tradeTimeTV;
	private TextView referenceNoTV;
	private ImageView signIV;
	private View picView;
	private Button commitBtn;
	private Button reSignBtn;

	/**
	 * Directory that ensureSDCardAccess checks for or creates on external storage.
	 */
	private String mScreenshotPath = Environment.getExternalStorageDirectory() + "/dalneren/signs";

	private Bundle orderInfo;
	private PayResult payResult;
	private PaymentTransBean transData;
	private CreateOrderResult createOrderResult;
	private String hostname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved bundle replaces the intent extras; onSaveInstanceState copies
		// the whole order bundle back, so both paths carry the same keys.
		if(null ==savedInstanceState){
			orderInfo = getIntent().getExtras();
		}else{
			orderInfo = savedInstanceState;
			Logst.i(getClass(), "DalneRenESignAct 重载！ ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝");
		}
		// Precondition: the bundle must hold both "PayResult" and "DATA", since transData is
		// dereferenced at once and payResult is read throughout initViews.
		payResult = (PayResult) orderInfo.getSerializable("PayResult");
		transData = (PaymentTransBean) orderInfo.getSerializable("DATA");
		createOrderResult = transData.getOrderResult();
		// The upload URL is built from this stored "HOSTNAME" value, falling back to the WORK
		// environment name when none is saved.
		hostname = SharedPreUtil.getIntence(this).getPreferences(
				"HOSTNAME", com.dalneren.sdk.Environment.WORK.getEnvName());
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(orderInfo);
	}

	@Override
	public void initViews() {
		merchantNameTV = (TextView) findViewById(R.id.dalneren_esign_terminal_name);
		merchantIdTV = (TextView) findViewById(R.id.dalneren_esign_terminal_id);
		deviceIdTV = (TextView) findViewById(R.id.dalneren_esign_device_id);
		cardNoTV = (TextView) findViewById(R.id.dalneren_esign_card_no);
		cardTypeTV = (TextView) findViewById(R.id.dalneren_esign_card_type);
		amountTV = (TextView) findViewById(R.id.dalneren_esign_amount);
		tradeTpyeTV = (TextView) findViewById(R.id.dalneren_esign_trade_type);
		queryIdTV = (TextView) findViewById(R.id.dalneren_esign_query_no);
		tradeTimeTV = (TextView) findViewById(R.id.dalneren_esign_trade_time);
		authNoTV = (TextView) findViewById(R.id.dalneren_esign_auth_no);
		referenceNoTV = (TextView) findViewById(R.id.dalneren_esign_reference_no);
		signIV = (ImageView) findViewById(R.id.dalneren_esign_pic);
		picView = findViewById(R.id.dalneren_esign_pic_ll);
		commitBtn = (Button) findViewById(R.id.dalneren_next_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long time=System.currentTimeMillis();
				Logst.e("startTime=="+time);
				// The capture is the whole slip layout (picView), not only the signature image, so
				// the uploaded picture includes the printed fields.
				Bitmap signBitmap = BitmapUtils.getBitmap(picView);
				Logst.e("endTime=="+(System.currentTimeMillis()-time));
				if (signBitmap != null) {
					upLoadSign(signBitmap);
					// The storage check runs after the upload has started and only produces a
					// warning toast; it never stops the upload.
					if (!ensureSDCardAccess()) {
						TipsUtils.lToast(DalneRenESignAct.this, "SDCard不存在，电子小票保存失败");
					}
				} else {
					TipsUtils.lToast(DalneRenESignAct.this, "电子小票获取失败");
				}
			}
		});
		reSignBtn = (Button) findViewById(R.id.dalneren_resign_btn);
		reSignBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		merchantNameTV.setText(payResult.getMerchant_name());
		merchantIdTV.setText(payResult.getMerchant_no());
		deviceIdTV.setText(createOrderResult.getTerminal_no());
		cardNoTV.setText(Utils.getFormatCardNumb(payResult.getCard_no()));
		cardTypeTV.setText(payResult.getBank_name() + " " + payResult.getCard_type());

		try {
			// "#.00" always gives two decimals but no leading zero below one: 12.5 becomes "12.50"
			// and 0.5 becomes ".50", which the startsWith check turns into "0.50元". A non-numeric
			// amount lands in the catch and is shown raw with the currency suffix.
			DecimalFormat format = new DecimalFormat("#.00");
			String amountStr = format.format(Double.valueOf(payResult.getTrx_amount())) + "元";
			amountTV.setText(amountStr.startsWith(".") ? "0" + amountStr : amountStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			amountTV.setText(payResult.getTrx_amount() + "元");
		}
		tradeTpyeTV.setText(payResult.getTrx_type());
		queryIdTV.setText(payResult.getRequest_id());
		tradeTimeTV.setText(payResult.getTrx_time());
		authNoTV.setText(payResult.getAuth_code());
		referenceNoTV.setText(payResult.getRefer_code());
		try{
			Bitmap sign = BitmapUtils.stringtoBitmap(SharedPreUtil.getIntence(this).getPreferences("dalneren_sign", ""));
			signIV.setImageBitmap(sign);
		}catch (Exception e) {
			// a missing or unreadable stored signature leaves the image empty
		}
		findViewById(R.id.logo_spaytone).setVisibility(View.VISIBLE);
		findViewById(R.id.logo_xia).setVisibility(View.GONE);
		findViewById(R.id.logo_dalneren).setVisibility(View.GONE);
	}
	
	/**
	 * The progress dialog opens at once and is dismissed only in the network callbacks, so it
	 * stays up through both the background encoding and the request.
	 */
	protected void upLoadSign(final Bitmap signBitmap) {
		 showDialog("正在处理签购单，请稍等");
		 new AsyncTask<Bitmap, Void, List<BasicNameValuePair>>(){
			 
			 @Override
			protected List<BasicNameValuePair> doInBackground(Bitmap... params) {
				 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, about a quarter of
					// the pixels; the bitmap is round-tripped through bytes so the option can be
					// applied.
					bmpFactoryOptions.inSampleSize =2;

					Bitmap sign_pic=BitmapUtils.getPicFromBytes(BitmapUtils.bitmap2ByteArray(params[0]), bmpFactoryOptions);
					Logst.e("sign_pic---"+BitmapUtils.bitmap2ByteArray(sign_pic).length/1024);
					transData.setRequest_ip(SystemInfo.getLocalIpAddress());
					ElectricSignRequest request = new ElectricSignRequest();
					request.service_type = "dalneren.pos.electric.sign";
					request.app_key = transData.getApp_key();
					request.version = transData.getVersion();
					request.merchant_no = transData.getMerchant_no();
					request.request_id = createOrderResult.getRequest_id();
					
					// The downscaled copy is sent as Base64 PNG text produced by this class's
					// bitmaptoString.
					request.electric_pic = bitmaptoString(sign_pic);
					
					request.imei = transData.getImei();
					request.gps = transData.getGps();
					request.phone_info = transData.getPhone_info();
					request.request_ip = transData.getRequest_ip();
					request.secreat_key = transData.getSecreat_key();
					// The full-size slip is stored under "dalneren_sales_slip" before sending and
					// removed only on a "0000" response, so any failed or rejected upload leaves
					// it in preferences.
					SharedPreUtil.getIntence(DalneRenESignAct.this).setPreferences("dalneren_sales_slip", BitmapUtils.bitmaptoString(params[0]));
					return RequestList.getElectricSignRequestList(request);
			 }
			 @Override
			protected void onPostExecute(List<BasicNameValuePair> result) {
				super.onPostExecute(result);
				// The response is parsed into ElectricSignResult; the pair list built in
				// doInBackground is sent with "POST" and 60000 as the remaining arguments.
				NetAsyncTask asyncTask = new NetAsyncTask(ElectricSignResult.class, new AsyncTaskListener() {

					@Override
					public void onTaskSuccess(int requestId, BaseResult result) {
						dismissDialog();
						// A null result dismisses the dialog without any message to the user.
						if (null != result) {
							// Any code other than "0000" keeps the user on this screen with the
							// server message and a prompt to resubmit.
							if (result.getRsp_code().equals("0000")) {
								SharedPreUtil.getIntence(DalneRenESignAct.this).removePreferences("dalneren_sales_slip");
								Intent intent = new Intent(DalneRenESignAct.this, DalneRenSuccessAct.class);
								intent.putExtras(orderInfo);
								startActivityForResult(intent, 255);
							}else{
								TipsUtils.lToast(DalneRenESignAct.this, result.getRsp_msg()+"\n请重新提交");
							}
						}
					}

					@Override
					public void onTaskStart(int requestId) {

					}

					@Override
					public void onTaskFail(int requestId, Exception e) {
						dismissDialog();
						TipsUtils.lToast(DalneRenESignAct.this, e.getMessage());
					}
				}, result, "POST", 60000);
				asyncTask.execute(com.dalneren.sdk.Environment.getUrl(hostname));
			 }
		 }.execute(signBitmap);
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_esign;
	}

	@Override
	public String getTitleStr() {
		return "提交签购单";
	}
	
	/**
	 * Returns true only when external storage is mounted and the directory already exists or
	 * mkdirs succeeds; any other case returns false.
	 */
	private boolean ensureSDCardAccess() {
		boolean rst = false;	// 默认为false	
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(mScreenshotPath);
			if (file.exists()) {
				rst = true;
			} else {
				if (file.mkdirs()) {
					rst = true;
				}
			}
		}		
		return rst;
	}
	
	/**
	 * Returns null for a null bitmap; otherwise PNG-encodes it and Base64-encodes the bytes. PNG
	 * is lossless, so the quality value 60 does not change the output.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		 
		 String string = null;
		 
		 ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		 
		 if(null != bStream && null != bitmap){
		 
		  bitmap.compress(Bitmap.CompressFormat.PNG, 60, bStream);
		 
		  byte[] bytes = bStream.toByteArray();
		 
		  string = new String(Base64.encode(bytes));
		 
		 }
		 
		 return string;
		 
	 }


}
