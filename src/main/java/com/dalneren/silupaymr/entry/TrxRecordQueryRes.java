/*
 * Response to the transaction list query. It carries the merchant number, the list of TrxRecord
 * entries, and a stat object with day and month totals, each an amount and a count as strings. The
 * three nested classes are inner rather than static, so each stat, day or month instance is tied
 * to the TrxRecordQueryRes that created it.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 交易流水查询应答
 * 
 */
public class TrxRecordQueryRes extends BaseResponse {

    private static final long serialVersionUID = 1387775358788511857L;

    private String merchant_no; // 商户号

    /**
     * The getter and setter pass the same list reference through, so changes a caller makes to the
     * list are seen by this response.
     */
    private List<TrxRecord> trx_record; // 交易流水数组

    private stat stat; //统计值

    public TrxRecordQueryRes.stat getStat() {
        return stat;
    }

    public void setStat(TrxRecordQueryRes.stat stat) {
        this.stat = stat;
    }
    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public List<TrxRecord> getTrx_record() {
        return trx_record;
    }

    public void setTrx_record(List<TrxRecord> trx_record) {
        this.trx_record = trx_record;
    }

    @Override
    public String toString() {
        // toString includes the record list, whose elements print through TrxRecord.toString, but
        // it leaves out stat.
        return "TrxRecordQueryRes [merchant_no=" + merchant_no
                + ", trx_record=" + trx_record + ", app_key=" + app_key
                + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code + ", sign="
                + sign + "]";
    }
    /**
     * As an inner class, a stat must be created through an existing response, as in response.new
     * stat(), and it keeps a hidden reference to that response.
     */
    public class stat implements Serializable {

        private static final long serialVersionUID = -6264960358148192718L;
        private TrxRecordQueryRes.day day;
        private month month;

        public TrxRecordQueryRes.month getMonth() {
            return month;
        }

        public void setMonth(TrxRecordQueryRes.month month) {
            this.month = month;
        }

        public TrxRecordQueryRes.day getDay() {
            return day;
        }

        public void setDay(TrxRecordQueryRes.day day) {
            this.day = day;
        }
    }

    public class day implements Serializable {

        private static final long serialVersionUID = 5880541120213325986L;
        private String amount;

        private String count;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    /**
     * month mirrors day field for field, but the two are kept as separate classes.
     */
    public class month implements Serializable {

        private static final long serialVersionUID = -173558423123358830L;
        private String amount;

        private String count;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

    }
}
