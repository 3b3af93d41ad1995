/* Stand-in for the Newland reader SDK's connection parameters: how and to which reader the app connects. */
package com.newland.mtype.conn;

public class DeviceConnParams {

	private final DeviceConnType connectType;
	private final String address;

	public DeviceConnParams(DeviceConnType connectType, String address) {
		this.connectType = connectType;
		this.address = address;
	}

	public DeviceConnType getConnectType() {
		return connectType;
	}

	public String getAddress() {
		return address;
	}
}
