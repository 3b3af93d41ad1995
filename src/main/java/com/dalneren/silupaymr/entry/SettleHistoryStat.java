/*
 * Serializable holder for one settlement summary, a settle time with a total amount and count,
 * kept as the strings that were set.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

public class SettleHistoryStat implements Serializable {
    private String settle_time;
    /**
     * Amount and count are strings, so any numeric parsing or formatting is left to the caller.
     */
    private String total_settle_amount;
    private String total_settle_count;
    public String getSettle_time() {
        return settle_time;
    }
    public void setSettle_time(String settle_time) {
        this.settle_time = settle_time;
    }
    public String getTotal_settle_amount() {
        return total_settle_amount;
    }
    public void setTotal_settle_amount(String total_settle_amount) {
        this.total_settle_amount = total_settle_amount;
    }
    public String getTotal_settle_count() {
        return total_settle_count;
    }
    public void setTotal_settle_count(String total_settle_count) {
        this.total_settle_count = total_settle_count;
    }

}
