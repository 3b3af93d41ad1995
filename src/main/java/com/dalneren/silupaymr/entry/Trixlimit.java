/*
 * Serializable record of transaction limits for one card type: a per-transaction amount, a daily
 * transaction count, and monthly amounts at merchant and terminal level, all as strings. It only
 * stores and returns the values it is given, and nothing here compares a transaction against them.
 */
package com.dalneren.silupaymr.entry;

import java.io.Serializable;

public class Trixlimit implements Serializable {

    private static final long serialVersionUID = -404444804270936033L;
    private String card_type;
    private String per_trx_amount;
    private String day_trx_count;
    private String month_merchant_amount;
    /**
     * The two monthly amounts are separate fields, so setting one leaves the other unchanged, and
     * either stays null if it is never set.
     */
    private String month_terminal_amount;

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getPer_trx_amount() {
        return per_trx_amount;
    }

    public void setPer_trx_amount(String per_trx_amount) {
        this.per_trx_amount = per_trx_amount;
    }

    public String getDay_trx_count() {
        return day_trx_count;
    }

    public void setDay_trx_count(String day_trx_count) {
        this.day_trx_count = day_trx_count;
    }

    public String getMonth_merchant_amount() {
        return month_merchant_amount;
    }

    public void setMonth_merchant_amount(String month_merchant_amount) {
        this.month_merchant_amount = month_merchant_amount;
    }

    public String getMonth_terminal_amount() {
        return month_terminal_amount;
    }

    public void setMonth_terminal_amount(String month_terminal_amount) {
        this.month_terminal_amount = month_terminal_amount;
    }

    @Override
    public String toString() {
        // toString lists all five fields, so the whole limit set can be logged on one line, and
        // fields that were never set print as the text null.
        return "Trixlimit [card_type=" + card_type + ", per_trx_amount="
                + per_trx_amount + ", day_trx_count=" + day_trx_count
                + ", month_merchant_amount=" + month_merchant_amount
                + ", month_terminal_amount=" + month_terminal_amount + "]";
    }

}
