/*
 * Maps each transaction type code to an income or expense label. getTrxType finds the constant
 * whose code equals the given string and returns its label.
 */
package com.dalneren.silupaymr.module.funds.adapter;

public enum Trx_Type {
    SALES("SALES","收入"),
    SALES_FEE("SALES_FEE","支出"),
    TRANSFER_IN("TRANSFER_IN","收入"),
    TRANSFER_OUT("TRANSFER_OUT","支出"),
    SETTLE("SETTLE","收入"),
    SETTLE_FEE("SETTLE_FEE","支出"),
    SETTLE_REVERSE("SETTLE_REVERSE","收入"),
    SETTLE_REVERSE_FEE("SETTLE_REVERSE_FEE","支出"),
    PURCHASE_REVERSE("PURCHASE_REVERSE","收入"),
    PURCHASE_REVERSE_FEE("PURCHASE_REVERSE_FEE","支出"),
    PURCHASE_REVERSE_IN("PURCHASE_REVERSE_IN","收入"),
    PURCHASE_REVERSE_OUT("PURCHASE_REVERSE_OUT","支出"),
    PURCHASE_CANCEL_IN("PURCHASE_CANCEL_IN","收入"),
    PURCHASE_CANCEL_OUT("PURCHASE_CANCEL_OUT","支出"),
    PURCHASE_CANCLE("PURCHASE_CANCLE","收入"),
    PURCHASE_CANCLE_FEE("PURCHASE_CANCLE_FEE","支出"),
    ADJUST_ADD("ADJUST_ADD","收入"),
    ADJUST_SUB("ADJUST_SUB","支出"),
    ADJUST_FEE("ADJUST_FEE","支出"),
    /**
     * REFUND and LOAD carry an empty label, the same result getTrxType gives for an unknown code.
     */
    REFUND("REFUND",""),
    LOAD("LOAD","");

    private String type;
    private String iotype;

    public String getType() {
        return type;
    }

    /**
     * Enum constants are single shared instances, so calling a setter changes what every later
     * getTrxType lookup sees across the whole process.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getIotype() {
        return iotype;
    }

    public void setIotype(String iotype) {
        this.iotype = iotype;
    }

    Trx_Type(String type, String iotype) {
        this.type = type;
        this.iotype = iotype;
    }

    /**
     * A linear search over all constants. A null or unmatched code returns "", because
     * equals(null) is false.
     */
    public static String getTrxType(String type){
        for (Trx_Type tp : Trx_Type.values()) {
            if (tp.getType().equals(type)) {
                return tp.getIotype();
            }
        }
        return "";
    }
}
