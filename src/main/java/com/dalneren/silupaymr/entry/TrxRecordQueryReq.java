/*
 * Request for a merchant's transaction list. Besides merchant_no it carries a status filter, a
 * current page, an order category and an encryption flag, and its constructor sets the service
 * type for the record query.
 */
package com.dalneren.silupaymr.entry;

/**
 * 交易流水查询
 * 
 */
public class TrxRecordQueryReq extends BaseRequest {

    private static final long serialVersionUID = 9170325470563855385L;

    protected String merchant_no; // 商户号

    public TrxRecordQueryReq() {
        this.service_type = "dalneren.pos.trxrecord.query";
    }


    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    @Override
    public String toString() {
        return "TrxRecordQueryReq [merchant_no=" + merchant_no + ", app_key="
                + app_key + ", service_type=" + service_type + ", version="
                + version + ", sign=" + sign + "]";
    }

    private String trx_status;
    private String is_encrypt = "1";

    public String getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(String is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getTrx_status() {
        return trx_status;
    }

    public void setTrx_status(String trx_status) {
        this.trx_status = trx_status;
    }

    /**
     * current_page has no default and stays null until it is set, and because it is a string, the
     * caller formats the page number.
     */
    protected String current_page  ;

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    /**
     * order_category defaults to an empty string and is_encrypt to "1", while trx_status starts as
     * null.
     */
    private String order_category = "";

    public String getOrder_category() {
        return order_category;
    }

    public void setOrder_category(String order_category) {
        this.order_category = order_category;
    }
}
