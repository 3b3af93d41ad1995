/*
 * A payment trade record: a BaseTransData whose trade type is set to PAYMENT at construction, plus
 * the CreateOrderResult of the order.
 */
package com.dalneren.sdk.bean.common;

import com.dalneren.sdk.bean.TradeType;
import com.dalneren.sdk.bean.trade.CreateOrderResult;

import java.io.Serializable;

/**
 * 缴费交易流水Bean
 *
 */
public class PaymentTransBean extends BaseTransData implements Serializable {

    private static final long serialVersionUID = -6779714858185347184L;
    /**
     * Null until setOrderResult is called, in which case toString prints "orderResult=null".
     */
    private CreateOrderResult orderResult;

    public PaymentTransBean() {
        // Goes through the base setter because tradeType is private there; a later setTradeType
        // call can still replace PAYMENT.
        super.setTradeType(TradeType.PAYMENT);
    }

    public CreateOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(CreateOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    @Override
    public String toString() {
        // Lists the base fields through their getters and then appends super.toString(), so most
        // base values appear twice. The hashCode() shown is Object's identity hash, because
        // neither this class nor BaseTransData overrides it.
        return "PaymentTransBean [orderResult=" + orderResult
                + ", getTradeType()=" + getTradeType() + ", getRequest_ip()="
                + getRequest_ip() + ", getImei()=" + getImei()
                + ", getPhone_info()=" + getPhone_info() + ", getGps()="
                + getGps() + ", getTerminal_no()=" + getTerminal_no()
                + ", getApp_key()=" + getApp_key() + ", getVersion()="
                + getVersion() + ", getMerchant_no()=" + getMerchant_no()
                + ", getSecreat_key()=" + getSecreat_key()
                + ", getLatitude()=" + getLatitude() + ", getLongitude()="
                + getLongitude() + ", getSn_no()=" + getSn_no()
                + ", getHost_name()=" + getHost_name() + ", toString()="
                + super.toString() + ", getClass()=" + getClass()
                + ", hashCode()=" + hashCode() + "]";
    }


}
