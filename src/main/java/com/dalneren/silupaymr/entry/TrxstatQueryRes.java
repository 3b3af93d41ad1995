/*
 * Response to the transaction statistics query. On top of the BaseResponse fields it holds the
 * merchant number, counts and amounts for successful, failed, initial and cancelled transactions,
 * and per-channel counts named pos, wechat and alipay. Every value is a string that is stored and
 * returned unchanged, and the class does no arithmetic, so the totals are not checked against each
 * other.
 */
package com.dalneren.silupaymr.entry;

public class TrxstatQueryRes extends BaseResponse {

    private static final long serialVersionUID = -4783497211528939409L;

    private String merchant_no; // 商户号
    private String suc_trx_amount; // 当日交易总金额
    private String suc_trx_count; // 当日交易总笔数
    /**
     * trx_count and suc_trx_count are separate fields, so a caller that needs the overall count or
     * the successful count must read the right one, because the class does not derive one from the
     * other.
     */
    private String trx_count; // 当日交易总笔数
    private String fail_trx_count; // 当日交易失败总笔数
    private String init_trx_count;
    private String cancel_amount; // 当日撤销交易的总金额
    private String cancel_count; // 当日撤销交易的总笔数

    /**
     * The three channel counts start as "0" rather than null, so a response that never sets them
     * still reads as zero, while the other counts stay null until set.
     */
    private  String pos_count= "0";
    private  String wechat_count= "0";
    private  String alipay_count= "0";

    public String getPos_count() {
        return pos_count;
    }

    public void setPos_count(String pos_count) {
        this.pos_count = pos_count;
    }

    public String getWechat_count() {
        return wechat_count;
    }

    public void setWechat_count(String wechat_count) {
        this.wechat_count = wechat_count;
    }

    public String getAlipay_count() {
        return alipay_count;
    }

    public void setAlipay_count(String alipay_count) {
        this.alipay_count = alipay_count;
    }



    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getSuc_trx_amount() {
        return suc_trx_amount;
    }

    public void setSuc_trx_amount(String suc_trx_amount) {
        this.suc_trx_amount = suc_trx_amount;
    }

    public String getSuc_trx_count() {
        return suc_trx_count;
    }

    public void setSuc_trx_count(String suc_trx_count) {
        this.suc_trx_count = suc_trx_count;
    }

    public String getTrx_count() {
        return trx_count;
    }

    public void setTrx_count(String trx_count) {
        this.trx_count = trx_count;
    }

    public String getFail_trx_count() {
        return fail_trx_count;
    }

    public void setFail_trx_count(String fail_trx_count) {
        this.fail_trx_count = fail_trx_count;
    }

    public String getInit_trx_count() {
        return init_trx_count;
    }

    public void setInit_trx_count(String init_trx_count) {
        this.init_trx_count = init_trx_count;
    }

    public String getCancel_amount() {
        return cancel_amount;
    }

    public void setCancel_amount(String cancel_amount) {
        this.cancel_amount = cancel_amount;
    }

    public String getCancel_count() {
        return cancel_count;
    }

    public void setCancel_count(String cancel_count) {
        this.cancel_count = cancel_count;
    }

    @Override
    public String toString() {
        // toString leaves out the three channel counts, so they are not in the logged text.
        return "TrxstatQueryRes [merchant_no=" + merchant_no
                + ", suc_trx_amount=" + suc_trx_amount + ", suc_trx_count="
                + suc_trx_count + ", trx_count=" + trx_count
                + ", fail_trx_count=" + fail_trx_count + ", init_trx_count="
                + init_trx_count + ", cancel_amount=" + cancel_amount
                + ", cancel_count=" + cancel_count + ", app_key=" + app_key
                + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code + ", sign="
                + sign + "]";
    }

}
