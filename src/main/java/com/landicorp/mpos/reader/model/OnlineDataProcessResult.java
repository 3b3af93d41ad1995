/*
 * Carries the outcome of processing online data for a card transaction: one of three decisions
 * plus raw IC card data, both null until set.
 */
package com.landicorp.mpos.reader.model;

public class OnlineDataProcessResult {
    private OnlineDataProcessOption onlineDataProcessOption = null;
    /**
     * The getter returns this same array reference.
     */
    private byte[] icCardData = null;
    public enum OnlineDataProcessOption {
        DENIAL, APPROVE, IC_TRADE_FAILED
    }

    public OnlineDataProcessOption getOnlineDataProcessOption() {
        return onlineDataProcessOption;
    }

    public void setOnlineDataProcessOption(
            OnlineDataProcessOption onlineDataProcessOption) {
        this.onlineDataProcessOption = onlineDataProcessOption;
    }

    public byte[] getICCardData() {
        return icCardData;
    }

    public void setICCardData(byte[] icCardData) {
        this.icCardData = icCardData;
    }

}
