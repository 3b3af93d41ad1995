/*
 * A splash screen: configures and starts the shared location client, stores device details in
 * SharedPreferencesAccess, and opens the province_city_area asset database on a worker thread.
 * When that thread finishes it posts message 0 to handler, which waits two seconds, opens the
 * guide, login or main screen, and finishes the splash.
 */
package com.dalneren.silupaymr.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalneren.silupaymr.env.AppInit;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.util.AssetsDatabaseManager;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.SystemUtils;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *  欢迎界面
 */
public class WelcomeActivity extends Activity{
	
	private LocationClient mLocationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_welcome);

		View dalneren = findViewById(R.id.dalneren_logo);
		View xiayuesheng = findViewById(R.id.xiayuesheng_logo);

		if(BaseConfigure.isXiayuesheng) {
			xiayuesheng.setVisibility(View.VISIBLE);
			dalneren.setVisibility(View.GONE);
		}
		
		// The options and start() below act on the instance held by AppInit, not on a client owned
		// by this activity.
		mLocationClient = AppInit.getInstance().mLocationClient;
				
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
		
		option.setScanSpan(10000);//设置发起定位请求的间隔时间为10s
		
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息

		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		
		mLocationClient.setLocOption(option);
		
		mLocationClient.start();
		
		
		SharedPreferencesAccess.getInstance().putString("IMEI", SystemUtils.getIMEI(this));
		SharedPreferencesAccess.getInstance().putString("IP", SystemUtils.getLocalIpAddress());

		//获取设备分辩率
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		//分辩率
		String pixel = "("+width+","+height+")";
		//设备型号
		StringBuilder phone_info = new StringBuilder();
		// PHONE_INFO has the form (type,version,(width,height)), so a 1080 by 1920 screen gives a
		// string ending in ,(1080,1920)).
		phone_info.append("(").append(SystemUtils.getDeviceType()).append(",");
		phone_info.append(SystemUtils.getSystemVersionCode());
		phone_info.append(","+pixel).append(")");
		SharedPreferencesAccess.getInstance().putString("PHONE_INFO", phone_info.toString());


		//umeng
		MobclickAgent.updateOnlineConfig(this);
		
		
		// The database open runs off the main thread. The two-second timer starts only after the
		// open returns, so a slow open makes the splash last longer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AssetsDatabaseManager.getManager().getDatabase("province_city_area");
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Created during construction on the main thread, so it exists before the worker sends its
	 * message, and handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent();
						// The guide opens on first launch, or whenever the stored guide version is
						// below 1, and the version is then set to 1. Otherwise the login flag
						// chooses between MainActivity and Login. For example, a returning user
						// with guide version 1 who is not logged in goes to Login.
						if(!CommonPreference.getInstance().isFirstLaunch() && CommonPreference.getInstance().getGuideVersion() >= 1) {
							if(CommonPreference.getInstance().isLogin()) {
								intent.setClass(WelcomeActivity.this, MainActivity.class);
							} else {
								intent.setClass(WelcomeActivity.this, Login.class);
							}
						} else {
							intent.setClass(WelcomeActivity.this, GuideActivity.class);
							CommonPreference.getInstance().setGuideVersion(1);
						}
						startActivity(intent);
						finish();
						// 渐变展示启动屏
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					}
				}, 2000);
				break;
			default:
				break;
			}
		};
	};
	
}
