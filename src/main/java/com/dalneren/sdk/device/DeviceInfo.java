/*
 * Plain public-field holder filled by device search and device reads. NLDeviceManager sets
 * identifier and name to the same search name.
 */
package com.dalneren.sdk.device;

/**
 * 刷卡器信息：搜索到的设备（identifier、name、devChannel），以及读取到的设备版本信息。
 */
public class DeviceInfo {
	public String identifier;
	public String name;
	public String devChannel;

	public String deviceId;
	public String hardwareSN;
	public String bootSoftVer;
	public String pinpadSN;
	public String productType;
	public String productModel;
	public String ctrlSoftVer;
	public String hardwareVer;
	public String filesysSoftVer;
	public String emvParamVersion;
	public String publicKeyVersion;
}
