/*
 * Renames a Bluetooth card reader whose advertised name carries the serial given as the SN extra.
 * Pressing the idle progress button gets the device manager from the application, initializes it
 * and starts a search. onFindOneDevice connects to the matching reader, onDeviceOpen sends the two
 * entered texts to modifyDeviceName, and onModifyNameSuccess or onError closes the device and
 * shows the outcome. Leaving goes through exit(), and onDeviceClose then finishes the screen.
 */
package com.dalneren.sdk.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.dalneren.sdk.R;
import com.dalneren.sdk.DalneRenApp;
import com.dalneren.sdk.device.CardType;
import com.dalneren.sdk.device.DeviceInfo;
import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;

import java.util.ArrayList;

public class ModifyDeviceNameAct extends BaseActivity implements IDeviceListener {
	private TextView tips;
	private EditText edit1;
	private EditText edit2;
	/**
	 * Set only by exit(); it tells onDeviceClose whether this close was a request to leave.
	 */
	private boolean isBack;
	private BluetoothDeviceManager deviceManager;
	private DalneRenApp dalneRenApp;
	private String sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sn = getIntent().getStringExtra("SN");

		devicelist = new ArrayList<String>();

		TypedArray deviceModels = getResources().obtainTypedArray(
				R.array.device);
		for (int i = 0; i < deviceModels.length(); i++) {
			devicelist.add(deviceModels.getString(i));
		}
		deviceModels.recycle();

		initViews();
	}

	private ArrayList<String> devicelist;
	private CircularProgressButton circularButton;
	private ProgressDialog progressDialog;

	@Override
	public void initViews() {
		tips = (TextView) findViewById(R.id.statelog);
		edit1 = (EditText) findViewById(R.id.editText1);
		edit2 = (EditText) findViewById(R.id.editText2);
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton2);
		// turn on indeterminate progress
		circularButton.setIndeterminateProgressMode(true);

		circularButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Button progress encodes the state: 0 idle, 50 running with an indeterminate
				// spinner, 100 success and -1 failure. A click on a finished state resets it to
				// idle instead of starting again.
				if (circularButton.getProgress() == 0) {
					circularButton.setProgress(50);
					initDevice();
				} else if (circularButton.getProgress() == 100) {
					circularButton.setProgress(0);
				} else if (circularButton.getProgress() == -1) {
					circularButton.setProgress(0);
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Progress 50 or -1 asks for confirmation before leaving; idle or success exits at once.
		if (circularButton.getProgress() != 0
				&& circularButton.getProgress() != 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setTitle("提示信息")
					.setMessage("您确定要放弃操作?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			exit();
		}
	}

	protected void exit() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出,请稍等~");
		progressDialog.show();
		isBack = true;
		// With no connected device there is nothing to close, so onDeviceClose is called directly
		// to dismiss the dialog and finish.
		if (deviceManager != null && deviceManager.isConnected()) {
			try {
				// A throw here is only printed, and finishing then depends on a later
				// onDeviceClose.
				deviceManager.closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onDeviceClose();
		}
	}

	@Override
	public void onDeviceClose() {
		// Closes that follow a rename or an error leave isBack false, so only a close requested by
		// exit() finishes the screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (isBack) {
			finish();
		}
	}

	private void initDevice() {
		dalneRenApp = (DalneRenApp) this.getApplication();
		try {
			// Any exception while getting, initializing or searching marks the button failed; on
			// success the flow continues through the listener callbacks, starting with
			// onFindOneDevice.
			deviceManager = dalneRenApp.getDeviceManager(this);
			deviceManager.initDevice();
			deviceManager.searchDevice();
		} catch (Exception e) {
			e.printStackTrace();
			circularButton.setProgress(-1);
			tips.setText("修改失败，请重试");
		}

	}

	@Override
	public void onDeviceOpen() {
		// The two edit texts are passed as entered, in field order.
		deviceManager.modifyDeviceName(edit1.getText().toString(),edit2.getText().toString());

	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		circularButton.setProgress(-1);
		// The next press after the reset to idle runs initDevice again.
		deviceManager.closeDevice();
		tips.setText("修改失败，请重试");
	}

	/**
	 * This screen uses only the search, connection, rename and close events; the other listener
	 * callbacks below do nothing.
	 */
	@Override
	public void onGetDeviceInfo(DeviceInfo deviceInfo) {

	}


	@Override
	public void onFindOneDevice(DeviceInfo deviceInfo) {
		// The name must start with M35, and the serial follows a fourth character: with SN
		// 12345678, "M35-12345678" matches, while a name of exactly "M35" is skipped.
		if(deviceInfo.name != null && deviceInfo.name.startsWith("M35") && deviceInfo.name.length() > 3){
			if(deviceInfo.name.substring(4).equals(sn)){
				deviceManager.connectDevice(deviceInfo);
			}
		}

	}

	@Override
	public void onGetPan(String pan) {


	}

	@Override
	public void onGetPin(String pinBlock) {

	}

	@Override
	public void onGetMac(String macBlock) {

	}

	@Override
	public void onGetTrackData(String track1, String track2, String track3) {

	}

	@Override
	public void onSetKeyFinish() {

	}

	@Override
	public void onLoadMasterKeySuccess() {

	}

	@Override
	public void onLoadTransferKeySuccess(byte[] transKey, byte[] transkeyCv) {


	}

	@Override
	public void onSearchComplete() {

	}

	@Override
	public void onAddPubKey() {

	}

	@Override
	public void onAddAid() {

	}

	@Override
	public void onModifyNameSuccess() {
		// After a successful rename the device is closed and the button turns to 100, a state that
		// the next click resets to idle.
		deviceManager.closeDevice();
		circularButton.setProgress(100);
		tips.setText("修改成功");
	}

	@Override
	public void onDisplay() {

	}

	@Override
	public void onGet55Data(String emvData, String pin) {

	}

	@Override
	public void onGetCardType(CardType cardType) {

	}

	@Override
	public void onPBOCStop() {

	}

	@Override
	public void onGetCardSerilNo(String track, String serilNo, String exp) {

	}

	@Override
	public void onPBOCOnlineDataProcess(String tlv,
			BluetoothDeviceManager.ScriptResult scriptResult) {

	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_mn;
	}

	@Override
	public String getTitleStr() {
		return "修改设备名";
	}
}
