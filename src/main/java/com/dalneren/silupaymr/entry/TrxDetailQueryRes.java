/*
 * Response to the transaction detail query. On top of the BaseResponse fields it holds one
 * transaction's amount, time, card, serial number, bank, type, status and card type as strings,
 * plus a description and an encryption flag. The card number is stored as received and is only
 * decoded when it is read: getCard_no runs it through Des3Util.decode with the secret key from the
 * CommonPreference singleton, while every other getter returns its field unchanged.
 */
package com.dalneren.silupaymr.entry;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.util.CommonPreference;

public class TrxDetailQueryRes extends BaseResponse {

    private static final long serialVersionUID = 807815014016137994L;

    private String request_id;
    private String merchant_no;
    private String trx_amount;
    private String trx_time;
    /**
     * Holds the card number in the form it was set, which getCard_no passes to Des3Util.decode
     * rather than returning directly.
     */
    private String card_no; // 银行卡号
    private String trx_serial_no; // 商户流水号
    private String bank_name; // 所属银行机构代码
    private String trx_type;
    private String trx_status;
    private String card_type;
    /**
     * getCard_no decodes card_no whatever this flag holds, so changing the flag does not switch
     * decoding off.
     */
    private String is_encrypt = "1";

    public String getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(String is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getTrx_amount() {
        return trx_amount;
    }

    public void setTrx_amount(String trx_amount) {
        this.trx_amount = trx_amount;
    }

    public String getTrx_time() {
        return trx_time;
    }

    public void setTrx_time(String trx_time) {
        this.trx_time = trx_time;
    }

    public String getCard_no() {
        // The key is fetched from CommonPreference on every call, so the preference must hold the
        // key before the card number is read, and a different key there gives a different result
        // for the same stored text.
        return Des3Util.decode(CommonPreference.getInstance().getSecretKey(), card_no);
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getTrx_serial_no() {
        return trx_serial_no;
    }

    public void setTrx_serial_no(String trx_serial_no) {
        this.trx_serial_no = trx_serial_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getTrx_type() {
        return trx_type;
    }

    public void setTrx_type(String trx_type) {
        this.trx_type = trx_type;
    }

    public String getTrx_status() {
        return trx_status;
    }

    public void setTrx_status(String trx_status) {
        this.trx_status = trx_status;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    @Override
    public String toString() {
        // toString prints the card_no field directly rather than calling getCard_no, so the logged
        // card number is the stored form and printing needs no key.
        return "TrxDetailQueryRes [merchant_no=" + merchant_no
                + ", trx_amount=" + trx_amount + ", trx_time=" + trx_time
                + ", card_no=" + card_no + ", trx_serial_no=" + trx_serial_no
                + ", bank_name=" + bank_name + ", trx_type=" + trx_type
                + ", trx_status=" + trx_status + ", card_type=" + card_type
                + ", app_key=" + app_key + ", rsp_msg=" + rsp_msg
                + ", rsp_code=" + rsp_code + ", sign=" + sign + "]";
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
