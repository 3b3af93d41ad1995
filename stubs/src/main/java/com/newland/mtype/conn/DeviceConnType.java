/* Stand-in for the Newland reader SDK's connection kinds. */
package com.newland.mtype.conn;

public enum DeviceConnType {
	BLUETOOTH, IM81CONNECTOR_V100
}
