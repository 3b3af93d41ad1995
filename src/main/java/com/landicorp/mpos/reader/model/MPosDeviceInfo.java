package com.landicorp.mpos.reader.model;

/**
 * What the reader reports about itself. Fields whose tag the reply lacks keep their defaults.
 */
public class MPosDeviceInfo {
	public String deviceSN;
	public String pinpadSN;
	public String userSoftVer;
	public String ctrlSoftVer;
	public String bootSoftVer;
	public String filesysSoftVer;
	public String hardwareVer;
	public String hardwareSN;
	public String productType;
	public String productModel;
	public byte[] emvParamVersion;
	public byte[] publicKeyVersion;
	public byte companyCode;
	public byte firmwareBranch;
	public byte manufacturerCode;
	public boolean isSupportOfflineTrade;
}
