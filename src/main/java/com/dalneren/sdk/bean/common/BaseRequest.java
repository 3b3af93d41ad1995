/*
 * Carries the fields shared by outgoing requests: app key, service type, version, signature,
 * secret key, caller IP, device IMEI, phone model and GPS, each with a getter and setter. The
 * fields are public, so they can also be read and written directly. No accessor checks, trims or
 * derives a value, and every field stays null until it is set.
 */
package com.dalneren.sdk.bean.common;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 4466035503012980981L;
    public String app_key;
    public String gps;
    public String imei;
    public String phone_info;
    public String request_ip;
    public String secreat_key;
    public String service_type;
    /**
     * Held as an opaque string; nothing in this class computes or verifies it.
     */
    public String sign;
    public String version;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSecreat_key() {
        return secreat_key;
    }

    public void setSecreat_key(String secreat_key) {
        this.secreat_key = secreat_key;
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

    public void setGps(String gps) {
        this.gps = gps;
    }

    /**
     * Static, so it returns the class constant without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
