/*
 * Hosts the sliding-menu main screen: LeftFragment sits behind the content as the menu, and
 * switchContent swaps fragments in the content area by hiding the visible one and adding or
 * showing the target. The public bundle field carries data between fragments, and LeftFragment
 * sets it before it switches. On creation the activity logs out to Login when a remotely
 * configured version code is higher, and registers for key-download results, which
 * handleLoadResult records in the TERM_TYPE preference. onResume restarts location updates when
 * the last stored location time is over ten minutes old.
 */
package com.dalneren.silupaymr.module.main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.observer.DalnerenObserver;
import com.dalneren.silupaymr.env.AppInit;
import com.dalneren.silupaymr.env.BaseConfigure;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.funds.TradeRecord;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.ExitUtils;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.SystemUtils;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends SlidingFragmentActivity implements DalnerenObserver.KeyDownloadSuccessObserver {
	/**
	 * mContent is the fragment last requested through switchContent and is saved across
	 * recreation. mCurrenntContent is the fragment currently visible, which each switch hides.
	 */
	private Fragment mContent, mCurrenntContent;
	public SlidingMenu mSlidingMenu;
	private BluetoothAdapter mBluetoothAdapter;
	private String versionCode;
	private LocationClient mLocationClient;
	public Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInit.topActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		initSystemBar();
		versionCode = MobclickAgent.getConfigParams(this, "version_code");
		Logger.i("versionCode:" + versionCode);
		if (!BaseConfigure.isXiayuesheng) {
			// Logs out and returns to Login when the remotely configured version_code is greater
			// than the installed one; skipped when isXiayuesheng. A value other than digits is
			// left unread.
			if (!TextUtils.isEmpty(versionCode) && TextUtils.isDigitsOnly(versionCode) && Integer.parseInt(versionCode) > Integer.parseInt(SystemUtils.getVersionCode(this))) {
				Intent intent = new Intent(MainActivity.this, Login.class);
				CommonPreference.getInstance().logout();
				startActivity(intent);
				this.finish();
			}
		}
		// finish() above does not return from onCreate, so this registration still happens;
		// onDestroy removes it.
		DalnerenAgent.getDalnerenAgent().addKeyDownloadSuccessObservers(this);

	}

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.dalneren_color);
		}
	}

	@SuppressLint("NewApi")
	private void initViews(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A restored mContent is used only for the equality check in switchContent. The layout
			// always gets a fresh LeftFragment and MainFragment.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new LeftFragment();
		}
		setContentView(R.layout.activity_main);
		initSlidingMenu();
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.left_fragment, new LeftFragment());
		mCurrenntContent = new MainFragment();
		fragmentTransaction.replace(R.id.content, mCurrenntContent).commit();
	}

	/**
	 * 设置滑动菜单
	 */
	private void initSlidingMenu() {
		setBehindContentView(R.layout.layout_left_fragment);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setAboveFadeDegree(0.618f);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param to
	 *            要切换到的Fragment
	 */
	public void switchContent(Fragment to) {
		// Requesting the fragment that is already current toggles the menu instead. For example,
		// tapping the same menu item twice switches content and closes the menu on the first tap,
		// then reopens the menu on the second.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			Logger.e("isAdded?  : " + to.isAdded());
			// A fragment not yet added is added to R.id.content. One added earlier is only shown,
			// so its state survives between switches.
			if (!to.isAdded()) {
				trans.hide(mCurrenntContent).add(R.id.content, to).setCustomAnimations(R.anim.fade_in_anim, R.anim.fade_out_anim).commit();
			} else {
				trans.hide(mCurrenntContent).show(to).setCustomAnimations(R.anim.fade_in_anim, R.anim.fade_out_anim).commit();
			}
			mCurrenntContent = to;
			// Closes the menu so the new content is visible.
			getSlidingMenu().showContent();
		} else {
			mSlidingMenu.toggle();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// putFragment throws IllegalStateException when mContent is not held by this fragment
			// manager, as with the LeftFragment created in initViews. The empty catch lets the
			// rest of the state save.
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		} catch (Exception e) {
		}
	}

	public void toggleLeftMenu() {
		mSlidingMenu.toggle();
	}

	public void openRightMene() {
		startActivity(new Intent(this, TradeRecord.class));
	}

	@Override
	public void onBackPressed() {
		Logger.e("isMenuShowing?" + mSlidingMenu.isMenuShowing());
		// Back opens the menu when it is hidden. When the menu is open, the exit decision is left
		// to ExitUtils.
		if (!mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			ExitUtils.getInstance().isExit(this);
		}
	}

	public void setOnOpendListener(SlidingMenu.OnOpenedListener listener) {
		mSlidingMenu.setOnOpenedListener(listener);
	}

	public void setOnClosedListener(SlidingMenu.OnClosedListener listener) {
		mSlidingMenu.setOnClosedListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		long oldTime = SharedPreferencesAccess.getInstance().getLong("LOCATION_TIME", 0);
		// 10 * 60 * 1000 ms is ten minutes. With no stored LOCATION_TIME, the default of 0 makes
		// the first resume start location. The client is asked to scan every 10000 ms and to
		// include address and direction.
		if (System.currentTimeMillis() - oldTime > 10 * 60 * 1000) {
			mLocationClient = AppInit.getInstance().mLocationClient;
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(10000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e("woshifanhui MainAc");
		// Branches on resultCode, not requestCode. RESULT_OK and unlisted codes turn Bluetooth off
		// if it is on. 254 also clears MainFragment.keyboardview first. 99 finishes this activity
		// without touching Bluetooth.
		switch (resultCode) {
		case RESULT_OK:
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
			break;
		case 254:
			MainFragment.keyboardview.clear();
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
			break;
		case 99:
			this.finish();
			break;

		default:
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
			break;
		}

		Logger.e("requestcode:" + requestCode);
		Logger.e("responsecode:" + resultCode);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addKeyDownloadSuccessObservers in onCreate and runs before super.onDestroy.
		DalnerenAgent.getDalnerenAgent().removeKeyDownloadSuccessObserver(this);
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		super.onDestroy();
	}

	@Override
	public void handleLoadResult(String terminalNo) {
		// TERM_TYPE holds '#'-separated entries. The first entry that starts with terminalNo and ':'
		// becomes terminalNo, its third ':' field, and 1, so "T1:A:B:0" becomes "T1:B:1". An entry
		// with fewer than three fields throws ArrayIndexOutOfBoundsException.
		String termType = SharedPreferencesAccess.getInstance().getString("TERM_TYPE", "");
		String[] terms = termType.split("#");
		int i = 0;
		while (i < terms.length) {
			Logger.e("修改----" + terminalNo + "----terms---" + i + "------>" + terms[i]);
			if (terms[i].startsWith(terminalNo + ":")) {
				Logger.e("修改前----------->" + termType);
				String target = terminalNo + ":" + terms[i].split(":")[2] + ":1";
				Logger.e("target----------->" + target);
				Logger.e("replace----------->" + terms[i]);
				Logger.e("replace--后----------->" + termType.replace(terms[i], target));
				// String.replace swaps every occurrence of the matched entry's text anywhere in
				// TERM_TYPE, not only at that entry's position. The result is written back before
				// the loop breaks.
				SharedPreferencesAccess.getInstance().putString("TERM_TYPE", termType.replace(terms[i], target));
				Logger.e("修改后----------->" + SharedPreferencesAccess.getInstance().getString("TERM_TYPE", ""));
				break;
			}
			i++;
		}

	}

}
