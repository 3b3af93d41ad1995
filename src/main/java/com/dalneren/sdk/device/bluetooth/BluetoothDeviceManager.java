/*
 * Abstract reader API: a caller sets the listener, searches, connects and loads keys, then reads
 * cards and finishes IC transactions. Every call except isConnected and getDevcieType reports its
 * result through the listener rather than by return value.
 */
package com.dalneren.sdk.device.bluetooth;

import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.device.DeviceInfo;
import com.dalneren.sdk.device.IDeviceListener;

/**
 * 蓝牙刷卡器管理。每个调用的结果经 setDelegate 设置的 IDeviceListener 在主线程返回。
 */
public abstract class BluetoothDeviceManager {

	/** IC卡二次授权结果 */
	public enum ScriptResult {
		/**
		 * NLDeviceManager's dispatch chooses only APPROVE or DENIAL.
		 */
		APPROVE, DENIAL, IC_TRADE_FAILED
	}

	/** 刷卡器类型，toString() 作为 term_type 上送 */
	public enum DeviceType {
		LANDY, NEWLAND
	}

	/**
	 * Set this before any other call, because NLDeviceManager posts every result straight to this
	 * listener.
	 */
	public abstract void setDelegate(IDeviceListener delegate);

	public abstract void initDevice();

	public abstract void searchDevice();

	public abstract void connectDevice(DeviceInfo deviceInfo);

	public abstract void closeDevice();

	public abstract boolean isConnected();

	/** keys[0] 磁道密钥，keys[1] PIN 密钥，keys[2] MAC 密钥 */
	public abstract void setWorkKey(String[] keys);

	/** amount 为元 */
	public abstract void waitingCard(String amount);

	public abstract void onlineDataProcess(String rspCode, String emvData);

	public abstract void stopPBOC();

	/**
	 * data is hex text; NLDeviceManager decodes it to bytes and returns the MAC as hex.
	 */
	public abstract void getMac(String data);

	public abstract void addPubKey(IcPubKeySet keyParams);

	public abstract void addAid(PbocParams param);

	public abstract void loadMasterKey(Byte masterKeyIndex, byte[] masterKeyData);

	public abstract void loadTransferKey(byte[] publicKey);

	public abstract void modifyDeviceName(String title1, String title2);

	public abstract void displayText(String text);

	public abstract void destory();

	public abstract DeviceType getDevcieType();
}
