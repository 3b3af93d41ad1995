/*
 * Holds one reader controller and the address used to reach it. open() connects lazily and is
 * called again before each operation, so a dropped link gets retried. The synchronized methods
 * keep address changes, connect and disconnect from interleaving across threads.
 */
package com.dalneren.sdk.device.bluetooth.newland;

import com.dalneren.sdk.utils.Logst;
import com.newland.mtype.DeviceController;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;

/**
 * 新大陆刷卡器的蓝牙连接：记住要连接的设备，open() 在未连接时连接，getController() 取得设备控制器。
 */
public class BluetoothTool {

	private final DeviceController controller = new DeviceController();
	private String address;

	public synchronized void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 未连接时连接设备
	 *
	 * @return 是否已连接
	 */
	public synchronized boolean open() {
		if (!controller.isConnected() && address != null) {
			try {
				controller.connect(new DeviceConnParams(DeviceConnType.BLUETOOTH, address));
			} catch (Exception e) {
				// Errors are only logged; the caller learns of a failure from the return value.
				Logst.e("新大陆设备连接失败：" + e.getMessage());
			}
		}
		return controller.isConnected();
	}

	public synchronized void close() {
		controller.disconnect();
	}

	public DeviceController getController() {
		return controller;
	}
}
