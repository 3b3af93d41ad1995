/*
 * Shared base for request bodies. Each instance reads app_key and the device's gps, imei, request
 * IP and phone info from the CommonPreference singleton when it is constructed, and fixes version
 * at 1.0. It leaves service_type for subclasses to set and sign for callers to set.
 */
package com.dalneren.silupaymr.entry;

import com.dalneren.silupaymr.util.CommonPreference;

import java.io.Serializable;

public class BaseRequest implements Serializable {

	private static final long serialVersionUID = -2403137245855658127L;
	
	/**
	 * These none defaults are always replaced in the constructor, because field initializers run
	 * before the constructor body.
	 */
	protected String gps="none";
	protected String imei="none";
	protected String request_ip="none";
	protected String phone_info="none";
	/**
	 * Read once per instance at construction, so requests built earlier keep the app key they
	 * captured.
	 */
	protected String app_key=CommonPreference.getInstance().getAppKey();
	
	protected String service_type;
	protected String version="1.0";
	/**
	 * Left null here; nothing in this class computes it, so it must be supplied through setSign.
	 */
	protected String sign;
	
	public BaseRequest()
	{
		gps=CommonPreference.getInstance().getGPS();
		imei=CommonPreference.getInstance().getImei();
		request_ip=CommonPreference.getInstance().getIp();
		phone_info=CommonPreference.getInstance().getPhoneInfo();
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getRequest_ip() {
		return request_ip;
	}

	public void setRequest_ip(String request_ip) {
		this.request_ip = request_ip;
	}

	public String getPhone_info() {
		return phone_info;
	}

	public void setPhone_info(String phone_info) {
		this.phone_info = phone_info;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}
	
	public String getService_type()
	{
		return service_type;
	}
	
	public void setService_type(String service_type)
	{
		this.service_type=service_type;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String version)
	{
		this.version=version;
	}
	
	public String getSign()
	{
		return sign;
	}
	
	public void setSign(String sign)
	{
		this.sign=sign;
	}
	
}
