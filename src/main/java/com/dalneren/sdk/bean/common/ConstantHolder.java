/*
 * Stores per-merchant values (app key, version, secret key, merchant number) together with request
 * IP, IMEI, phone model and GPS, each behind a plain getter and setter.
 */
package com.dalneren.sdk.bean.common;

import java.io.Serializable;

/**
 * 商户常量存储
 *
 */

public class ConstantHolder implements Serializable {
    private static final long serialVersionUID = -4204312595702914681L;
    /**
     * Unlike BaseTransData, these fields have no initializers, so every getter returns null until
     * its setter runs.
     */
    private String app_key;
    private String version;
    private String secreat_key;
    private String merchant_no;

    private String request_ip;//IP
    private String imei;//手机设备码
    private String phone_info;//手机厂商型号
    private String gps;//定位坐标

    /**
     * Only calls Object's constructor; no field is given a value.
     */
    public ConstantHolder() {
        super();
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSecreat_key() {
        return secreat_key;
    }

    public void setSecreat_key(String secreat_key) {
        this.secreat_key = secreat_key;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getRequest_ip() {
        return request_ip;
    }

    public void setRequest_ip(String request_ip) {
        this.request_ip = request_ip;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhone_info() {
        return phone_info;
    }

    public void setPhone_info(String phone_info) {
        this.phone_info = phone_info;
    }

    public String getGps() {
        return gps;
    }

    /**
     * No toString is declared in this class, so printing an instance gives Object's
     * class-name-and-hash form.
     */
    public void setGps(String gps) {
        this.gps = gps;
    }
}
