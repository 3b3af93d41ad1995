/*
 * Request for a single transaction's details. It names the transaction by request_id and
 * merchant_no and adds a request source and an encryption flag to the BaseRequest fields, and its
 * constructor sets the service type for the detail query.
 */
package com.dalneren.silupaymr.entry;

public class TrxDetailQueryReq extends BaseRequest {
    private static final long serialVersionUID = -8887638966659308324L;
    private String request_id;
    protected String merchant_no;
    /**
     * req_source and is_encrypt start with default values, so a request sent without calling their
     * setters still carries them.
     */
    protected String req_source = "spaytone";
    private String is_encrypt="1";

    public TrxDetailQueryReq() {
        this.service_type = "dalneren.pos.trxdetail.query";
    }



    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    @Override
    public String toString() {
        // toString leaves out req_source and is_encrypt, so they do not appear in the logged text.
        return "TrxDetailQuery [request_id=" + request_id + ", merchant_no="
                + merchant_no + ", app_key=" + app_key + ", service_type="
                + service_type + ", version=" + version + ", sign=" + sign
                + "]";
    }

    public String getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(String is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getReq_source() {
        return req_source;
    }

    public void setReq_source(String req_source) {
        this.req_source = req_source;
    }

}
