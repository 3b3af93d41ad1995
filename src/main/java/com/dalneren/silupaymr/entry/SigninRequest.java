/*
 * Request for terminal sign-in. It adds a merchant number and a terminal id to the BaseRequest
 * fields, and its constructor fixes the service type string that names this operation.
 */
package com.dalneren.silupaymr.entry;

public class SigninRequest extends BaseRequest {

    private static final long serialVersionUID = -5369605459375674953L;
    private String merchant_no;
    private String terminal_id;

    public SigninRequest() {
        // Setting service_type here means every new instance is already tagged for sign-in, so a
        // caller only fills in merchant_no and terminal_id.
        this.service_type = "dalneren.pos.terminal.signin";
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    @Override
    public String toString() {
        return "SignRequest [merchant_no=" + merchant_no + ", terminal_id="
                + terminal_id + ", app_key=" + app_key + ", service_type="
                + service_type + ", version=" + version + ", sign=" + sign
                + "]";
    }
}
