/*
 * Serializable entry for one transaction in a record list. It holds the request id, card number,
 * card type, amount, time, status, order category and account name as strings, plus an encryption
 * flag. Values are stored as set, and only getCard_no transforms its field, decoding it with
 * Des3Util and the secret key held by the CommonPreference singleton.
 */
package com.dalneren.silupaymr.entry;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.util.CommonPreference;

import java.io.Serializable;

/**
 * 交易流水
 * 
 */
public class TrxRecord implements Serializable {

    private static final long serialVersionUID = -5383540200703934373L;
    private String request_id; // 请求流水

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    private String card_no; // 银行卡号

    public String getCard_no() {
        // Decoding happens on each read and uses whatever key CommonPreference holds at that
        // moment, so the key has to be in place before the card number is read.
        return Des3Util.decode(CommonPreference.getInstance().getSecretKey(), card_no);
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    private String card_type; // 卡类型

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    private String trx_amount; // 交易金额

    public String getTrx_amount() {
        return trx_amount;
    }

    public void setTrx_amount(String trx_amount) {
        this.trx_amount = trx_amount;
    }

    private String trx_time; // 交易时间

    public String getTrx_time() {
        return trx_time;
    }

    public void setTrx_time(String trx_time) {
        this.trx_time = trx_time;
    }

    private String trx_status; // 交易状态

    public String getTrx_status() {
        return trx_status;
    }

    public void setTrx_status(String trx_status) {
        this.trx_status = trx_status;
    }

    public String getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(String is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    private String is_encrypt = "1";

    /**
     * order_category and account_name start as empty strings rather than null, so a record built
     * without setting them still returns a non-null value.
     */
    private String order_category = "";

    private String account_name = "";

    public String getOrder_category() {
        return order_category;
    }

    public void setOrder_category(String order_category) {
        this.order_category = order_category;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    @Override
    public String toString() {
        // toString reports only the card and transaction fields, and it prints card_no as stored
        // rather than decoded.
        return "TrxRecord [card_no=" + card_no + ", card_type=" + card_type
                + ", trx_amount=" + trx_amount + ", trx_time=" + trx_time
                + ", trx_status=" + trx_status + "]";
    }

}
