/*
 * Base record for a trade: a TradeType plus device, location, merchant and terminal values, each
 * exposed through a getter and setter. Subclasses fix the trade type in their constructors, for
 * example PAYMENT or QUERY. The string fields start empty, so reads return "" rather than null
 * until a setter stores something else.
 */
package com.dalneren.sdk.bean.common;

import com.dalneren.sdk.bean.TradeType;

import java.io.Serializable;

/**
 * 交易基类
 *
 */
public class BaseTransData implements Serializable {
    /**
     * Changing this id makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -665561670886839685L;
    /**
     * Has no initializer, so it is null on a plain BaseTransData until setTradeType is called.
     */
    private TradeType tradeType;

    /**
     * String fields default to empty strings, but the setters accept null without checks, so null
     * can still appear after a set.
     */
    private String request_ip = "";//IP
    private String imei = "";//手机设备码
    private String phone_info = "";//手机厂商型号
    private String gps = "";//定位坐标
    private String terminal_no = "";//终端号
    private String app_key = "";//设备key
    private String version = "";//版本号
    private String merchant_no = "";//商户号
    private String secreat_key = "";//商户秘钥
    /**
     * Latitude and longitude are kept apart from the gps string, and nothing here keeps the two
     * forms consistent.
     */
    private String latitude = "";    //纬度
    private String longitude = "";    //经度
    private String sn_no = "";    //SN交易流水号
    private String host_name = "";    //主机名称

    /**
     * Leaves every field at its initializer value, so the trade type stays null.
     */
    public BaseTransData() {

    }


    public TradeType getTradeType() {
        return tradeType;
    }

    /**
     * Public, so a subclass's fixed trade type can be overwritten after construction.
     */
    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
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

    public String getTerminal_no() {
        return terminal_no;
    }

    public void setTerminal_no(String terminal_no) {
        this.terminal_no = terminal_no;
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

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getSecreat_key() {
        return secreat_key;
    }

    public void setSecreat_key(String secreat_key) {
        this.secreat_key = secreat_key;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSn_no() {
        return sn_no;
    }

    public void setSn_no(String sn_no) {
        this.sn_no = sn_no;
    }

    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    /**
     * Fields are concatenated as they are, so an empty value prints as "imei=, " and an unset
     * trade type as "tradeType=null".
     */
    @Override
    public String toString() {
        // Every field but secreat_key is printed.
        return "BaseTransData [request_ip=" + request_ip + ", imei=" + imei
                + ", phone_info=" + phone_info + ", gps=" + gps + ", tradeType="
                + tradeType + ", terminal_no=" + terminal_no + ", app_key="
                + app_key + ", version=" + version + ", merchant_no="
                + merchant_no + ", latitude="
                + latitude + ", longitude=" + longitude + ", sn_no=" + sn_no
                + ", host_name=" + host_name + "]";
    }
}
