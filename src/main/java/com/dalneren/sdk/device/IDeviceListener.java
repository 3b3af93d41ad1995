/*
 * Callbacks a device manager uses to report each operation's result. Most methods answer one
 * BluetoothDeviceManager call, and onError covers any call that fails.
 */
package com.dalneren.sdk.device;

import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;

/**
 * 刷卡器回调，全部在主线程回调。
 */
public interface IDeviceListener {

	void onFindOneDevice(DeviceInfo deviceInfo);

	void onSearchComplete();

	void onDeviceOpen();

	void onDeviceClose();

	/**
	 * NLDeviceManager passes 0 for most failures, 1 for opening, 2 for working keys and 3 for card
	 * reading, each with a short text.
	 */
	void onError(int errorCode, String errorMsg);

	/** 工作密钥（磁道、PIN、MAC）加载完成 */
	void onSetKeyFinish();

	void onGetCardType(CardType cardType);

	void onGetPan(String pan);

	/** IC卡：二磁道等效数据、卡序列号、有效期 */
	void onGetCardSerilNo(String track, String serilNo, String exp);

	/** 磁道数据，各为磁道内容的 ASCII 十六进制 */
	void onGetTrackData(String cardTrack1, String cardTrack2, String cardTrack3);

	/** PIN 密文（十六进制） */
	void onGetPin(String pin);

	/** IC卡 55 域数据与 PIN 密文（十六进制） */
	void onGet55Data(String emvData, String pin);

	void onGetMac(String mac);

	/** 二次授权结果 */
	void onPBOCOnlineDataProcess(String dataList, BluetoothDeviceManager.ScriptResult scriptResult);

	void onPBOCStop();

	void onLoadMasterKeySuccess();

	/** 传输密钥密文与校验值 */
	void onLoadTransferKeySuccess(byte[] key, byte[] checkValue);

	/**
	 * Fired after a public key has finished loading; it does not report which entry was loaded.
	 */
	void onAddPubKey();

	void onAddAid();

	void onModifyNameSuccess();

	void onDisplay();

	void onGetDeviceInfo(DeviceInfo deviceInfo);
}
